/*
 * Shows a list of geo points in a RecyclerView, loading cursors through the presenter with a
 * loader strategy built from the filter, a single geo point, ATM and office id arrays, and the
 * current options. The strategy is rebuilt whenever one of those inputs changes or the saved ATM
 * and office status update times stop being actual, since those times switch some options off.
 * While the fragment is resumed, broadcasts for location, status and filter changes lead to a
 * reload, delayed by UPDATE_DELAY so that a burst of them runs one load. Each load result replaces
 * the adapter cursor, toggles the empty text and restores the saved scroll position. The loading
 * flag keeps a second load from starting while one runs.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.BaseLocationFragment;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.GeoPointStatusUpdateService;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.dialogs.DialogUtils;
import ru.raltenor.maps.ux.geopoints.FilterContentFragment;
import ru.raltenor.utils.format.DateUtils;
import ru.raltenor.utils.prefs.GeoPointPrefs;

/**
 * Each item click is passed to the delegate, which defaults to a GeoPointsListFragmentBehavior
 * that does nothing.
 */
public class GeoPointsListFragment extends BaseLocationFragment<GeoPointsListPresenter> implements GeoPointsListView, FilterContentFragment {

    private static final String TAG = GeoPointsListFragment.class.getSimpleName();

    /**
     * These keys are used both for the creation arguments and for the saved instance state, so
     * onCreate can read either bundle with the same code.
     */
    private static final String EXTRA_ATM_IDS = TAG + "::extra_atm_ids";
    private static final String EXTRA_OFFICE_IDS = TAG + "::extra_office_ids";
    private static final String EXTRA_GEO_POINT_ROW = TAG + "::extra_geo_point_row";
    private static final String EXTRA_FILTER = TAG + "::extra_filter";
    private static final String EXTRA_ITEM_POSITION = TAG + "::extra_item_position";

    /**
     * This is the delay that postUpdate waits before reloading, so several update requests inside
     * this window lead to a single load.
     */
    private static final int UPDATE_DELAY = 200; //200 ms
    private RecyclerView recyclerView;
    private TextView tvNothingToShow;
    private GeoPointsAdapter adapter;

    private BaseBroadcastReceiver receiver;

    private long[] atmIds;
    private long[] officeIds;
    private GeoPoint geoPointRow;
    private String filter;

    /**
     * The volatile fields make a write from one thread visible to reads on another thread. They
     * are written from broadcasts, the async options callback and UI-thread runnables.
     */
    private volatile GeoPointPrefs.GeoPointOptions geoPointOptions;
    private volatile boolean isActualAtmStatus;
    private volatile boolean isActualOfficeStatus;
    /**
     * This is true while the stale-status dialog counts as shown, so the dialog is not raised
     * again until both statuses become actual or new options arrive.
     */
    private boolean isStatusMessageShowing;
    /**
     * This stays false until the first status-update-finish broadcast, so no stale-status dialog
     * appears before a status check has completed.
     */
    private boolean allowShowStatusMessage;
    /**
     * It starts at -1 so that the first load, even an empty one, differs from it and forces a
     * status check.
     */
    private int lastLoadedItemCount;
    /**
     * This is the first visible row from the saved state, applied after the next non-empty load
     * and then reset to 0.
     */
    private int savedFirstItemPosition;
    private ExecutorService threadExecutor;
    private Handler handler;
    private GeoPointStatusUpdateService updateStatusService;
    private GeoPointOrderUpdateService geoPointOrderUpdateService;

    private boolean loading;

    private GeoPointsListFragmentDelegate delegate;

    private MapLoaderStrategy strategy;
    private MapLoaderStrategy.StrategyFactory strategyFactory;

    /**
     * The pending diff task, if any, is cancelled with interruption whenever a new load result
     * arrives.
     */
    private Future diffFuture;
    /**
     * The delayed reload runs only while the fragment is still attached, because the post can fire
     * after the fragment has been removed.
     */
    private Runnable postUpdate = () -> {
        if (isAdded()) {
            reloadAtmAndOffice();
        }
    };

