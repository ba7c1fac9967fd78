/*
 * Wraps an already inflated payment form whose root is a ScrollView. The class has no inflate
 * method, so the caller supplies the view tree to bind. bind looks up thirteen child views by ID
 * in a fixed order and throws if any one is missing. It then returns a binding that exposes the
 * amount field, card data text, the three checkboxes, the confirm button, the credit card widget,
 * the saved-cards group and layout, and the progress layout as public final fields.
 */
package ru.raltenor.schoolmeals.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import ru.raltenor.schoolmeals.R;
import ru.raltenor.schoolmeals.ui.widgets.creditcard.CreditCardWidget;

public final class PaymentFormBinding implements ViewBinding {
    private final ScrollView rootView;
    public final EditText amount;
    public final TextView cardData;
    public final CheckBox cbMySavedCards;
    public final CheckBox cbNewCard;
    public final CheckBox cbSaveCard;
    public final AppCompatButton confirmButton;
    /**
     * This field holds the app's own credit card widget type. bind casts the found view to
     * CreditCardWidget, so the layout must declare that class or a subclass.
     */
    public final CreditCardWidget creditCardWidget;
    /**
     * A ConstraintLayout Group is a helper rather than a container: changing its visibility
     * applies to every view it references.
     */
    public final Group grpSavedCards;
    public final LinearLayout llSavedCards;
    public final RelativeLayout progressLayout;

    /**
     * The constructor is private and is only called from bind, after all thirteen lookups have
     * returned non-null views.
     */
    private PaymentFormBinding(ScrollView rootView, EditText amount, TextView amountDescription,
      View amountUnderline, TextView cardData, CheckBox mySavedCardsCheckBox,
      CheckBox newCardCheckBox, CheckBox saveCardCheckBox, AppCompatButton confirmButton,
      CreditCardWidget creditCardWidget, TextView errorTextView, Group savedCardsGroup,
      LinearLayout savedCardsLayout, RelativeLayout progressLayout) {
        this.rootView = rootView;
        this.amount = amount;
        this.cardData = cardData;
        this.cbMySavedCards = mySavedCardsCheckBox;
        this.cbNewCard = newCardCheckBox;
        this.cbSaveCard = saveCardCheckBox;
        this.confirmButton = confirmButton;
        this.creditCardWidget = creditCardWidget;
        this.grpSavedCards = savedCardsGroup;
        this.llSavedCards = savedCardsLayout;
        this.progressLayout = progressLayout;
    }

    /**
     * Returns the same ScrollView object that was passed to bind.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Removing any of these thirteen IDs from the layout makes bind fail, not just the ones kept
     * in fields. id is assigned before each lookup, so the break leaves it pointing at the first
     * absent view.
     */
    public static PaymentFormBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.amount;
            EditText amount = (EditText) rootView.findViewById(R.id.amount);
            if (amount == null) {
                break missingId;
            }
            id = R.id.amount_description;
            TextView amountDescription = (TextView) rootView.findViewById(R.id.amount_description);
            if (amountDescription == null) {
                break missingId;
            }
            id = R.id.amount_underline;
            View amountUnderline = rootView.findViewById(R.id.amount_underline);
            if (amountUnderline == null) {
                break missingId;
            }
            id = R.id.card_data;
            TextView cardData = (TextView) rootView.findViewById(R.id.card_data);
            if (cardData == null) {
                break missingId;
            }
            id = R.id.cbMySavedCards;
            CheckBox mySavedCardsCheckBox = (CheckBox) rootView.findViewById(R.id.cbMySavedCards);
            if (mySavedCardsCheckBox == null) {
                break missingId;
            }
            id = R.id.cbNewCard;
            CheckBox newCardCheckBox = (CheckBox) rootView.findViewById(R.id.cbNewCard);
            if (newCardCheckBox == null) {
                break missingId;
            }
            id = R.id.cbSaveCard;
            CheckBox saveCardCheckBox = (CheckBox) rootView.findViewById(R.id.cbSaveCard);
            if (saveCardCheckBox == null) {
                break missingId;
            }
            id = R.id.confirmButton;
            // The found view must be an AppCompatButton or a subclass. Otherwise the cast throws
            // ClassCastException before the null check runs.
            AppCompatButton confirmButton = (AppCompatButton) rootView.findViewById(R.id.confirmButton);
            if (confirmButton == null) {
                break missingId;
            }
            id = R.id.credit_card_widget;
            CreditCardWidget creditCardWidget = (CreditCardWidget) rootView.findViewById(R.id.credit_card_widget);
            if (creditCardWidget == null) {
                break missingId;
            }
            id = R.id.error_text_view;
            TextView errorTextView = (TextView) rootView.findViewById(R.id.error_text_view);
            if (errorTextView == null) {
                break missingId;
            }
            id = R.id.grpSavedCards;
            // A Group is found by ID like any other view, even though it draws nothing itself.
            Group savedCardsGroup = (Group) rootView.findViewById(R.id.grpSavedCards);
            if (savedCardsGroup == null) {
                break missingId;
            }
            id = R.id.llSavedCards;
            LinearLayout savedCardsLayout = (LinearLayout) rootView.findViewById(R.id.llSavedCards);
            if (savedCardsLayout == null) {
                break missingId;
            }
            id = R.id.progressLayout;
            RelativeLayout progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
            if (progressLayout == null) {
                break missingId;
            }
            // The root must be a ScrollView; otherwise the cast throws ClassCastException.
            return new PaymentFormBinding((ScrollView) rootView, amount,
              amountDescription, amountUnderline, cardData, mySavedCardsCheckBox, newCardCheckBox,
              saveCardCheckBox, confirmButton, creditCardWidget, errorTextView, savedCardsGroup,
              savedCardsLayout, progressLayout);
        }
        // This line is reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name. For example, a missing confirmButton produces a message naming
        // id/confirmButton.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
