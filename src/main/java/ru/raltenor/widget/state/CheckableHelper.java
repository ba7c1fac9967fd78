/*
 * Tracks whether a view is checked and adds the checked state to the drawable state its host
 * builds. The value lives in one bit of flags, and setChecked asks the host to refresh only when
 * that bit actually changes. createDrawableState asks the host for one extra slot and writes
 * state_checked into the first empty one. The four-argument constructor seeds the value from
 * attributes through init.
 */
package ru.raltenor.widget.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class CheckableHelper {

    private static final int CHECKED = 1;

    private final DrawableStateHost host;

    private int flags;

    public CheckableHelper(final DrawableStateHost host) {
        this.host = host;
    }

    public CheckableHelper(final DrawableStateHost host,
                           final Context context,
                           final AttributeSet attrs,
                           final int defStyleAttr) {
        this(host);
        init(context, attrs, defStyleAttr);
    }

    private boolean hasFlag(final int flag) {
        return (flags & flag) == flag;
    }

    private void setFlag(final int flag, final boolean set) {
        // Clears the bit, then ORs it back only when set is true; for example, flags 1 with set
        // false gives 1 & ~1 | 0 = 0.
        flags = flags & ~flag | (set ? flag : 0);
    }

    // The checked state is read from the state_activated attribute
    public void init(final Context context,
                     final AttributeSet attrs,
                     final int defStyleAttr) {
        final int[] attr = {android.R.attr.state_activated};
        TypedArray a = context.obtainStyledAttributes(attrs, attr, defStyleAttr, 0);
        setChecked(a.getBoolean(0, false));
        a.recycle();
    }

    public boolean isChecked() {
        return hasFlag(CHECKED);
    }

    public int[] createDrawableState(final int extraSpace) {
        final int[] state = host.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            int i = state.length - 1;
            // Skips trailing zero slots. For [a, b, 0], i stops at 1 and index 2 gets
            // state_checked, relying on the extra slot requested above.
            while (i >= 0 && state[i] == 0) {
                i--;
            }
            state[i + 1] = android.R.attr.state_checked;
        }
        return state;
    }

    public void setChecked(final boolean checked) {
        if (hasFlag(CHECKED) != checked) {
            setFlag(CHECKED, checked);
            host.refreshDrawableState();
        }
    }
}