    public GeoPointsListFragment() {
        // The global Options flags switch individual option fields off before any saved options
        // are loaded. A later call to setGeoPointOptions or the options callback in onResume can
        // replace the whole object.
        geoPointOptions = new GeoPointPrefs.GeoPointOptions();
        if (RaltenorMaps.Options.cashOutDisabled) {
            geoPointOptions.useAltitude = false;
        }
        if (RaltenorMaps.Options.officesDisabled) {
            geoPointOptions.useLocation = false;
        }
        if (RaltenorMaps.Options.terminalsDisabled) {
            geoPointOptions.useGps = false;
        }
        if (RaltenorMaps.Options.cashInDisabled) {
            geoPointOptions.useSensors = false;
        }

        isActualAtmStatus = false;
        isActualOfficeStatus = false;
        isStatusMessageShowing = false;
        allowShowStatusMessage = false;
        lastLoadedItemCount = -1;
        savedFirstItemPosition = 0;
        // Two worker threads are available for background work such as a DiffLoader run.
        threadExecutor = Executors.newFixedThreadPool(2);
        // Results are posted through this handler so that adapter changes happen on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        updateStatusService = new GeoPointStatusUpdateService();
        geoPointOrderUpdateService = new GeoPointOrderUpdateService();
        loading = false;
        delegate = new GeoPointsListFragmentBehavior();
    }

