// Stand-in for the avatar view library agency.tango.android.avatarview (no registry serves it): only the members the app calls.
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Картинка аватара */
public class AvatarView extends AppCompatImageView {

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
