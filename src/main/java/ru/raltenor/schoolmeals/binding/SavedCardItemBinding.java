/*
 * Binds one saved-card row from item_saved_card. The two inflate overloads create the row, and
 * bind checks for the delete icon, the payment-system icon and the card-name text. The binding
 * exposes those three views as public fields, and getRoot returns the ConstraintLayout root.
 */
package ru.raltenor.schoolmeals.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.raltenor.schoolmeals.R;

public final class SavedCardItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ImageView deleteIcon;

    public final ImageView paySystemIcon;

    public final TextView tvCardName;

    private SavedCardItemBinding(ConstraintLayout rootView, ImageView deleteIcon,
      ConstraintLayout savedCardItem, ImageView paySystemIcon, TextView cardName) {
        this.rootView = rootView;
        this.deleteIcon = deleteIcon;
        this.paySystemIcon = paySystemIcon;
        this.tvCardName = cardName;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and attachToParent false, so the row is created detached and addView is
     * never reached with the null parent. The caller must add the returned root itself.
     */
    public static SavedCardItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SavedCardItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
        // Always inflates detached so that bind receives the row root. With attachToParent true,
        // parent must be non-null for addView.
        View root = inflater.inflate(R.layout.item_saved_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order ivDelete, pay_system_icon, tvCardName. id tracks the one being
     * checked, so the exception names the first missing view.
     */
    public static SavedCardItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.ivDelete;
            ImageView deleteIcon = (ImageView) rootView.findViewById(R.id.ivDelete);
            if (deleteIcon == null) {
                break missingId;
            }
            // The root doubles as the item view. The cast throws ClassCastException if the layout
            // root is not a ConstraintLayout.
            ConstraintLayout savedCardItem = (ConstraintLayout) rootView;

            id = R.id.pay_system_icon;
            ImageView paySystemIcon = (ImageView) rootView.findViewById(R.id.pay_system_icon);
            if (paySystemIcon == null) {
                break missingId;
            }
            id = R.id.tvCardName;
            TextView cardName = (TextView) rootView.findViewById(R.id.tvCardName);
            if (cardName == null) {
                break missingId;
            }
            return new SavedCardItemBinding((ConstraintLayout) rootView, deleteIcon,
              savedCardItem, paySystemIcon, cardName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