    /**
     * The receiver is created once and kept, so each call to onResume registers the same instance
     * again. It is unregistered and the status watch is stopped in onPause, which keeps
     * registration limited to the resumed state.
     */
    private void bindBroadcastReceiver() {
        if (receiver == null) {
            receiver = new BaseBroadcastReceiver() {
                @Override
                public void onReceiveHelper(Context context, Intent intent) {
                    // When the status update finishes, the status dialog is allowed and every row
                    // is rebound so that status flags redraw.
                    if ("action_update_status_finish".equals(intent.getAction())) {
                        allowShowStatusMessage = true;
                        adapter.notifyDataSetChanged();
                    }
                    // Any intent that carries a filter replaces the current one and rebuilds the
                    // strategy before the reload below uses it.
                    if (intent.hasExtra("extra_filter")) {
                        filter = intent.getStringExtra("extra_filter");
                        updateStrategy();
                    }
                    // Every received action with options present schedules a delayed reload. A
                    // location update also rebinds rows right away so that distances refresh
                    // without waiting for the reload.
                    if (geoPointOptions != null) {
                        postUpdate();

                        if ("ru.raltenor.action_update_location".equals(intent.getAction())) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public String toString() {
                    return getClass().getName();
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ru.raltenor.action_update_location");
        intentFilter.addAction("action_update_status_finish");
        intentFilter.addAction("action_update_filter");
        BaseBroadcastReceiver.registerReceiver(getActivity(), receiver, intentFilter);
        updateStatusService.startWatch(getActivity());
    }

    /**
     * Null arguments and empty id arrays are left out of the bundle, so onCreate later finds no
     * key and the field stays null. For example, an ATM id array of length 0 is read back as null
     * rather than as an empty array.
     */
    protected static Bundle buildArgs(String filter, GeoPoint geoPointRow, long[] atmIds, long[] officeIds) {
        Bundle args = new Bundle();
        if (filter != null) {
            args.putString(EXTRA_FILTER, filter);
        }
        if (atmIds != null && atmIds.length > 0) {
            args.putLongArray(EXTRA_ATM_IDS, atmIds);
        }
        if (officeIds != null && officeIds.length > 0) {
            args.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }
        if (geoPointRow != null) {
            args.putSerializable(EXTRA_GEO_POINT_ROW, geoPointRow);
        }

        return args;
    }

    /**
     * The cursor must be non-null. moveToFirst also moves the cursor to its first row. A saved
     * position of 0 or NO_POSITION (-1) never scrolls, because only values above 0 are applied.
     */
    private void changeEmptyOrScroll(Cursor newCursor) {
        if(adapter != null) {
            if (newCursor.moveToFirst() && newCursor.getCount() > 0) {
                hideNothingToShowInfo();
                if (savedFirstItemPosition > 0) {
                    recyclerView.scrollToPosition(savedFirstItemPosition);
                    savedFirstItemPosition = 0;
                }
            } else {
                showNothingToShowInfo(R.string.bankomaty_ili_ofisy_ne_naydeny);
            }

            // A change in row count forces a status check. For example, with the initial -1 and a
            // first load of 12 rows, the two differ, so the check is forced and the count becomes
            // 12.
            boolean needShowMessage = lastLoadedItemCount != newCursor.getCount();
            checkActualGeoPointStatus(needShowMessage);
            lastLoadedItemCount = newCursor.getCount();
        }
    }

    /**
     * The status freshness is recomputed from the saved update times and compared with the cached
     * flags. When it has changed, or when the call is forced, the flags are pushed to the adapter,
     * only the visible rows are rebound, and the strategy is rebuilt. Otherwise the code only
     * checks whether the dialog should be shown.
     */
    private void checkActualGeoPointStatus(boolean force) {
        if (isAdded()) {
            boolean isActualAtm = isActualAtmStatus();
            boolean isActualOffice = isActualOfficeStatus();

            boolean isChanged = force || isActualAtm != isActualAtmStatus || isActualOffice != isActualOfficeStatus;
            if (isChanged && getActivity() != null && isAdded()) {
                isActualAtmStatus = isActualAtm;
                isActualOfficeStatus = isActualOffice;
                adapter.setIsActualAtmStatus(isActualAtmStatus);
                adapter.setIsActualOfficeStatus(isActualOfficeStatus);
                // The visible range is taken from the first and last attached children. For
                // example, adapter positions 3 and 9 give a range change of 7 items starting at 3.
                int firstPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                int lastPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
                adapter.notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1);

                // Showing the dialog and rebuilding the strategy are posted to the UI thread
                // because this method is also reached from setGeoPointOptions through
                // runOnUiThread and from load callbacks.
                getActivity().runOnUiThread(() -> {
                    showStatusMessage();
                    updateStrategy();
                });

                // A forced check also schedules a reload so that the list matches the rebuilt
                // strategy.
                if (force) {
                    postUpdate();
                }
            } else {
                getActivity().runOnUiThread(() -> showStatusMessage());
            }
        }
    }

    @Override
    public GeoPointsListPresenter createPresenter() {
        return new GeoPointsListPresenter(new GeoPointsListDataService(this), this);
    }

    private void hideNothingToShowInfo() {
        tvNothingToShow.setVisibility(View.GONE);
    }

    /**
     * The result reads the saved ATM status update time synchronously and lets DateUtils decide
     * whether that time still counts as actual.
     */
    private boolean isActualAtmStatus() {
        long atmUpdateTime = GeoPointPreferences.getAtmUpdateTimeSync(getActivity());
        return DateUtils.isActual(atmUpdateTime);
    }

    private boolean isActualOfficeStatus() {
        long officeUpdateTime = GeoPointPreferences.getOfficeUpdateTimeSync(getActivity());
        return DateUtils.isActual(officeUpdateTime);
    }

    public static GeoPointsListFragment newInstance() {
        return GeoPointsListFragment.newInstance(null, null, null, null);
    }

    /**
     * Boxed ids are copied into primitive arrays, back to front, for the bundle. Every element
     * must be non-null, because unboxing a null throws. Empty arrays end up omitted by buildArgs.
     */
    public static GeoPointsListFragment newInstance(Long[] atmIds, Long[] officeIds) {
        long[] atmResult = null;
        if (atmIds != null) {
            atmResult = new long[atmIds.length];
            for (int i = atmIds.length; i > 0; i--) {
                atmResult[i - 1] = atmIds[i - 1];
            }
        }
        long[] officeResult = null;
        if (officeIds != null) {
            officeResult = new long[officeIds.length];
            for (int i = officeIds.length; i > 0; i--) {
                officeResult[i - 1] = officeIds[i - 1];
            }
        }

        return GeoPointsListFragment.newInstance(null, null, atmResult, officeResult);
    }

    public static GeoPointsListFragment newInstance(String filter, GeoPoint geoPointRow, long[] atmIds, long[] officeIds) {
        GeoPointsListFragment fragment = new GeoPointsListFragment();
        fragment.setArguments(buildArgs(filter, geoPointRow, atmIds, officeIds));
        return fragment;
    }

    /**
     * Removing the pending callback before posting again keeps at most one reload queued and
     * restarts its delay. Nothing is scheduled while the fragment has no view.
     */
    private void postUpdate() {
        if (getView() != null) {
            getView().removeCallbacks(postUpdate);
            getView().postDelayed(postUpdate, UPDATE_DELAY);
        }
    }

    /**
     * A request made while a load is running is dropped, not queued. A later broadcast or refresh
     * has to trigger the next load.
     */
    private void reloadAtmAndOffice() {
        if (!isLoading() && getActivity() != null && isAdded()) {
            getPresenter().loadList(strategy);
        }
    }

    /**
     * This only acts while the RecyclerView has an adapter. Setting the adapter to null and back
     * makes the RecyclerView drop its laid-out rows and bind again from the adapter, and the empty
     * text is shown above them.
     */
    private void showNothingToShowInfo(@StringRes int res) {
        RecyclerView.Adapter<?> dataAdapter = recyclerView.getAdapter();
        if (dataAdapter != null) {
            tvNothingToShow.setText(res);
            recyclerView.setAdapter(null);
            tvNothingToShow.setVisibility(View.VISIBLE);
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * The dialog applies only when it is allowed and either the useCompass or the useBackground
     * option is on. It is raised once while either status is stale, and the once-only guard is
     * re-armed only after both statuses are actual again.
     */
    private void showStatusMessage() {
        if (allowShowStatusMessage && geoPointOptions != null && (geoPointOptions.useCompass || geoPointOptions.useBackground)) {
            boolean isActualAtm = isActualAtmStatus();
            boolean isActualOffice = isActualOfficeStatus();
            if ((!isActualAtm || !isActualOffice) && !isStatusMessageShowing) {
                isStatusMessageShowing = true;
                DialogUtils.show(getActivity(), getString(R.string.actualnya_informacia_po_statusam_atm_i_oficam_ontsytstvyet));
            } else if (isActualOffice && isActualAtm) {
                isStatusMessageShowing = false;
            }
        }
    }

    private void unbindBroadcastReceiver() {
        if (receiver != null) {
            BaseBroadcastReceiver.unregisterReceiver(getActivity(), receiver);
        }
        updateStatusService.stopWatch(getActivity());
    }

    /**
     * A copy of the options is adjusted so that the stored options keep the user's choice.
     * useBackground stays on only while office status is actual, and useCompass stays on only
     * while ATM status is actual. A factory, when one is set, takes precedence over the static
     * resolver.
     */
    private void updateStrategy() {
        GeoPointPrefs.GeoPointOptions options = null;
        if (geoPointOptions != null) {
            options = new GeoPointPrefs.GeoPointOptions(geoPointOptions);
            options.useBackground = options.useBackground && isActualOfficeStatus();
            options.useCompass = options.useCompass && isActualAtmStatus();
        }
        if (strategyFactory != null) {
            strategy = strategyFactory.buildStrategy(filter, geoPointRow, atmIds, officeIds, options);
        } else {
            strategy = MapLoaderStrategy.resolveMapStrategy(filter, geoPointRow, atmIds, officeIds, options);
        }
    }

    @Override
    public GeoPointPrefs.GeoPointOptions getGeoPointOptions() {
        return geoPointOptions;
    }

    @Override
    public MapLoaderStrategy getMapLoaderStrategy() {
        return strategy;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * The title is set here from the activity, so getActivity() must not be null during onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.ofisy_i_bankomaty);

        // On first creation the arguments bundle stands in for saved state. The saved item
        // position exists only in real saved state, because buildArgs never writes it.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_FILTER)) {
                filter = savedInstanceState.getString(EXTRA_FILTER);
            }
            if (savedInstanceState.containsKey(EXTRA_ATM_IDS)) {
                atmIds = savedInstanceState.getLongArray(EXTRA_ATM_IDS);
            }
            if (savedInstanceState.containsKey(EXTRA_OFFICE_IDS)) {
                officeIds = savedInstanceState.getLongArray(EXTRA_OFFICE_IDS);
            }
            if (savedInstanceState.containsKey(EXTRA_GEO_POINT_ROW)) {
                geoPointRow = (GeoPoint) savedInstanceState.getSerializable(EXTRA_GEO_POINT_ROW);
            }
            if (savedInstanceState.containsKey(EXTRA_ITEM_POSITION)) {
                savedFirstItemPosition = savedInstanceState.getInt(EXTRA_ITEM_POSITION);
            }
        }

        // The strategy must exist before location updates or the first reload ask the presenter to
        // load with it.
        updateStrategy();

        setHasListenLocation(true);
        getPresenter().startUpdateLocation();
        setEnableRefresh(true);
    }

    @Override
    protected View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.raltenor_maps_fragment_geopoints_list, container, false);
        this.recyclerView = view.findViewById(R.id.lv_geopointsList);
        tvNothingToShow = view.findViewById(R.id.tvEmpty);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Any diff still in progress for an older result is cancelled first. A null, missing or empty
     * cursor clears the adapter and shows the empty state. A non-empty cursor replaces the
     * adapter's cursor only while the fragment is attached.
     */
    @Override
    public void onGeoPointsLoadFinish(GeoPointUIResponse response) {
        if (diffFuture != null) {
            diffFuture.cancel(true);
        }

        if (response == null || response.geoPointCursor == null || response.geoPointCursor.getCount() <= 0) {
            adapter.changeCursor(null);
            showEmpty();
            showNothingToShowInfo(R.string.bankomaty_ili_ofisy_ne_naydeny);
            onStopProgress(GeoPointsListView.ProgressType.FIRST);
        } else if (isAdded()) {
            adapter.changeCursor(response.geoPointCursor);
            changeEmptyOrScroll(response.geoPointCursor);
            adapter.notifyDataSetChanged();
            onStopProgress(GeoPointsListView.ProgressType.FIRST);
        }
    }

    /**
     * The location is saved even when the fragment is detached, but the order update service is
     * started only while the fragment is attached.
     */
    @Override
    public void onLocationChanged(Location location) {
        GeoPointPreferences.saveLocation(getContext(), location);
        if (isAdded()) {
            GeoPointOrderUpdateService.startUpdateLocation(getActivity(), location);
        }
    }

    @Override
    public void onPause() {
        unbindBroadcastReceiver();
        super.onPause();
    }

    /**
     * A pull-to-refresh uses reloadList instead of loadList, and the RELOAD progress type later
     * stops the refresh indicator.
     */
    @Override
    public void onRefreshStarted() {
        if (getActivity() != null && isAdded()) {
            getPresenter().reloadList(strategy);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindBroadcastReceiver();

        // The callback parameter shadows the field, so this.geoPointOptions refers to the field.
        // Loaded options that differ from the current ones replace them, rebuild the strategy and
        // schedule a reload. The current options are passed as the third argument.
        GeoPointPrefs.loadOptionsAsync(getActivity(), geoPointOptions -> {
            if (this.geoPointOptions == null || !geoPointOptions.equals(this.geoPointOptions)) {
                this.geoPointOptions = geoPointOptions;
                updateStrategy();
                postUpdate();
            }
        }, geoPointOptions);

        // A reload is scheduled on every resume, whether or not the options changed.
        postUpdate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (filter != null) {
            outState.putString(EXTRA_FILTER, filter);
        }

        if (atmIds != null) {
            outState.putLongArray(EXTRA_ATM_IDS, atmIds);
        }

        if (officeIds != null) {
            outState.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }

        if (geoPointRow != null) {
            outState.putSerializable(EXTRA_GEO_POINT_ROW, geoPointRow);
        }

        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        // The position is stored as a boxed Integer and read back with getInt in onCreate. When no
        // row is visible it is NO_POSITION, which changeEmptyOrScroll ignores.
        outState.putSerializable(EXTRA_ITEM_POSITION, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateStatusService.onStart(getContext());
        geoPointOrderUpdateService.onStart(getContext());
    }

    /**
     * The overload without a type only sets the flag on the calling thread, with no progress UI.
     */
    @Override
    public void onStartProgress() {
        loading = true;
    }

    /**
     * The flag and the progress view are set on the UI thread. Until that runnable runs, isLoading
     * can still return false.
     */
    @Override
    public void onStartProgress(ProgressType type) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = true;
                    showContentProgress();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        updateStatusService.onStop();
        geoPointOrderUpdateService.onStop();
    }

    @Override
    public void onStopProgress() {
        loading = false;
    }

    /**
     * A FIRST load ends by showing content, and a RELOAD ends by stopping the refresh indicator.
     * Any other type only clears the loading flag.
     */
    @Override
    public void onStopProgress(ProgressType type) {
        if (isAdded()) {
            getActivity().runOnUiThread(() -> {
                loading = false;
                switch (type) {
                    case FIRST:
                        showContent();
                        break;
                    case RELOAD:
                        stopRefresh();
                        break;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setRefreshTargetView(recyclerView);
        // The adapter is kept across view recreation. A new view gets the same adapter and its
        // current cursor.
        if (adapter == null) {
            adapter = new GeoPointsAdapter(null);
            adapter.setGeoPointClickListener(itemClickListener);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Passing null restores the no-op behavior, so item clicks never find a null delegate.
     */
    public void setDelegate(@Nullable GeoPointsListFragmentDelegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new GeoPointsListFragmentBehavior();
        }
    }

    @Override
    public void setGeoPointOptions(GeoPointPrefs.GeoPointOptions geoPointOptions) {
        // Only options that differ from the current ones are applied. The dialog guard is reset so
        // that stale statuses can show the dialog again, and a forced status check then rebuilds
        // the strategy and reloads.
        if (this.geoPointOptions == null || !geoPointOptions.equals(this.geoPointOptions)) {
            this.geoPointOptions = geoPointOptions;
            isStatusMessageShowing = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> checkActualGeoPointStatus(true));
            }
        }
    }

    /**
     * The strategy is rebuilt at once, so the next load uses the factory's strategy.
     */
    public void setStrategyFactory(MapLoaderStrategy.StrategyFactory strategyFactory) {
        this.strategyFactory = strategyFactory;
        updateStrategy();
    }

    /**
     * This lambda reads the delegate at click time, so a later setDelegate call takes effect
     * without recreating the listener.
     */
    private GeoPointsAdapter.OnGeoPointClickListener itemClickListener = geoPoint -> delegate.onGeoPointItemClick(geoPoint);

    public static class GeoPointsListFragmentBehavior implements GeoPointsListFragmentDelegate {
        @Override
        public void onGeoPointItemClick(GeoPoint geoPoint) {
        }

        public void showMap() {
        }
    }

    /**
     * The diff between the old and new cursors is computed off the main thread. Rows count as the
     * same item when their _id values match. Contents count as the same when _id, distanceFromMe,
     * alive and officeStatus all match as strings. The new cursor is then applied on the main
     * thread.
     */
    private class DiffLoader implements Runnable {
        private final Cursor cursor;
        private DiffUtil.DiffResult diffResult = null;
        private Cursor oldCursor;

        private DiffLoader(Cursor cursor, Cursor oldCursor) {
            this.cursor = cursor;
            this.oldCursor = oldCursor;
        }

        /**
         * TextUtils.equals treats two null strings as equal, so a value missing in both rows
         * counts as a match.
         */
        private boolean checkEquals(Cursor cursor1, Cursor cursor2, int column) {
            return TextUtils.equals(cursor1.getString(column), cursor2.getString(column));
        }

        private void closeCursor(Cursor cursor) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        @Override
        public void run() {
            try {
                // getColumnIndex returns -1 for a missing column, so every one of these four
                // columns must exist in the new cursor, which is also used to read the old one.
                final int columnIdIndex = cursor.getColumnIndex("_id");
                final int columnDistanceIndex = cursor.getColumnIndex("distanceFromMe");
                final int columnAliveIndex = cursor.getColumnIndex("alive");
                final int columnOfficeStatusIndex = cursor.getColumnIndex("officeStatus");

                diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldCursor.getCount();
                    }

                    @Override
                    public int getNewListSize() {
                        return cursor.getCount();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // When the task has been interrupted, the old cursor is closed, or a move
                        // fails, the pair is reported as the same. This lets the diff finish
                        // quickly instead of failing, and its result is thrown away when the task
                        // was interrupted.
                        if (!Thread.currentThread().isInterrupted() && !oldCursor.isClosed()) {
                            if (oldCursor.moveToPosition(oldItemPosition) && cursor.moveToPosition(newItemPosition)) {
                                boolean areItemsTheSame = checkEquals(oldCursor, cursor, columnIdIndex);
                                return areItemsTheSame;
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        if (!Thread.currentThread().isInterrupted() && !oldCursor.isClosed()) {
                            if (oldCursor.moveToPosition(oldItemPosition) && cursor.moveToPosition(newItemPosition)) {
                                boolean areContentsTheSame = checkEquals(oldCursor, cursor, columnIdIndex)
                                        && checkEquals(oldCursor, cursor, columnDistanceIndex)
                                        && checkEquals(oldCursor, cursor, columnAliveIndex)
                                        && checkEquals(oldCursor, cursor, columnOfficeStatusIndex);
                                return areContentsTheSame;
                            }
                        }
                        return true;
                    }
                });

            } catch (Throwable e) {
                // On failure, an interrupted task closes the new cursor, and otherwise any result
                // is still posted. The exception is rethrown in both cases so that the executor
                // sees it.
                if (Thread.currentThread().isInterrupted()) {
                    closeCursor(cursor);
                } else if (diffResult != null) {
                    handler.post(() -> {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            adapter.changeCursor(cursor);
                            diffResult.dispatchUpdatesTo(adapter);
                            changeEmptyOrScroll(cursor);
                            onStopProgress(GeoPointsListView.ProgressType.FIRST);
                        }
                    });
                }
                throw e;
            }

            // An interrupted task closes the new cursor, which no one else holds. Otherwise the
            // cursor and the diff are applied on the main thread only if the activity is not
            // finishing, and the same empty-or-scroll and progress steps as a direct load follow.
            if (Thread.currentThread().isInterrupted()) {
                closeCursor(cursor);
            } else if (diffResult != null) {
                handler.post(() -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        adapter.changeCursor(cursor);
                        diffResult.dispatchUpdatesTo(adapter);
                        changeEmptyOrScroll(cursor);
                        onStopProgress(GeoPointsListView.ProgressType.FIRST);
                    }
                });
            }
        }
    }

    public interface GeoPointsListFragmentDelegate {
        void onGeoPointItemClick(GeoPoint geoPoint);
    }
}
