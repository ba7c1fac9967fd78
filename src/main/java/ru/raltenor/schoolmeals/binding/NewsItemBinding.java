/*
 * Binds one news list row from item_news. inflate creates the row, and bind checks for the
 * divider, date and title views before wrapping them. The binding exposes the two text views and
 * getRoot returns the ConstraintLayout root.
 */
package ru.raltenor.schoolmeals.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.raltenor.schoolmeals.R;

public final class NewsItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView tvDate;

    public final TextView tvTitle;

    private NewsItemBinding(ConstraintLayout rootView, View divider,
      ConstraintLayout item, TextView date, TextView title) {
        this.rootView = rootView;
        this.tvDate = date;
        this.tvTitle = title;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static NewsItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
        // Inflating detached keeps the row itself as the returned view. addView runs only when
        // attachToParent is true, and in that case parent must be non-null.
        View root = inflater.inflate(R.layout.item_news, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The checks run in the order divider2, tvDate, tvTitle. id is updated before each lookup, so
     * the exception names the first view that is missing.
     */
    public static NewsItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.divider2;
            View divider = rootView.findViewById(R.id.divider2);
            if (divider == null) {
                break missingId;
            }
            // The row root also serves as the item container. The cast throws ClassCastException
            // if the layout root is not a ConstraintLayout.
            ConstraintLayout item = (ConstraintLayout) rootView;

            id = R.id.tvDate;
            TextView date = (TextView) rootView.findViewById(R.id.tvDate);
            if (date == null) {
                break missingId;
            }
            id = R.id.tvTitle;
            TextView title = (TextView) rootView.findViewById(R.id.tvTitle);
            if (title == null) {
                break missingId;
            }
            return new NewsItemBinding((ConstraintLayout) rootView, divider,
              item, date, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
