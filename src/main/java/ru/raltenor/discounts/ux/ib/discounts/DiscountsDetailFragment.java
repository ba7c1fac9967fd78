/*
 * Shows one company's discount details: name, description and site, the nearest and selected sales
 * points with distances, and a swipeable pager of discount summaries. Launch arguments arrive as a
 * Gson-serialized Params and are read in onCreate. onCreateView binds views, prepares the pager
 * and calls loadData, which queues cursor loaders for points, company, card types and discounts.
 * Each onLoadFinished result is mapped into fields that outlive the view, so a recreated view is
 * filled from them without querying again, except discounts, which are always reloaded. Loader
 * creation and completion drive the progress overlay through the refresh-animation overrides.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CardTypeItem;
import ru.raltenor.discounts.io.resp.CompanyItem;
import ru.raltenor.discounts.io.resp.CompanyPointItem;
import ru.raltenor.discounts.io.resp.DiscountCardTypeItem;
import ru.raltenor.discounts.io.resp.DiscountItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.ui.WrapContentHeightViewPager;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.QueueLoader;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.discounts.ux.base.Selections;

public class DiscountsDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    private static final String TAG = DiscountsDetailFragment.class.getSimpleName();
    /**
     * Used to give a scheme to site text that lacks one before it is opened.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * Argument key under which newInstance stores the Params JSON and readArguments reads it back.
     */
    private static final String EXTRA_PARAMS = "extra_params";
    /**
     * Loader ids dispatched in onCreateLoader, onLoadFinished and onLoaderReset; any other id
     * makes those methods throw.
     */
    private static final int LOADER_COMPANY_POINTS = 1;
    private static final int LOADER_COMPANY = 2;
    private static final int LOADER_DISCOUNTS = 3;
    private static final int LOADER_CARDS = 4;

    private View flLoadingDiscountDetails;
    private TextView tvCompanyName;
    private TextView tvCompanyDescription;
    private TextView tvSite;
    private LinearLayout llSite;
    private TextView tvNearestAddress;
    private TextView tvNearestLength;
    private LinearLayout llNearestPoint;
    private View vDelimiterNearestPoint;
    private TextView tvSelectedAddress;
    private TextView tvSelectedLength;
    private LinearLayout llSelectedPoint;
    private View vDelimiterSelectedPoint;
    private TextView tvAllPoints;
    private LinearLayout llAllPoints;
    private View vDelimiterAllPoints;
    private LinearLayout llDiscountShortInfo;
    private WrapContentHeightViewPager vpDiscounts;
    private DiscountsDetailsPagerAdapter pagerAdapter;
    private DataSetObserver observer;
    private TabLayout tabLayout;

    /**
     * Created in onCreateView over this fragment's LoaderManager; loadData submits every loader
     * request through it.
     */
    private QueueLoader<Cursor> queueLoader;
    /**
     * Deserialized launch arguments; companyId may be filled in later from a loaded point when it
     * was not given.
     */
    private Params params;
    /**
     * Loaded results are kept on the fragment instance, so they survive view recreation and let
     * loadData skip those queries.
     */
    private CompanyItem company;
    /**
     * firstCompanyPoint is the first row of the points query, shown as the nearest point;
     * companyPoint is the row whose id matches params.companyPointId, or the first row when none
     * matches.
     */
    private CompanyPointItem firstCompanyPoint;
    private CompanyPointItem companyPoint;
    /**
     * Row count of the last points query, shown in the all-points label.
     */
    private int companyPointsCount;
    /**
     * Stays null until a card-type query returns rows; while it is null, each loadData queues that
     * loader again.
     */
    private LinkedList<CardTypeItem> cards;



    /**
     * With no companyId no filter is added, so the query returns the points of every company and
     * the selected point is then found by companyPointId alone.
     */
    private Loader<Cursor> createCursorLoaderCompanyPoints() {
        Selections select = new Selections();
        if (params.companyId != null)
            select.equal("cp_company_id", String.valueOf(params.companyId));

        return new CursorLoader(
            getActivity(), DiscountsProvider.CompanyPoint.URI_CONTENT, null, select.getSelection(), select.getSelectionsArgs(), null
        );
    }

    /**
     * Needs both points non-null, which hasAllInfoAboutCompanyPoints and
     * onLoadFinishedCompanyPoints ensure before calling it.
     */
    private void fillAllInfoAboutCompanyPoints() {
        llNearestPoint.setVisibility(View.VISIBLE);
        llSelectedPoint.setVisibility(View.VISIBLE);

        fillCompanyPoint(firstCompanyPoint, tvNearestAddress, tvNearestLength, llNearestPoint);
        fillCompanyPoint(companyPoint, tvSelectedAddress, tvSelectedLength, llSelectedPoint);

        // With showAllPoints the nearest block is shown and the selected block is hidden when it
        // is the same point; without it only the selected block stays visible.
        if(needToShowBlockAllPoints()) {
            llNearestPoint.setVisibility(View.VISIBLE);
            vDelimiterNearestPoint.setVisibility(View.VISIBLE);
            prepareSelectedPoint();
        } else {
            llNearestPoint.setVisibility(View.GONE);
            vDelimiterNearestPoint.setVisibility(View.GONE);
        }

        // For example, five loaded rows put "5" into the label's placeholder.
        String allPoints = getString(R.string.adresa_vseh_tochek_x, String.valueOf(companyPointsCount));
        tvAllPoints.setText(allPoints);
        llAllPoints.setVisibility(View.VISIBLE);
        // A new listener replaces any earlier one each time this runs.
        llAllPoints.setOnClickListener(new OnAllPointsClickListener());
    }

    private void fillCompanyPoint(CompanyPointItem companyPoint, TextView tvCompanyPointAddress, TextView tvCompanyPointLength, LinearLayout llCompanyPoint) {
        tvCompanyPointAddress.setText(companyPoint.address);
        // Distance is measured from the current location returned by LocationUtils, then formatted
        // for display.
        Location hereLocation = LocationUtils.getLocation(getActivity());
        long length = companyPoint.getLength(hereLocation);
        tvCompanyPointLength.setText(LocationUtils.formatLength(getActivity(), Long.valueOf(length)));

        // The listener captures this point, so a click opens that point's own details.
        llCompanyPoint.setOnClickListener(new CompanyPointOnClickListener(companyPoint));
    }

    private void fillInfoAboutCompany() {
        // The name is hidden only when null, while the description is also hidden when empty.
        String _companyName = company.name;
        if (_companyName != null) {
            tvCompanyName.setText(_companyName);
            tvCompanyName.setVisibility(View.VISIBLE);
        } else {
            tvCompanyName.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(company.description)) {
            tvCompanyDescription.setVisibility(View.GONE);
        } else {
            tvCompanyDescription.setText(company.description);
            tvCompanyDescription.setVisibility(View.VISIBLE);
        }

        setSite();
    }

    /**
     * Scans forward from the cursor's current row, which callers place on the first row; the field
     * list is resolved once and reused for every mapped row.
     */
    private CompanyPointItem findCompanyPointItem(Cursor cursor) {
        List fields = ParserUtils.getFieldsFromClass(cursor, CompanyPointItem.class);

        int columnIndexOfIdCompanyPoint = cursor.getColumnIndex("cp_company_point_id");
        CompanyPointItem selectedCompanyPoint = null;

        // Stops at the first row whose id equals params.companyPointId and leaves the cursor
        // there; with no match it returns null after reading every row. Example: rows with ids 7,
        // 9 and 12 and companyPointId 9 map the second row and break.
        do {
            if (firstCompanyPoint == null) {
                firstCompanyPoint = ParserUtils.mapCursorByFieldsList(cursor, CompanyPointItem.class, fields);
            }
            // The column's long is boxed for Long.equals, so ids match by value.
            if (params.companyPointId.equals(cursor.getLong(columnIndexOfIdCompanyPoint))) {
                selectedCompanyPoint = ParserUtils.mapCursorByFieldsList(cursor, CompanyPointItem.class, fields);
                break;
            }
        } while (cursor.moveToNext());

        return selectedCompanyPoint;
    }

    /**
     * No selection, so all card types are loaded.
     */
    private Loader<Cursor> getCursorLoaderCards() {
        return new CursorLoader(
            getActivity(), DiscountsProvider.CardType.URI_CONTENT, null, null, null, null
        );
    }

    /**
     * Reads params.companyId when the loader is created, so an id learned from the points query is
     * seen only by loaders created after that result.
     */
    private Loader<Cursor> getCursorLoaderCompany() {
        Selections select = new Selections();
        select.equal("c_company_id", String.valueOf(params.companyId));

        return new CursorLoader(
            getActivity(), DiscountsProvider.Company.URI_CONTENT, null, select.getSelection(), select.getSelectionsArgs(), null
        );
    }

    /**
     * Always filtered by company; the category filter is joined with AND only when categoryId is
     * set.
     */
    private Loader<Cursor> getCursorLoaderDiscounts() {
        Selections select = new Selections();
        select.equal("d_company_id", String.valueOf(params.companyId));

        if (params.categoryId != null) {
            select.and();
            select.equal("d_category_id", String.valueOf(params.categoryId));
        }

        return new CursorLoader(
            getActivity(), DiscountsProvider.Discount.URI_CONTENT, null, select.getSelection(), select.getSelectionsArgs(), null
        );
    }

    /**
     * Called only after hasSiteInCompanyContacts confirmed a non-empty array, so index 0 exists.
     */
    private String getSiteFromCompanyContacts() {
        return company.contacts.sites[0];
    }

    /**
     * Both points are needed before fillAllInfoAboutCompanyPoints can run.
     */
    private boolean hasAllInfoAboutCompanyPoints() {
        return companyPoint != null && firstCompanyPoint != null;
    }

    private boolean hasCards() {
        return cards != null;
    }

    private boolean hasCompany() {
        return company != null;
    }

    private boolean hasSiteInCompanyContacts() {
        return company != null && company.contacts != null && company.contacts.sites != null && company.contacts.sites.length > 0;
    }

    /**
     * Used when the points query returns no rows, hiding every point block and its delimiter.
     */
    private void hideAllInfoCompanyPoints() {
        llNearestPoint.setVisibility(View.GONE);
        llSelectedPoint.setVisibility(View.GONE);
        vDelimiterNearestPoint.setVisibility(View.GONE);
        vDelimiterSelectedPoint.setVisibility(View.GONE);
        llAllPoints.setVisibility(View.GONE);
        vDelimiterAllPoints.setVisibility(View.GONE);
    }

    /**
     * Kept hidden until the company query delivers a row.
     */
    private void hideInfoAboutCompany() {
        llSite.setVisibility(View.GONE);
        tvCompanyName.setVisibility(View.GONE);
        tvCompanyDescription.setVisibility(View.GONE);
    }

    /**
     * Must run before any method that touches these view fields; onCreateView calls it first.
     */
    private void initViewFields(View view) {
        flLoadingDiscountDetails = view.findViewById(R.id.fl_loadingDiscountDetails);
        tvCompanyName = (TextView) view.findViewById(R.id.tv_companyName);
        tvCompanyDescription = (TextView) view.findViewById(R.id.tv_companyDescription);
        tvSite = (TextView) view.findViewById(R.id.tv_site);
        llSite = (LinearLayout) view.findViewById(R.id.ll_site);
        tvNearestAddress = (TextView) view.findViewById(R.id.tv_nearestAddress);
        tvNearestLength = (TextView) view.findViewById(R.id.tv_nearestLength);
        llNearestPoint = (LinearLayout) view.findViewById(R.id.ll_nearestPoint);
        vDelimiterNearestPoint = view.findViewById(R.id.v_delimiterNearestPoint);
        tvSelectedAddress = (TextView) view.findViewById(R.id.tv_selectedAddress);
        tvSelectedLength = (TextView) view.findViewById(R.id.tv_selectedLength);
        llSelectedPoint = (LinearLayout) view.findViewById(R.id.ll_selectedPoint);
        vDelimiterSelectedPoint = view.findViewById(R.id.v_delimiterSelectedPoint);
        tvAllPoints = (TextView) view.findViewById(R.id.tv_all_points);
        llAllPoints = (LinearLayout) view.findViewById(R.id.ll_allPoints);
        vDelimiterAllPoints = view.findViewById(R.id.v_delimiterAllPoints);
        llDiscountShortInfo = (LinearLayout) view.findViewById(R.id.ll_discountShortInfo);
        vpDiscounts = (WrapContentHeightViewPager) view.findViewById(R.id.vp_discounts);
        tabLayout = (TabLayout)view.findViewById(R.id.tabs_discounts);
    }

    /**
     * Cached data is drawn at once and only what is missing is queued; discounts are queued every
     * time because their loader is destroyed after each result.
     */
    private void loadData() {
        if (hasAllInfoAboutCompanyPoints()){
            fillAllInfoAboutCompanyPoints();
        } else {
            queueLoader.addToQueue(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
        }

        if (hasCompany()) {
            fillInfoAboutCompany();
        } else {
            // The company block stays hidden until onLoadFinishedCompany fills it.
            hideInfoAboutCompany();
            queueLoader.addToQueue(LOADER_COMPANY, Bundle.EMPTY, this);
        }

        if (!hasCards()) {
            queueLoader.addToQueue(LOADER_CARDS, Bundle.EMPTY, this);
        }

        queueLoader.addToQueue(LOADER_DISCOUNTS, Bundle.EMPTY, this);
    }

    private boolean needToShowBlockAllPoints() {
        return params.showAllPoints;
    }

    /**
     * Params travel as JSON in the arguments bundle, so they survive fragment recreation; null
     * params leave the bundle without the key, and readArguments then leaves params null.
     */
    public static DiscountsDetailFragment newInstance(Params params) {
        DiscountsDetailFragment f = new DiscountsDetailFragment();
        Bundle args = new Bundle();

        Gson gson = ParserUtils.newGson();
        if (params != null) {
            args.putString(EXTRA_PARAMS, gson.toJson(params));
        }

        f.setArguments(args);

        return f;
    }

    /**
     * An empty cursor leaves cards null, so the next loadData queues the card loader again.
     */
    private void onLoadFinishedCards(Cursor data) {
        if (!data.moveToFirst()) return;

        cards = ParserUtils.mapCursorToArrayList(data, CardTypeItem.class);
    }

    /**
     * Only the first row is mapped; an empty cursor keeps company null and the company block
     * hidden.
     */
    private void onLoadFinishedCompany(Cursor data) {
        if (!data.moveToFirst()) return;

        company = ParserUtils.mapCursor(data, CompanyItem.class);

        fillInfoAboutCompany();
    }

    /**
     * An empty result clears all point state and hides the blocks, so no stale count or address
     * stays on screen.
     */
    private void onLoadFinishedCompanyPoints(Cursor data) {
        if (!data.moveToFirst()) {
            firstCompanyPoint = null;
            companyPoint = null;
            companyPointsCount = 0;

            hideAllInfoCompanyPoints();

            return;
        }

        companyPointsCount = data.getCount();
        // Row one is mapped before findCompanyPointItem moves the cursor forward.
        firstCompanyPoint = ParserUtils.mapCursor(data, CompanyPointItem.class);

        companyPoint = findCompanyPointItem(data);

        // When the fragment is launched by point id alone, the company id is learned from the
        // matched point; this changes only the in-memory Params, not the JSON in the arguments.
        if(params.companyId == null && companyPoint != null) {
            params.companyId = companyPoint.companyId;
        }

        // A point id missing from the result falls back to the first row, so the selected block
        // shows the nearest point.
        if (companyPoint == null) {
            companyPoint = firstCompanyPoint;
        }

        fillAllInfoAboutCompanyPoints();
    }

    /**
     * A null or empty cursor leaves the pager as prepared; a result that maps to no items hides
     * the discount block instead.
     */
    private void onLoadFinishedDiscounts(Cursor data) {
        if(data == null) { return; }

        if (!data.moveToFirst()) { return; }
        List<DiscountItem> discounts = ParserUtils.mapCursorToArrayList(data, DiscountItem.class);

        if(discounts == null || discounts.size() == 0) {
            llDiscountShortInfo.setVisibility(View.GONE);
            return;
        }

        // Each new list resets the adapter's fragment map, which getItemPosition uses to decide
        // which pages to rebuild.
        pagerAdapter.setDiscounts(discounts);
        pagerAdapter.notifyDataSetChanged();

        llDiscountShortInfo.setVisibility(View.VISIBLE);

        refreshViewPager();

        // A single discount needs no tabs; with more, the tabs are bound to the pager and a page
        // listener is added on each such result.
        if(discounts.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(vpDiscounts);

            DiscountsShortInfoPageChangeListener changeListener = new DiscountsShortInfoPageChangeListener(pagerAdapter);
            vpDiscounts.addOnPageChangeListener(changeListener);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compared by id, so a selected point equal to the nearest one is not shown twice.
     */
    private void prepareSelectedPoint() {
        if (firstCompanyPoint.id.equals(companyPoint.id)) {
            llSelectedPoint.setVisibility(View.GONE);
            vDelimiterSelectedPoint.setVisibility(View.GONE);
        } else {
            llSelectedPoint.setVisibility(View.VISIBLE);
            vDelimiterSelectedPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is created once per fragment instance and reused when the view is recreated,
     * with its list cleared so no old pages remain.
     */
    private void prepareVpDiscounts() {
        vpDiscounts.removeAllViews();

        if (pagerAdapter != null) {
            pagerAdapter.setDiscounts(null);
        } else {
            pagerAdapter = new DiscountsDetailsPagerAdapter();
        }

        // Up to ten pages on each side of the current one are kept alive instead of being
        // destroyed while swiping.
        vpDiscounts.setOffscreenPageLimit(10);
        vpDiscounts.setAdapter(pagerAdapter);
        refreshViewPager();
        pagerAdapter.notifyDataSetChanged();

        // A new observer is registered for each view and onDestroyView unregisters it, so the two
        // calls must stay paired.
        observer = new DiscountsPagerDataSetObserver();
        pagerAdapter.registerDataSetObserver(observer);
    }

    /**
     * Leaves params null when there are no arguments or no params key.
     */
    private void readArguments() {
        if (getArguments() == null) return;

        if (getArguments().containsKey(EXTRA_PARAMS)) {
            Gson gson = ParserUtils.newGson();
            String paramsString = getArguments().getString(EXTRA_PARAMS);
            this.params = gson.fromJson(paramsString, Params.class);

        }
    }
    /**
     * Asks the pager to measure and redraw again after its page set changes.
     */
    private void refreshViewPager() {
        if (vpDiscounts != null) {
            vpDiscounts.requestLayout();
            vpDiscounts.invalidate();
        }
    }

    /**
     * The null guard covers calls that arrive before initViewFields has bound the overlay.
     */
    private void setProgressLoadingDiscountDetailsGone() {
        if (flLoadingDiscountDetails == null) return;

        flLoadingDiscountDetails.setVisibility(View.GONE);
    }

    private void setProgressLoadingDiscountDetailsVisible() {
        if (flLoadingDiscountDetails == null) return;

        flLoadingDiscountDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the site row when there is no site; otherwise shows the first listed site and makes
     * the row clickable.
     */
    private void setSite() {
        if (!hasSiteInCompanyContacts()) {
            llSite.setVisibility(View.GONE);
            return;
        }
        tvSite.setText(getSiteFromCompanyContacts());
        llSite.setVisibility(View.VISIBLE);
        llSite.setOnClickListener(new OnSiteLinkClickListener());
    }

    /**
     * Returns the live Params, including a companyId filled in after loading.
     */
    public Params getParams() {
        return params;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        setHasRecreateViewOnConfigurationChange(true);

        hideSoftKeyboard(getActivity(), getView());
    }

    /**
     * Arguments are read here so params is set before onCreateView builds loaders from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
    }

    /**
     * Each loader creation shows the progress overlay; onLoadFinished and onLoaderReset hide it
     * again.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

        switch (id) {
            case LOADER_COMPANY: return getCursorLoaderCompany(); // info about company
            case LOADER_COMPANY_POINTS: return createCursorLoaderCompanyPoints(); // all points for company
            case LOADER_DISCOUNTS: return getCursorLoaderDiscounts(); // all discounts for company
            case LOADER_CARDS: return getCursorLoaderCards(); // all types of cards
            default: throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    /**
     * The QueueLoader is rebuilt for each view, and the pager is prepared before loadData so a
     * discount result finds the adapter in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_discounts_detail, container, false);

        queueLoader = new QueueLoader<>(getLoaderManager());

        initViewFields(view);
        llDiscountShortInfo.setVisibility(View.VISIBLE);
        prepareVpDiscounts();
        loadData();

        return view;
    }

    /**
     * pagerAdapter is set at this point because onCreateView ran prepareVpDiscounts.
     */
    @Override
    public void onDestroyView() {
        pagerAdapter.unregisterDataSetObserver(observer);
        super.onDestroyView();
    }

    /**
     * The switch only checks the id; no cursor is kept in a field, so nothing needs releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

        switch (loader.getId()) {
            case LOADER_COMPANY:
            case LOADER_COMPANY_POINTS:
            case LOADER_DISCOUNTS:
            case LOADER_CARDS:
                break;
            default: throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * Remote-request callbacks do nothing here; everything displayed comes from the provider
     * loaders.
     */
    @Override
    public void onRemoteError(int requestId, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int requestId, Bundle resultData) {

    }

    @Override
    public void onRemoteRunning(int requestId, Bundle resultData) {

    }

    /**
     * Overridden so the base animation and this fragment's loading overlay change together.
     */
    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType type) {
        super.startRefreshAnimation(type);
        setProgressLoadingDiscountDetailsVisible();
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType type) {
        super.stopRefreshAnimation(type);
        setProgressLoadingDiscountDetailsGone();
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType type, Object object) {
        super.stopRefreshAnimationWithError(type, object);
        setProgressLoadingDiscountDetailsGone();
    }

    /**
     * Discount results are used once: destroying that loader right away means a later loadData
     * builds a fresh query through onCreateLoader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

        switch (loader.getId()) {
            case LOADER_COMPANY: onLoadFinishedCompany(data); break;
            case LOADER_COMPANY_POINTS: onLoadFinishedCompanyPoints(data); break;
            case LOADER_DISCOUNTS:
                onLoadFinishedDiscounts(data);
                getLoaderManager().destroyLoader(LOADER_DISCOUNTS);
                break;
            case LOADER_CARDS: onLoadFinishedCards(data); break;
            default: throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * Public fields let Gson write and restore them through the arguments; the three ids filter
     * the queries, and companyName is the fallback when no company row is loaded.
     */
    public static class Params {
        public Long companyId;
        public Long companyPointId;
        public Long categoryId;
        public String companyName;
        public boolean showAllPoints;
    }

    /**
     * Opens one point's details: on tablets by replacing this fragment with a detail fragment
     * titled with the address, on phones by starting the activity variant that matches the host
     * activity type.
     */
    private class CompanyPointOnClickListener implements View.OnClickListener {

        private final CompanyPointItem companyPoint;

        public CompanyPointOnClickListener(CompanyPointItem companyPoint) {
            this.companyPoint = companyPoint;
        }

        @Override
        public void onClick(View view) {
            if (isTablet()) {
                DetailsPointFragment fragment = DetailsPointFragment.newInstance(companyPoint);
                replaceHimself(fragment, companyPoint.address);
            } else {
                if (getActivity() instanceof BaseFragmentActivity) {
                    DetailsPointMenuActivity.start(getActivity(), companyPoint);
                } else {
                    DetailsPointDashboardActivity.start(getActivity(), companyPoint);
                }
            }
        }
    }

    /**
     * Opens the list of all the company's points with the current params.companyId, using the same
     * tablet and phone split as the point listener.
     */
    private class OnAllPointsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isTablet()) {
                handleOnclickTablet();
            } else {
                handleOnclickPhone();
            }
        }

        private void handleOnclickPhone() {
            if (getActivity() instanceof BaseFragmentActivity) {
                AllPointsMenuActivity.start(getActivity(), params.companyId);
            } else {
                AllPointsDashboardActivity.start(getActivity(), params.companyId);
            }
        }
        private void handleOnclickTablet() {
            AllPointsFragment fragment = AllPointsFragment.newInstance(params.companyId);
            DiscountsDetailFragment.this.replaceHimself(fragment, R.string.tochki_kompanii);
        }
    }

    /**
     * Reads the URL from the displayed text, so it opens whatever setSite last showed.
     */
    private class OnSiteLinkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            if (tvSite.getText() == null) return;

            String site = tvSite.getText().toString();
            if (!site.startsWith(HTTP_PREFIX) && !site.startsWith(HTTPS_PREFIX)) site = HTTP_PREFIX + site;

            intent.setData(Uri.parse(site));
            intent.setAction(Intent.ACTION_VIEW);
            // A chooser titled with the URL lets the user pick the app that opens it.
            getActivity().startActivity(Intent.createChooser(intent, site));
        }
    }
    /**
     * Builds one DiscountsShortInfoFragment per discount in the child fragment manager and records
     * created pages by position in a map that getItemPosition and the page listener consult.
     */
    private class DiscountsDetailsPagerAdapter extends FragmentPagerAdapter {

        private List<DiscountItem> discounts;
        /**
         * Replaced by setDiscounts on each new list, so it holds only fragments made for the
         * current list.
         */
        private HashMap<Integer, DiscountsShortInfoFragment> fragmentsHashMaps;

        public DiscountsDetailsPagerAdapter() {
            super(getChildFragmentManager());
            fragmentsHashMaps = new HashMap<>();
        }

        /**
         * Removes the page fragment from the child manager in its own transaction before the base
         * handling runs.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commit();
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return discounts == null ? 0 : discounts.size();
        }

        /**
         * Returns an empty placeholder fragment when there is no list; otherwise builds the page
         * and records it under its position.
         */
        @Override
        public Fragment getItem(int position) {
            if(discounts == null) return new Fragment();
            DiscountsShortInfoFragment fragment = createDiscountShortInfoFragment(discounts.get(position));
            putFragmentToHashMap(position, fragment);
            return fragment;
        }

        /**
         * Decides what happens to existing pages on notifyDataSetChanged: POSITION_NONE with no
         * list; 0 when no page of the current list exists yet; the map size for a page not made
         * from the current list; otherwise the base answer. Example: right after setDiscounts the
         * map is empty, so every old page reports 0.
         */
        @Override
        public int getItemPosition(Object object) {
            Integer result = null;
            if(discounts != null) {
                if(fragmentsHashMaps != null && fragmentsHashMaps.size() != 0) {
                    if(fragmentsHashMaps != null) {
                        if(!fragmentsHashMaps.containsValue(object)) {
                            result = fragmentsHashMaps.size();
                        }
                    }
                } else result = 0;
            } else result = POSITION_NONE;

            return result == null ? super.getItemPosition(object) : result;
        }

        /**
         * Position 0 gets the discount string followed by 1, so tab titles count from one.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return String.format("%s %s", getString(R.string.discount_discount), position + 1);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Copies the card-type array into a list for the page params; returns null when the
         * discount has no array.
         */
        private ArrayList<DiscountCardTypeItem> getDiscountCards(DiscountItem discount) {
            if (discount.cardTypes == null) return null;

            ArrayList<DiscountCardTypeItem> discountCardTypeItems = new ArrayList<>();
            for (int i = 0; i < discount.cardTypes.length; i++) {
                discountCardTypeItems.add(discount.cardTypes[i]);
            }

            return discountCardTypeItems;
        }

        /**
         * The company name comes from the loaded company when there is one, otherwise from the
         * launch params, otherwise it stays unset; cards may still be null if the card query has
         * not returned.
         */
        private DiscountsShortInfoFragment createDiscountShortInfoFragment(DiscountItem discount) {
            DiscountsShortInfoFragment.Params params = new DiscountsShortInfoFragment.Params();
            params.discountCards = getDiscountCards(discount);
            params.validity = discount.validity;
            params.instructions = discount.instructions;
            params.conditions = discount.conditions;
            if (hasCompany()) {
                params.companyName = company.name;
            } else if (DiscountsDetailFragment.this.params.companyName != null) {
                params.companyName = DiscountsDetailFragment.this.params.companyName;
            }
            params.cards = cards;
            params.caption = discount.caption;
            params.announcement = discount.announcement;
            params.discount = discount.discount;

            return DiscountsShortInfoFragment.newInstance(params);
        }

        /**
         * Only the first fragment recorded since the last reset invalidates this fragment's view;
         * later ones return early.
         */
        private void putFragmentToHashMap(int position, DiscountsShortInfoFragment fragment) {
            fragmentsHashMaps.put(position, fragment);
            if(fragmentsHashMaps.size() > 1) return;
            if(getView() != null) {
                getView().invalidate();
            }
        }

        /**
         * Callers notify the adapter afterwards so the pager picks up the new list.
         */
        public void setDiscounts(List<DiscountItem> discounts) {
            this.discounts = discounts;
            this.fragmentsHashMaps = new HashMap<>();
        }
    }

    /**
     * After each adapter change, shows the bottom delimiter and page indicator only when there is
     * more than one page: two discounts show them, one hides them.
     */
    private class DiscountsPagerDataSetObserver extends DataSetObserver {

        public DiscountsPagerDataSetObserver() {
            super();
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // Guards against notifications that arrive while no view exists or before the adapter
            // is set.
            if(getView() == null || pagerAdapter == null) return;
            if(pagerAdapter.getCount() > 1) {
                getView().findViewById(R.id.view_delimiterBottom).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.fl_pageIndicator).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.view_delimiterBottom).setVisibility(View.GONE);
                getView().findViewById(R.id.fl_pageIndicator).setVisibility(View.GONE);
            }
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    /**
     * On page selection, asks the pager and this fragment's view to lay out and redraw again;
     * positions not yet recorded in the adapter's map are ignored.
     */
    private class DiscountsShortInfoPageChangeListener implements ViewPager.OnPageChangeListener {
        private DiscountsDetailsPagerAdapter adapter;

        public DiscountsShortInfoPageChangeListener(DiscountsDetailsPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            DiscountsShortInfoFragment fragment = adapter.fragmentsHashMaps.get(position);
            if(fragment == null) return;
            refreshViewPager();
            if(getView() == null) return;
            getView().invalidate();
        }
    }
}
