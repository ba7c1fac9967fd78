/*
 * Shows one company point: name, address, working hours, phones and emails, plus buttons for
 * showing it on a map and building a route. The point arrives as JSON in the fragment arguments
 * and is parsed once, then cached. Contacts come from a second JSON string inside the point. The
 * map button shows the point in the tablet map screen on tablets, and launches an external map
 * intent otherwise.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import static ru.raltenor.discounts.ux.base.BaseFragmentUtils.setTextOrGone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CompanyPointItem;
import ru.raltenor.discounts.io.resp.Contact;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;

/**
 * Торговая точка: адрес, режим работы, контакты, маршрут и показ на карте.
 */
public class DetailsPointFragment extends Fragment {

    /**
     * The same key the activity uses, but this one is the fragment-arguments key.
     */
    private static final String EXTRA_COMPANY_POINT = "extra_company_point";

    private CompanyPointItem companyPointItem;

    public static DetailsPointFragment newInstance(CompanyPointItem companyPointItem) {
        DetailsPointFragment fragment = new DetailsPointFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_COMPANY_POINT, ParserUtils.newGson().toJson(companyPointItem));
        fragment.setArguments(args);
        return fragment;
    }

    public CompanyPointItem getCompanyPointItem() {
        // Parsed lazily and cached. It stays null when no arguments were set.
        if (companyPointItem == null && getArguments() != null) {
            companyPointItem = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_COMPANY_POINT), CompanyPointItem.class);
        }
        return companyPointItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_point, container, false);
        // final, so both click listeners capture the same point.
        final CompanyPointItem point = getCompanyPointItem();

        setTextOrGone(view, R.id.tv_geoPointOrganization, point.companyName);
        setTextOrGone(view, R.id.tv_address, point.address);
        setTextOrGone(view, R.id.tv_workTime, point.workSchedule);
        // Only a non-empty contacts string is parsed. Empty or null means no contact, and both
        // contact rows get null.
        Contact contact = TextUtils.isEmpty(point.contactsString) ? null
                : ParserUtils.newGson().fromJson(point.contactsString, Contact.class);
        // Phones are joined one per line: ["111","222"] becomes "111\n222". If there is no contact
        // or no phone list, the row gets null.
        setTextOrGone(view, R.id.tv_phone, contact == null || contact.phones == null ? null : TextUtils.join("\n", contact.phones));
        setTextOrGone(view, R.id.tv_email, contact == null || contact.emails == null ? null : TextUtils.join("\n", contact.emails));

        view.findViewById(R.id.bt_showInTheMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a tablet, the point is shown by id in the tablet discounts screen. Otherwise
                // an external map intent is built from the coordinates and address.
                if (BaseFragment.isTablet(getActivity())) {
                    DiscountsTabletFragment.showBalloonOfCompanyPoint(getActivity(), point.id);
                } else {
                    startActivity(LocationUtils.createIntentToShowInMap(point.latitude, point.longitude, point.address,
                            getString(R.string.pokazat_na_karte)));
                }
            }
        });
        view.findViewById(R.id.bt_showRoute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Route intent built from the point's coordinates, with a localized title.
                startActivity(LocationUtils.createIntentToRouteMap(getActivity(), point.latitude, point.longitude,
                        getString(R.string.marshrut)));
            }
        });
        return view;
    }
}
