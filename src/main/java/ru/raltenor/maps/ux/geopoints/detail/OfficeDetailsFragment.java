/*
 * Displays the details of one office (header, distance, work hours, photos, live status, exchange
 * rates and list of services) from a GeoPoint and fills them in as data arrives. onCreate restores
 * GeoPointDetailsParams from the arguments. onViewCreated either redraws from the cached point and
 * services or asks the status presenter for office info and a status update.
 * onUpdateOfficeStatusFinish stores the fresh point in params, asks the office service presenter
 * for the service list, and calls fillOffice, which runs every section setter in a fixed order.
 * Route and photo actions go through a replaceable delegate whose default does nothing.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.util.DeviceProperties;
import com.google.gson.Gson;

import app.fragment.base.BundleSerializable;
import app.fragment.base.NavigationFragment;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.Rate;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkJoinServiceItem;
import ru.raltenor.maps.services.responses.geopoints.WorkTime;
import ru.raltenor.maps.ui.ImageToggleButton;
import ru.raltenor.maps.ui.animation.ExpandCollapseAnimation;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;
import ru.raltenor.maps.ux.geopoints.BaseGeoPointDetailFragment;
import ru.raltenor.maps.ux.geopoints.GeoPointsContainerFragment;
import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;
import ru.raltenor.utils.JsonUtils;
import ru.raltenor.utils.MapsUtils;
import ru.raltenor.utils.format.AmountUtils;
import ru.raltenor.utils.format.DateUtils;
import ru.raltenor.utils.prefs.PrefsUtils;

public class OfficeDetailsFragment extends BaseGeoPointDetailFragment<OfficeDetailStatusPresenter> implements GeoPointOfficeDetailsView, OfficeServiceView {

    /**
     * Key under which newInstance stores the params bundle and onCreate reads it back.
     */
    private static final String EXTRA_PARAMS = "extra_parms";
    private LinearLayout llStatusBlock;
    private TextView tvStatus;
    private ImageView ivStatus;
    /**
     * Becomes true after the first status update finishes, even when that update failed; from then
     * on checkStatusUpdateTime shows the status block without reading the stored update time.
     */
    private boolean isRemoteStatusActual = false;
    /**
     * Starts as the no-op default behaviour; setDelegate can replace it and falls back to the
     * default on null.
     */
    private OfficeDetailsFragmentDelegate delegate = new OfficeDetailsFragmentBehavior();
    private ImageToggleButton btToggle;
    private TextView tvName;
    private TextView tvAddress;
    private GeoPointsMapFragment.GeoPointsMapFragmentDelegate geoPointMapFragmentBehavior;
    private LinearLayout llProgressRates;
    private ProgressBar pbWorkTimeProgressBar;
    private View delimiterPerechenUslug;
    private LinearLayout llRates;
    private LinearLayout llPerechenUslugHeader;
    private LinearLayout llPerechenUslug;
    private LinearLayout llServices;
    private ProgressBar pbStatusProgress;
    private View delimiterImages;
    private LinearLayout llProgressPerechenUslug;
    private View delimiterRates;
    private TextView tvRow1col1;
    private TextView tvRow1col2;
    private TextView tvRow1col3;
    private TextView tvRow2col1;
    private TextView tvRow2col2;
    private TextView tvRow2col3;
    private GeoPointDetailsParams params;
    private TextView tvCasierWorkDay;
    private TextView tvCasierWorkTime;
    private TextView tvCasierResponsibilities;
    private TextView tvClerkResponsibilities;
    private TextView tvClerkWorkDay;
    private TextView tvClerkWorkTime;
    private LinearLayout llOfficeImages;
    private ProgressBar pbProgressOfficeImages;
    private LinearLayout llOfficePhotosList;
    private TextView tvCasierLunchTime;
    private TextView tvCasierResponsibilitiesTitle;
    private TextView tvClerkResponsibilitiesTitle;
    private TextView tvClerkLunchTime;
    private TextView tvMskWorkTime1;
    private TextView tvMskWorkTime2;
    private TextView tvMskWorkTime3;
    private View ibFragmentDialogClose;
    private TextView tvGeoPointDistance;
    private Button showWayBtn;
    private Gson gson;
    /**
     * Last non-empty service list received, kept so that a recreated view can show it again
     * without a new request.
     */
    private ServiceLinkJoinServiceItem[] cachedServiceLinkJoinServiceItem;
    private OfficeServicePresenter officeServicePresenter;
    /**
     * Last point passed to onUpdateOfficeStatusFinish; when it is non-null, onViewCreated fills
     * the view from it instead of loading office info.
     */
    private GeoPoint cachedGeoPoint = null;
    /**
     * Photo count behind the current photo strip; -1 forces the next loadPhotos call to rebuild
     * the strip.
     */
    private int lastImagesLoadCount = -1;
    /**
     * Set to true by setWorkTime when a cashier or clerk schedule is a single holiday line;
     * setOfficeStatus then appends the limited-function note. Nothing in this class sets it back
     * to false.
     */
    private boolean isLimitedFunction = false;

    /**
     * Linear search that returns the first rate whose currencyFrom and currencyTo both match, or
     * null if none does. rates must not be null, and the arguments are compared as the receivers
     * of equals, so they must not be null either.
     */
    private Rate findRate(Rate[] rates, String currencyFrom, String currencyTo) {
        for(Rate r : rates) {
            if(currencyFrom.equals(r.currencyFrom) && currencyTo.equals(r.currencyTo)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Creates the shared Gson lazily on first use, and all JSON fields of the point are parsed
     * with it.
     */
    private Gson getGson() {
        if(gson == null) {
            gson = JsonUtils.createGson();
        }
        return gson;
    }

    /**
     * Uses the office id of the loaded point when there is one and falls back to the bare id from
     * the params, so requests work before any point is known.
     */
    private long getOfficeId() {
        return params.geoPoint != null ? params.geoPoint.office_id : params.officeId;
    }

    /**
     * Builds a new service presenter and registers it with the base class whenever
     * needRecreatePresenter asks for one; onDestroyView unregisters the current one.
     */
    private OfficeServicePresenter getOfficeServicePresenter() {
        if (needRecreatePresenter(officeServicePresenter)) {
            officeServicePresenter = new OfficeServicePresenter(new OfficeDetailStatusDataService(this), this);
            registerPresenter(officeServicePresenter);
        }
        return officeServicePresenter;
    }

    /**
     * With null params the arguments bundle is left without EXTRA_PARAMS, so onCreate keeps params
     * null.
     */
    public static Fragment newInstance(GeoPointDetailsParams params) {
        Fragment fragment = new OfficeDetailsFragment();
        Bundle args = new Bundle();
        if(params != null) {
            args.putBundle(EXTRA_PARAMS, params.toBundle());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces whatever is in fl_mainContent and puts the transaction on the back stack, so Back
     * brings the previous content back.
     */
    private static void replaceMainContent(Fragment fragment, FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_mainContent, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void replaceMainContent(Fragment fragment) {
        replaceMainContent(fragment, getActivity().getSupportFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setEnableRefresh(false);

        // params stays null unless the arguments carry the params bundle.
        if (getArguments() != null && getArguments().containsKey(EXTRA_PARAMS)) {
            params = BundleSerializable.fromBundle(getArguments().getBundle(EXTRA_PARAMS), GeoPointDetailsParams.class);
        }
    }

    @Override
    public OfficeDetailStatusPresenter createPresenter() {
        return new OfficeDetailStatusPresenter(new OfficeDetailStatusDataService(this), this);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateActionBarOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.legal_menu_office_details, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this menu icon its own drawable state, so the colour filter does
                // not tint other users of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(RaltenorMaps.Options.menuIconColor), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    protected View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.raltenor_maps_fragment_office_details, container, false);

        this.llProgressRates = (LinearLayout) result.findViewById(R.id.ll_progressRates);
        this.llPerechenUslug = (LinearLayout) result.findViewById(R.id.ll_perechenUslug);
        this.llProgressPerechenUslug = (LinearLayout) result.findViewById(R.id.ll_progressPerechenUslug);
        this.llServices = (LinearLayout) result.findViewById(R.id.ll_services);
        this.delimiterPerechenUslug = result.findViewById(R.id.delimeter_perechenUslug);
        this.llStatusBlock = (LinearLayout) result.findViewById(R.id.ll_statusBlock);
        this.tvStatus = (TextView) result.findViewById(R.id.tv_status);
        this.ivStatus = (ImageView) result.findViewById(R.id.iv_status);
        this.pbStatusProgress = (ProgressBar) result.findViewById(R.id.pb_statusProgress);
        this.btToggle = (ImageToggleButton) result.findViewById(R.id.bt_toggle);
        this.tvName = (TextView) result.findViewById(R.id.tv_name);
        this.tvAddress = (TextView) result.findViewById(R.id.tv_address);
        pbWorkTimeProgressBar = (ProgressBar) result.findViewById(R.id.pb_workTimeProgressBar);
        this.llRates = (LinearLayout) result.findViewById(R.id.ll_rates);

        this.llPerechenUslugHeader = (LinearLayout) result.findViewById(R.id.ll_perechenUslugHeader);
        this.delimiterRates = result.findViewById(R.id.delimiter_rates);
        this.llOfficeImages = (LinearLayout) result.findViewById(R.id.ll_officeImages);
        this.pbProgressOfficeImages = (ProgressBar) result.findViewById(R.id.pb_progressOfficeImages);
        this.llOfficePhotosList = (LinearLayout) result.findViewById(R.id.ll_officePhotosList);
        this.delimiterImages = result.findViewById(R.id.delimiter_images);

        this.tvRow1col1 = (TextView) result.findViewById(R.id.tv_row1col1);
        this.tvRow1col2 = (TextView) result.findViewById(R.id.tv_row1col2);
        this.tvRow1col3 = (TextView) result.findViewById(R.id.tv_row1col3);
        this.tvRow2col1 = (TextView) result.findViewById(R.id.tv_row2col1);
        this.tvRow2col2 = (TextView) result.findViewById(R.id.tv_row2col2);
        this.tvRow2col3 = (TextView) result.findViewById(R.id.tv_row2col3);
        this.tvCasierLunchTime = (TextView) result.findViewById(R.id.tv_casier_lunch_time);
        this.tvCasierWorkTime = (TextView) result.findViewById(R.id.tv_casier_work_time);
        this.tvCasierWorkDay = (TextView) result.findViewById(R.id.tv_casier_work_day);
        this.tvCasierResponsibilities = (TextView) result.findViewById(R.id.tv_casier_responsibilities);
        this.tvCasierResponsibilitiesTitle = (TextView) result.findViewById(R.id.tv_casier_responsibilities_title);
        this.tvClerkResponsibilities = (TextView) result.findViewById(R.id.tv_clerk_responsibilities);
        this.tvClerkResponsibilitiesTitle = (TextView) result.findViewById(R.id.tv_clerk_responsibilities_title);
        this.tvClerkLunchTime = (TextView) result.findViewById(R.id.tv_clerk_lunch_time);
        this.tvClerkWorkTime = (TextView) result.findViewById(R.id.tv_clerk_work_time);
        this.tvClerkWorkDay = (TextView) result.findViewById(R.id.tv_clerk_work_day);
        this.tvMskWorkTime2 = (TextView) result.findViewById(R.id.tv_mskWorkTime2);
        this.tvMskWorkTime3 = (TextView) result.findViewById(R.id.tv_mskWorkTime3);
        this.ibFragmentDialogClose = result.findViewById(R.id.ib_fragmentDialogClose);
        this.tvGeoPointDistance = (TextView) result.findViewById(R.id.tv_geoPointDistance);

        // Tablets get a route button inside the layout instead of the action bar route item; on
        // other devices showWayBtn stays null.
        if (DeviceProperties.isTablet(getResources())) {
            showWayBtn = (Button) result.findViewById(R.id.showWayBtn);
            showWayBtn.setVisibility(View.VISIBLE);
            // The click does nothing while no point is loaded. Otherwise it passes the coordinates
            // as strings to the maps route intent, titled with the chooser string.
            showWayBtn.setOnClickListener(view -> {
                if (getGeoPoint() == null) return;
                Intent intent = MapsUtils.buildMapsRouteIntent(getContext(), String.valueOf(getGeoPoint().latitude),
                        String.valueOf(getGeoPoint().longitude), getString(R.string.vybor_prilojeniya));
                getContext().startActivity(intent);
            });
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (officeServicePresenter != null) {
            unregisterPresenter(officeServicePresenter);
        }
    }

    @Override
    public void onError(ReasonException errorMessage) {
        // Handles a failure as if both loads had finished. The status finish redraws from the
        // current point, and the null service response hides the service progress while keeping
        // the shown list; only after that does the base class handle the error.
        if (!isAdded()) return;
        showContent();
        onUpdateOfficeStatusFinish(getGeoPoint());
        onOfficeServiceLoadFinished(null);
        super.onError(errorMessage);
    }

    @Override
    public void onOfficeInfoLoadFinish(GeoPoint geoPoint) {
        // A null point leaves the view unchanged. Otherwise only the parts that need no status are
        // drawn, leaving out status, rates and menu.
        if (!isAdded() || geoPoint == null) return;
        fillOfficeHeader(geoPoint);
    }

    @Override
    public void onOfficeServiceLoadFinished(ServiceUIResponse response) {
        // The progress is hidden before the isAdded check, so it is cleared even for a detached
        // fragment.
        this.llProgressPerechenUslug.setVisibility(View.GONE);
        if (!isAdded()) return;

        // A null or empty response leaves both the cached list and the shown services unchanged.
        if (response != null && !response.isEmpty()) {
            cachedServiceLinkJoinServiceItem = response.serviceItems;
            showServiceItems(response.serviceItems);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Hands route display to the delegate with the current point and chooser title; the
        // default delegate ignores it.
        if (itemId == R.id.menu_officeRoute) {
            delegate.onShowRoute(getActivity(), params.geoPoint, getString(R.string.vybor_prilojeniya));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);

        if (params != null && params.geoPoint != null
                && params.geoPoint.latitude != null && params.geoPoint.longitude != null) {
            // on tablets the route is offered by a button instead of the menu item
            if (!DeviceProperties.isTablet(getResources())) {
                final MenuItem item = menu.findItem(R.id.menu_officeRoute);
                if (item != null) {
                    item.setVisible(true);
                }
            }
        }

        // The search item is hidden on this screen no matter what the point holds.
        final MenuItem item = menu.findItem(R.id.menu_geo_point_search);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        // A refresh asks for a fresh status of the same office, so the result arrives in
        // onUpdateOfficeStatusFinish.
        getPresenter().updateSingleOfficeStatus(getOfficeId());
    }

    @Override
    public void onStartProgress() {
        if (!isAdded()) return;
        // Only the rates delimiter is shown here; the rates progress is hidden later by
        // onUpdateOfficeStatusFinish or setOfficeRates.
        this.delimiterRates.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateOfficeStatusFinish(GeoPoint geoPoint) {
        if (!isAdded()) return;
        // The rates progress is hidden before the null check, so a null point still clears the
        // spinner.
        this.llProgressRates.setVisibility(View.GONE);

        // The flag and the cache are set even for a null point, so a later onViewCreated also sees
        // the null cache and requests office info again.
        isRemoteStatusActual = true;
        this.cachedGeoPoint = geoPoint;
        if(geoPoint == null) {
            return;
        }
        // The service list request goes out for the fresh point's office before params takes the
        // point and fillOffice redraws everything.
        getOfficeServicePresenter().loadOfficeServices(geoPoint.office_id);
        params.geoPoint = geoPoint;
        fillOffice();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.office);

        view.requestFocus();

        // The close button is only wired up when the layout has one and a result receiver was
        // passed; a click sends result code 10 with an empty bundle.
        if (ibFragmentDialogClose != null && params.resultReceiver != null) {
            ibFragmentDialogClose.setVisibility(View.VISIBLE);
            ibFragmentDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (params.resultReceiver != null)
                        params.resultReceiver.send(10, Bundle.EMPTY);
                }
            });
        }

        llPerechenUslugHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling a running animation first keeps two expand/collapse animations from
                // acting on the list at once.
                if (llServices.getAnimation() != null) {
                    llServices.getAnimation().cancel();
                }
                btToggle.setChecked(!btToggle.isChecked());
                // The 250 ms animation gets the negation of the toggle's new checked state, so
                // each click reverses the previous direction.
                ExpandCollapseAnimation animTranslate2 = new ExpandCollapseAnimation(llServices, 250, !btToggle.isChecked());
                llServices.startAnimation(animTranslate2);
            }
        });

        // The status block stays invisible with its progress showing until setOfficeStatus runs.
        this.llStatusBlock.setVisibility(View.INVISIBLE);
        this.pbStatusProgress.setVisibility(View.VISIBLE);

        // A point cached from an earlier status update is reused after view recreation.
        // lastImagesLoadCount is reset because the new view's photo strip is empty and must be
        // rebuilt even if the count matches.
        if (cachedGeoPoint != null) {
            params.geoPoint = cachedGeoPoint;
            lastImagesLoadCount = -1;
            fillOffice();
        } else {
            getPresenter().getOfficeInfo(getOfficeId());
        }

        // A status update is requested only when no service list is cached, and its finish
        // callback also requests services and refreshes the point.
        if (cachedServiceLinkJoinServiceItem != null) {
            showServiceItems(cachedServiceLinkJoinServiceItem);
        } else {
            getPresenter().updateSingleOfficeStatus(getOfficeId());
        }

        // Invalidating the menu reruns onPostPrepareOptionsMenu, so the route item reflects
        // whether coordinates are known now.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Decides whether the status block stays visible. After a status update it always does. Before
     * one, visibility depends on whether the stored office update time counts as recent.
     */
    private void checkStatusUpdateTime() {
        if (isRemoteStatusActual) {
            llStatusBlock.setVisibility(View.VISIBLE);
        } else {
            llStatusBlock.setVisibility(View.INVISIBLE);

            // The stored value arrives as an Object. An empty string becomes 0, and any other
            // string is parsed as a long, so a non-numeric value throws inside the callback.
            PrefsUtils.ReadCallback callback = new PrefsUtils.ReadCallback() {
                @Override
                public void read(String key, Object value) {
                    if (!isAdded() || llStatusBlock == null) return;
                    boolean isRecent = DateUtils.isRecent(String.valueOf(value).length() > 0 ? Long.valueOf(String.valueOf(value)) : 0);

                    if (isRecent) {
                        // Both branches post the visibility change to the view's queue and check
                        // isAdded again when it runs, because the fragment may have been detached
                        // since the callback started.
                        llStatusBlock.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && llStatusBlock != null)
                                    llStatusBlock.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        llStatusBlock.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && llStatusBlock != null)
                                    llStatusBlock.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            };

            GeoPointPreferences.getOfficeUpdateTime(getActivity(), callback);
        }
    }

    /**
     * Order matters. setWorkTime runs before setOfficeStatus because it may set isLimitedFunction,
     * which setOfficeStatus reads. The menu is invalidated last so the route item sees the updated
     * coordinates.
     */
    private void fillOffice() {
        if (params.geoPoint == null) return;
        updateGeoPoint(getGeoPoint());
        setHeaderInfo(params.geoPoint);
        setWorkTime(params.geoPoint);
        setDistance(params.geoPoint);
        loadPhotos(params.geoPoint);
        setOfficeStatus();
        setOfficeRates();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * The subset of fillOffice drawn from office info alone: no status block, no rates and no menu
     * refresh.
     */
    private void fillOfficeHeader(GeoPoint geoPoint) {
        if (geoPoint == null) return;
        updateGeoPoint(geoPoint);
        setHeaderInfo(geoPoint);
        setDistance(geoPoint);
        setWorkTime(geoPoint);
        loadPhotos(geoPoint);
    }

    /**
     * Needs a known device location and both coordinates of the point; otherwise the distance
     * label is hidden.
     */
    private void setDistance(GeoPoint geoPoint) {
        Location location = MapsUtils.getBestLocation(getActivity());
        if (location != null && geoPoint.latitude != null && geoPoint.longitude != null) {
            float results[] = new float[1];
            // distanceBetween writes the distance in metres into results[0]. The cast to long
            // truncates it, so 1234.9 m is formatted as 1234.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geoPoint.latitude, geoPoint.longitude,
                    results);

            this.tvGeoPointDistance.setVisibility(View.VISIBLE);
            tvGeoPointDistance.setText(MapsUtils.formatDistance(getActivity(), Long.valueOf((long) results[0])));

            // The colour follows the point type, checked in order cash-in, ATM, office; a point of
            // none of these types keeps its previous text colour.
            if (geoPoint.isCashin()) {
                tvGeoPointDistance.setTextColor(getResources().getColor(R.color.green));
            } else if (geoPoint.isAtm()) {
                tvGeoPointDistance.setTextColor(getResources().getColor(R.color.green_cash));
            } else if (geoPoint.isOffice()) {
                tvGeoPointDistance.setTextColor(getResources().getColor(R.color.orange));
            }

        } else {
            this.tvGeoPointDistance.setVisibility(View.GONE);
        }
    }

    private void setHeaderInfo(GeoPoint geoPoint) {
        tvName.setText(geoPoint.label);
        tvAddress.setText(getString(R.string.address_x, geoPoint.getAddress()));
    }

    /**
     * Points without a positive office id get no image, and their progress bar is left as the
     * layout inflated it.
     */
    private void setImage(View view, GeoPoint point, String imageName) {

        if (point.office_id <= 0) return;

        ProgressBar ivProgress = (ProgressBar) view.findViewById(R.id.iv_progress);
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);

        ivProgress.setVisibility(View.VISIBLE);
        // Built from the shared image base URL, the office id and the file name: office 42 with
        // "a.jpg" gives the base followed by "42/a.jpg".
        final String url = OfficeImagesDialogFragment.imagesUrl() + point.office_id + "/" + imageName;

        // GoneViewListener hides the per-image spinner whether the load succeeds or fails.
        Glide.with(getActivity()).load(url)
                .listener(new GoneViewListener(ivProgress))
                .into(ivImage);
    }

    /**
     * officeRates holds a JSON array of Rate. An empty string hides the rates and delimiter but
     * leaves the rates progress alone. A parsed array that is null or empty hides all three.
     */
    private void setOfficeRates() {
        if (params.geoPoint == null) return;

        if (!TextUtils.isEmpty(params.geoPoint.officeRates)) {
            // Gson throws on malformed JSON; nothing here catches it.
            Rate[] rates = getGson().fromJson(params.geoPoint.officeRates, Rate[].class);

            if (rates != null && rates.length != 0) {
                this.llProgressRates.setVisibility(View.GONE);
                this.llRates.setVisibility(View.VISIBLE);
                this.delimiterRates.setVisibility(View.VISIBLE);

                // USD row
                tvRow1col1.setText("USD");

                // Column 2 holds the rate from the row's currency to RUR and column 3 the rate
                // from RUR to it. A missing pair leaves that cell blank.
                Rate cur = findRate(rates, "USD", "RUR");
                tvRow1col2.setText(cur != null ? cleanNumber4zeros(cur.rate) : "");

                cur = findRate(rates, "RUR", "USD");
                tvRow1col3.setText(cur != null ? cleanNumber4zeros(cur.rate) : "");

                // EUR row
                tvRow2col1.setText("EUR");

                cur = findRate(rates, "EUR", "RUR");
                tvRow2col2.setText(cur != null ? cleanNumber4zeros(cur.rate) : "");

                cur = findRate(rates, "RUR", "EUR");
                tvRow2col3.setText(cur != null ? cleanNumber4zeros(cur.rate) : "");

            } else {
                this.llRates.setVisibility(View.GONE);
                this.delimiterRates.setVisibility(View.GONE);
                this.llProgressRates.setVisibility(View.GONE);
            }
        } else {
            this.llRates.setVisibility(View.GONE);
            this.delimiterRates.setVisibility(View.GONE);
        }
    }

    @Override
    public GeoPoint getGeoPoint() {
        return params.geoPoint;
    }

    /**
     * Hides the progress and the block first, so a null status leaves the block invisible and
     * skips checkStatusUpdateTime.
     */
    private void setOfficeStatus() {
        this.pbStatusProgress.setVisibility(View.GONE);
        this.llStatusBlock.setVisibility(View.INVISIBLE);

        if (params.geoPoint.officeStatus == null) return;
        String minute = null;

        Long officeCloseInTime = params.geoPoint.officeCloseInTime;

        // Minutes until closing are grouped into four phrases. For example 25 falls in [20, 30).
        // At 60 or more, or with no value, minute stays null and cases 1 and 2 use their
        // within-an-hour text.
        if (officeCloseInTime != null) {
            long min = officeCloseInTime.longValue();
            if (min < 10) {
                minute = getString(R.string.menee_chem_cherez_10_minute);
            } else if (10 <= min && min < 20) {
                minute = getString(R.string.v_techenie_20_minute);
            } else if (20 <= min && min < 30) {
                minute = getString(R.string.v_techenie_poly_chasa);
            } else if (30 <= min && min < 60) {
                minute = getString(R.string.v_techenie_chasa);
            }
        }

        final String status;
        int color = 0;
        CharSequence limitedFunction;

        try {
            // Unboxes the status code. Codes 0 to 6 each set an icon, a text and a colour; any
            // other code gives empty text with colour 0 and leaves the icon unchanged.
            int ordinal = params.geoPoint.officeStatus;

            switch (ordinal) {
                case 0: {
                    this.ivStatus.setImageResource(R.drawable.maps_ic_work);
                    status = getString(R.string.office_otkryt);
                    color = getResources().getColor(R.color.green);
                    break;
                }
                case 1: {
                    this.ivStatus.setImageResource(R.drawable.maps_ic_15_min);
                    status = minute != null ? getString(R.string.office_zakroetsya_na_obed_x, minute) : getString(R.string.office_zakroetsya_na_obed_v_techenii_chasa);
                    color = getResources().getColor(R.color.orange);
                    break;
                }
                case 2: {
                    this.ivStatus.setImageResource(R.drawable.maps_ic_15_min);
                    status = minute != null ? getString(R.string.office_zakroetsya_x, minute) : getString(R.string.office_zakroetsya_v_techenii_chasa);
                    color = getResources().getColor(R.color.orange);
                    break;
                }
                case 3: {
                    this.ivStatus.setImageResource(R.drawable.maps_ic_dont_work);
                    status = getString(R.string.office_zakryt_na_obed);
                    color = getResources().getColor(R.color.red);
                    break;
                }
                case 4: {
                    this.ivStatus.setImageResource(R.drawable.maps_ic_dont_work);
                    status = getString(R.string.office_zakryt_nerab_vremya);
                    color = getResources().getColor(R.color.red);
                    break;
                }
                case 5: {
                    this.ivStatus.setImageResource(R.drawable.maps_ic_dont_work);
                    status = getString(R.string.office_zakryt_vyhod_den);
                    color = getResources().getColor(R.color.red);
                    break;
                }
                case 6: {
                    this.ivStatus.setImageResource(R.drawable.maps_ic_dont_work);
                    status = getString(R.string.office_zakryt_po_teh_prichinam);
                    color = getResources().getColor(R.color.red);
                    break;
                }
                default: {
                    status = "";
                    color = 0;
                    break;
                }
            }

            // With limited function the status text gets the note appended in red. If status is 5
            // characters and the note 3, the status colour covers [0, 5) and red covers [5, 8).
            if (isLimitedFunction) {
                String limitedString = getString(R.string.limited_function);
                SpannableString limitedText = new SpannableString(status + limitedString);
                limitedText.setSpan(new ForegroundColorSpan(color), 0, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                limitedText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), status.length(), status.length() + limitedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                limitedFunction = limitedText;

                tvStatus.setText(limitedFunction);
            } else {
                tvStatus.setText(status);
                tvStatus.setTextColor(color);
            }

            // Any exception from the switch or the formatting skips this line, leaving the block
            // invisible, but checkStatusUpdateTime still runs below.
            this.llStatusBlock.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }

        checkStatusUpdateTime();
    }

    /**
     * Formats a rate for display through AmountUtils using the activity context.
     */
    public String cleanNumber4zeros(Double value) {
        return AmountUtils.format(getActivity(), value);
    }

    /**
     * workTime may hold a JSON array or a single object, and the object form is wrapped in a
     * one-element array so WorkTimeFormater always gets an array. The work-time progress is hidden
     * even when workTime is empty.
     */
    private void setWorkTime(GeoPoint geoPoint) {
        if (geoPoint == null) return;
        if (!TextUtils.isEmpty(geoPoint.workTime)) {
            WorkTime[] workArray;
            if (geoPoint.workTime.indexOf("[") == 0) {
                workArray = getGson().fromJson(geoPoint.workTime, WorkTime[].class);
            } else {
                WorkTime workTime = getGson().fromJson(geoPoint.workTime, WorkTime.class);
                workArray = new WorkTime[]{workTime};
            }
            WorkTimeFormater formater = new WorkTimeFormater(getActivity(), workArray, geoPoint);
            formater.format();

            Integer timeshift = geoPoint.timeShiftInHour;
            if (timeshift != null) {
                timeshift.intValue();
            }

            // ===================
            // Casier
            // ===================
            tvCasierWorkDay.setText("");
            tvCasierWorkTime.setText("");
            tvCasierLunchTime.setText("");

            // Each schedule line has the form day/time or day/time/lunch, for example
            // "Mon-Fri/9:00-18:00/13:00-14:00". Lines are split on newlines and fields on "/".
            String[] cashierSchedule = geoPoint.cashierSchedule != null ? geoPoint.cashierSchedule.split("\n") : new String[0];
            for (String cashier : cashierSchedule) {
                if (cashier == null || cashier.isEmpty()) continue;

                // Lines with fewer than two fields are skipped, and lines with four or more match
                // no branch and add nothing.
                String[] day = cashier.split("/");
                if (day.length <= 0 || day.length == 1) {
                    continue;
                }

                // Each accepted line adds a newline to all three columns, so day, time and lunch
                // stay on matching rows. Two-field lines leave the lunch row blank.
                if (day.length == 2) {
                    tvCasierWorkDay.append(day[0]); //day
                    tvCasierWorkDay.append("\n");

                    // Only a schedule of exactly one line whose time equals the holiday string,
                    // ignoring case, turns on limited function, shows the not-working text in red
                    // and hides the cashier responsibilities.
                    if (cashierSchedule.length == 1 && day[1].equalsIgnoreCase(getString(R.string.holiday))) {
                        isLimitedFunction = true;
                        tvCasierWorkTime.append(getString(R.string.not_working)); // workTime
                        tvCasierWorkTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
                        tvCasierResponsibilities.setVisibility(View.GONE);
                        tvCasierResponsibilitiesTitle.setVisibility(View.GONE);
                    } else {
                        tvCasierWorkTime.append(day[1]); // workTime
                    }

                    tvCasierWorkTime.append("\n");
                    tvCasierLunchTime.append("\n");

                } else if (day.length == 3) {
                    tvCasierWorkDay.append(day[0]); //day
                    tvCasierWorkDay.append("\n");

                    tvCasierWorkTime.append(day[1]); // workTime
                    tvCasierWorkTime.append("\n");

                    // Lunch entries get a fixed text prefix before the lunch time.
                    tvCasierLunchTime.append("Обед:"); // lunch
                    tvCasierLunchTime.append(day[2]);
                    tvCasierLunchTime.append("\n");
                }
            }

            // ===================
            // Clerk
            // ===================
            tvClerkLunchTime.setText("");
            tvClerkWorkTime.setText("");
            tvClerkWorkDay.setText("");

            // The clerk schedule uses the same line format and the same rules as the cashier block
            // above, writing to the clerk views.
            String[] clerkSchedule = geoPoint.clerkSchedule != null ? geoPoint.clerkSchedule.split("\n") : new String[0];
            for (String clerk : clerkSchedule) {
                if (clerk == null || clerk.isEmpty()) continue;

                String[] day = clerk.split("/");
                if (day.length <= 0 || day.length == 1) {
                    continue;
                }

                if (day.length == 2) {
                    tvClerkWorkDay.append(day[0]); //day
                    tvClerkWorkDay.append("\n");

                    // As for the cashier, only a single holiday line marks limited function and
                    // hides the clerk responsibilities.
                    if (clerkSchedule.length == 1 && day[1].equalsIgnoreCase(getString(R.string.holiday))) {
                        isLimitedFunction = true;
                        tvClerkWorkTime.append(getString(R.string.not_working)); // workTime
                        tvClerkWorkTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
                        tvClerkResponsibilities.setVisibility(View.GONE);
                        tvClerkResponsibilitiesTitle.setVisibility(View.GONE);
                    } else {
                        tvClerkWorkTime.append(day[1]); // workTime
                    }

                    tvClerkWorkTime.append("\n");
                    tvClerkLunchTime.append("\n");

                } else if (day.length == 3) {
                    tvClerkWorkDay.append(day[0]); //day
                    tvClerkWorkDay.append("\n");

                    tvClerkWorkTime.append(day[1]); // workTime
                    tvClerkWorkTime.append("\n");

                    tvClerkLunchTime.append("Обед:"); // lunch
                    tvClerkLunchTime.append(day[2]);
                    tvClerkLunchTime.append("\n");
                }
            }
        }

        pbWorkTimeProgressBar.setVisibility(View.GONE);
    }


    /**
     * Click handler that passes the office id, the image names and the office label, or an empty
     * name when there is no label, to the delegate's activity-based onShowImages.
     */
    private class ShowImagesOnClickListener implements View.OnClickListener {

        private final String[] images;

        public ShowImagesOnClickListener(String[] images) {
            this.images = images;
        }

        @Override
        public void onClick(View v) {
            String companyName = params.geoPoint != null && !TextUtils.isEmpty(params.geoPoint.label) ? params.geoPoint.label : "";
            delegate.onShowImages(getActivity(), getOfficeId(), images, companyName);
        }
    }

    /**
     * officeImages holds a JSON array of file names. The strip is rebuilt only when the count
     * differs from lastImagesLoadCount, so repeated fills with the same number of photos keep the
     * existing views.
     */
    public void loadPhotos(GeoPoint geoPoint) {
        this.pbProgressOfficeImages.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(geoPoint.officeImages)) {
            String[] images = getGson().fromJson(geoPoint.officeImages, String[].class);

            if (images != null && images.length > 0) {
                if (lastImagesLoadCount != images.length) {
                    lastImagesLoadCount = images.length;
                    llOfficePhotosList.removeAllViews();

                    // idx starts at -1 and is incremented before use, so the first photo's click
                    // passes index 0.
                    int idx = -1;
                    for (String image : images) {
                        ++idx;

                        View officeImage = View.inflate(getActivity(), R.layout.raltenor_maps_list_office_image, null);
                        setImage(officeImage, geoPoint, image);

                        final int finalIdx = idx;
                        officeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isAdded()) return;
                                // Photo clicks do nothing unless the delegate is the container's
                                // custom behaviour, which receives the office id, the tapped
                                // index, all names and the company name.
                                if (delegate instanceof GeoPointsContainerFragment.CustomOfficeDetailsFragmentBehavior) {
                                    ((GeoPointsContainerFragment.CustomOfficeDetailsFragmentBehavior)delegate)
                                                                        .onShowImages(getOfficeId(), finalIdx, images, geoPoint.companyName);
                                }
                            }
                        });

                        llOfficePhotosList.addView(officeImage);
                    }
                }
                // The section is shown even when the strip was not rebuilt, because its views are
                // still in place.
                llOfficeImages.setVisibility(View.VISIBLE);
                delimiterImages.setVisibility(View.VISIBLE);
            } else {
                llOfficeImages.setVisibility(View.GONE);
                delimiterImages.setVisibility(View.GONE);
            }
        } else {
            llOfficeImages.setVisibility(View.GONE);
            delimiterImages.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list hides the services section. Otherwise items are sorted by groupId into
     * two lists of dash-prefixed names separated by blank lines; items with a null group are
     * dropped.
     */
    private void showServiceItems(ServiceLinkJoinServiceItem[] serviceItems) {
        if (serviceItems != null && serviceItems.length > 0) {

            StringBuilder businessBuf = new StringBuilder();
            StringBuilder individualBuf = new StringBuilder();

            for (ServiceLinkJoinServiceItem item : serviceItems) {
                String group = item.groupId;

                if (group != null) {
                    // Group "2" goes to the text shown under the clerk, and group "1" below goes
                    // to the text shown under the cashier.
                    if (group.equalsIgnoreCase("2")) {
                        individualBuf.append("-");
                        individualBuf.append(item.name);
                        individualBuf.append("\n\n");
                    }

                    if (item.groupId.equalsIgnoreCase("1")) {
                        businessBuf.append("-");
                        businessBuf.append(item.name);
                        businessBuf.append("\n\n");
                    }
                }
            }

            // The texts are replaced rather than appended, so calling this again does not
            // duplicate entries.
            tvCasierResponsibilities.setText(businessBuf.toString());
            tvClerkResponsibilities.setText(individualBuf.toString());
        } else {
            delimiterPerechenUslug.setVisibility(View.GONE);
            llPerechenUslug.setVisibility(View.GONE);
            llPerechenUslug.setVisibility(View.GONE);
        }
        llProgressPerechenUslug.setVisibility(View.GONE);
    }

    /**
     * Passing null restores the no-op default, so delegate is never null.
     */
    public void setDelegate(OfficeDetailsFragmentDelegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new OfficeDetailsFragmentBehavior();
        }
    }

    /**
     * Callbacks through which the host handles route, image gallery and map actions.
     */
    public static interface OfficeDetailsFragmentDelegate {
        void onShowRoute(Context context, GeoPoint geoPoint, String title);

        void onShowImages(Activity activity, long officeId, String[] images, String companyName);

        void onShowMap(NavigationFragment fragment, GeoPoint geoPoint);
    }

    /**
     * Default delegate whose methods all do nothing. The extra index-based onShowImages is outside
     * the interface and is only reached through the container's subclass check in loadPhotos.
     */
    public static class OfficeDetailsFragmentBehavior implements OfficeDetailsFragmentDelegate {
        @Override
        public void onShowRoute(Context context, GeoPoint geoPoint, String title) {
        }

        @Override
        public void onShowImages(Activity activity, long officeId, String[] images, String companyName) {
        }

        public void onShowImages(long officeId, int idx, String[] images, String companyName) {

        }

        @Override
        public void onShowMap(NavigationFragment fragment, GeoPoint geoPoint) {
        }
    }

    /**
     * Glide listener that hides the image's spinner when the load finishes, whether it succeeds or
     * fails.
     */
    private class GoneViewListener implements RequestListener<Drawable> {

        private final ProgressBar ivProgress;

        /**
         * Skipped once the fragment is detached, because the spinner's view may no longer be on
         * screen.
         */
        private void goneIvProgress() {
            if (!isAdded()) return;
            if (ivProgress != null) {
                ivProgress.setVisibility(View.GONE);
            }
        }

        private GoneViewListener(ProgressBar ivProgress) {
            this.ivProgress = ivProgress;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            goneIvProgress();
            // Returning false lets Glide carry on with its normal handling of the target after the
            // spinner is hidden.
            return false;
        }

        @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                DataSource dataSource, boolean isFirstResource) {
            goneIvProgress();
            return false;
        }
    }
}
