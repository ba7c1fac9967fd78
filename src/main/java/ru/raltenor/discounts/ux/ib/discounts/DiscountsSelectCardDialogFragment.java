/*
 * Shows the card selection as a dialog. showDialog creates it through newInstance and shows it
 * with the activity's support fragment manager. onCreateView embeds a DiscountsSelectCardFragment
 * in the dialog's own layout through the child fragment manager. Touching outside closes the
 * dialog. The OK button dismisses it and then asks DiscountsTabletFragment to refresh the selected
 * cards in all its fragments.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.ParserUtils;

public class DiscountsSelectCardDialogFragment extends DialogFragment {

    public static DiscountsSelectCardDialogFragment newInstance() {
        DiscountsSelectCardDialogFragment frag = new DiscountsSelectCardDialogFragment();
        Bundle args = new Bundle();
        ParserUtils.newGson();

        frag.setArguments(args);
        frag.setStyle(1, R.style.dialog_fragment_ib); // STYLE_NO_TITLE
        return frag;
    }

    public static void showDialog(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();

        DiscountsSelectCardDialogFragment dialog = newInstance();

        // The dialog is shown without a fragment tag, so it cannot be looked up by tag later.
        dialog.show(fm, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_dialogdiscountoptions, container, false);

        Button ok = (Button) view.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity() still returns the activity after dismiss(), because the removal is
                // committed asynchronously, so the refresh below runs while the fragment is
                // attached.
                dismiss();
                DiscountsTabletFragment
                        .updateSelectedCardsInAllFragments(getActivity());
            }
        });

        // The child fragment manager ties the embedded card list to this dialog, so the list is
        // removed together with the dialog.
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        DiscountsSelectCardFragment fragment = DiscountsSelectCardFragment.newInstance();
        fragmentTransaction.replace(R.id.fragment_Content, fragment);
        fragmentTransaction.commit();

        return view;
    }
}
