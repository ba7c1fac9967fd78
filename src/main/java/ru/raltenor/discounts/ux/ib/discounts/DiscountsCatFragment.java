/*
 * Shows discount categories from the local content provider in a list, and asks a remote service
 * for newer discounts each time the screen opens or is refreshed. onCreateView builds the list and
 * adapter and then starts checkActualDiscountsDb. If that background check finds the local
 * database current, cached rows are loaded at once with loader FIRST. In both cases
 * localInitDiscounts then requests an update tagged TAG_DISCOUNTS_UPDATE. The onRemote* callbacks
 * react by tag, and a finished update reloads the list with loader SECOND. A tapped row is mapped
 * to a DiscountCatItem and passed to the listener given to newInstance.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CheckUpdateResponse;
import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.receiver.BaseBroadcastReceiver;
import ru.raltenor.discounts.service.RemoteRequest;
import ru.raltenor.discounts.service.local.LSBroadcastReceiver;
import ru.raltenor.discounts.service.local.LSProgressHandler;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.ui.widget.SnackbarUtils;
import ru.raltenor.discounts.utils.RaltenorProgressDialog;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsMain;
import ru.raltenor.discounts.utils.SystemUtils;
import ru.raltenor.discounts.utils.TaskExecutor;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.BaseFragmentUtils;
import ru.raltenor.discounts.ux.base.BaseLocationFragment;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.discounts.ux.geopoints.MapUtils;

public class DiscountsCatFragment extends BaseLocationFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids. FIRST is started by checkActualDiscountsDb when the local database is already
     * current. SECOND is started after a remote fetch finishes. Both query the same provider URI.
     */
    private static final int LOADING_DISCOUNTS_CAT_FIRST = 1;
    private static final int LOADING_DISCOUNTS_CAT_SECOND = 2;
    /**
     * Tags matched in the onRemote* callbacks. This class only starts requests with
     * TAG_DISCOUNTS_UPDATE, in localInitDiscounts. Callbacks for the other two tags are still
     * handled below.
     */
    private static final int TAG_DISCOUNTS = 3;
    private static final int TAG_DISCOUNTS_UPDATE = 4;
    private static final int TAG_DISCOUNTS_CHECK_UPDATE = 5;
    private SimpleCursorAdapter adapter;
    private ListView listView;
    private TextView tvNothingToShow;
    /**
     * Exists only while a TAG_DISCOUNTS request runs: created in onRemoteRunning and dismissed and
     * nulled in onRemoteFinished or onRemoteError.
     */
    private RaltenorProgressDialog progressDialog;
    /**
     * Registered in onRemoteRunning for TAG_DISCOUNTS. It is unregistered and nulled on finish, on
     * error or in onPause, so the null check in each place prevents unregistering it twice.
     */
    private BaseBroadcastReceiver localServiceReceiver;
    /**
     * Volatile because the background task in checkMapSupported writes it off the UI thread. Null
     * means the check has not run yet.
     */
    private volatile Boolean isMapSupported = true;
    /**
     * Optional loading overlay. When the layout has it, the start and stop animation overrides
     * toggle it in place of the base class animation.
     */
    private View flLoadingCategories;
    /**
     * Set only through newInstance and cleared in onDestroy. It is not stored in the arguments
     * bundle.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Implemented by the host to receive the category for a tapped row, built from that cursor
     * row.
     */
    public interface OnItemClickListener {
        void onItemClick(DiscountCatItem discountCatItem);
    }

    /**
     * The arguments bundle stays empty. A null listener leaves the field null, and taps are then
     * ignored.
     */
    public static DiscountsCatFragment newInstance(OnItemClickListener onItemClickListener) {
        DiscountsCatFragment result = new DiscountsCatFragment();

        Bundle args = new Bundle();

        if (onItemClickListener != null) {
            result.onItemClickListener = onItemClickListener;
        }

        result.setArguments(args);

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard still open for this window. getView is non-null here because
        // onCreateView has already run.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasListenLocation(true);
        setHasRecreateViewOnConfigurationChange(true);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        // On tablets nothing is inflated here. Only phones get the discounts action menu.
        if (!isTablet()) {

            inflater.inflate(R.menu.ib_menu_action_discounts, menu);
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if ( drawable != null ) {
                    // mutate gives this icon its own state, so the tint does not spread to other
                    // drawables that share the same resource.
                    drawable.mutate();
                    drawable.setColorFilter(getResources().getColor(RaltenorDiscounts.Options.iconColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADING_DISCOUNTS_CAT_FIRST:
            case LOADING_DISCOUNTS_CAT_SECOND:
                // Shows the loading overlay as soon as a loader is created. onLoadFinished or
                // onLoaderReset hides it again.
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // With null projection, selection and sort order, the query returns every column
                // and row of the category table. getView and the click listener map those columns
                // onto DiscountCatItem.
                return new CursorLoader(getActivity(), DiscountsProvider.DiscountCat.URI_CONTENT, null, null, null, null);
            default:
                // Any other id is rejected, because only the two category loaders exist.
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discountscat, container, false);
        setHasOptionsMenu(true);

        flLoadingCategories = view.findViewById(R.id.fl_loadingCategories);

        listView = (ListView) view.findViewById(R.id.lv_discountsCategory);
        // Makes the list the base class refresh target. The onRefreshStarted override below
        // re-requests discounts.
        setRefreshTarget(listView);
        tvNothingToShow = (TextView) view.findViewById(R.id.tv_nothingToShow);
        // The adapter starts without a cursor and only gets one through swapCursor in
        // onLoadFinished.
        adapter = new DiscountCatCursorAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new DiscountCatOnItemClickListener());

        // Starts the background check that decides whether cached categories can be shown before
        // the network update.
        checkActualDiscountsDb();

        // Rebuilds the options menu so that onPostPrepareOptionsMenu sets item visibility for this
        // fragment.
        getActivity().supportInvalidateOptionsMenu();
        // When the app is not initialised, the host is finished but the view is still returned.
        // checkActualDiscountsDb has already returned early under the same condition.
        if (!RaltenorDiscounts.isInitialised)
            finishFragmentActivity();

        return view;
    }

    @Override
    public void onDestroy() {
        // After this, item clicks reach no listener.
        onItemClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the overlay is hidden. The adapter keeps its current cursor, and the id is checked
        // after that.
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (loader.getId()) {
            case LOADING_DISCOUNTS_CAT_FIRST:
            case LOADING_DISCOUNTS_CAT_SECOND:
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    private boolean isMapSupported(Context context) {
        // True when the GL version from SystemUtils is 2 or higher. For example, 1 gives false and
        // 3 gives true.
        return SystemUtils.getGLVersionFromPackageManager(context) >= 2;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter controller comes from whichever of the two known host activities is attached.
        // Any other host leaves it null, and only super handles the item.
        FilterEditTextController filterController = null;
        if (getActivity() instanceof DiscountsCatDashboardActivity) {
            filterController = ((DiscountsCatDashboardActivity) getActivity()).getFilterController();
        } else if (getActivity() instanceof DiscountsCatMenuActivity) {
            filterController = ((DiscountsCatMenuActivity) getActivity()).getFilterController();
        }

        // Settings opens card selection only when card filtering is on. The method does not return
        // here, so the same item still goes to the shared handler and then to super.
        if (item != null && item.getItemId() == R.id.menu_settings && RaltenorDiscounts.Options.cardFilterEnabled) {
            DiscountsSelectCardsDashboardActivity.start(getContext());
        }

        // Shared static handler. It returns true when it consumed the item, and that ends handling
        // here.
        if (filterController != null && DiscountsCatDashboardActivity
                .onOptionsItemSelected((BaseFragmentActivity) getActivity(), filterController, item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops progress broadcasts while paused. Nulling the field lets the remote callbacks skip
        // their own unregister.
        if (localServiceReceiver != null) {
            BaseBroadcastReceiver.unregisterReceiver(getActivity(), localServiceReceiver);
            localServiceReceiver = null;
        }
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);

        // Phone-only visibility. List is hidden because this screen is the list. Map shows only
        // when maps are supported and the location helper reports Google services available.
        // Search is always shown.
        if (!isTablet()) {
            MenuItem item = menu.findItem(R.id.menu_list);
            if (item != null) {
                item.setVisible(false);
            }

            item = menu.findItem(R.id.menu_map);
            if (item != null) {
                item.setVisible(MapUtils.isSupportMap(getActivity()) && getLocationHelper() != null &&
                        getLocationHelper().isGoogleServiceAvailable());
            }

            item = menu.findItem(R.id.menu_search);
            if (item != null) {
                item.setVisible(true);
            }

        }

        // Applied on phones and tablets alike, and it matches the cardFilterEnabled check in
        // onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.menu_settings);
        if (item != null) {
            item.setVisible(RaltenorDiscounts.Options.cardFilterEnabled);
        }

        // The result is ignored. The call only matters when it starts the async map check, which
        // invalidates the menu again when it is done.
        checkMapSupported();
    }

    @Override
    protected void onRefreshStarted() {
        super.onRefreshStarted();
        // A refresh sends the update request again with the stored update time.
        localInitDiscounts();
    }

    @Override
    public void onRemoteError(int tag, Bundle extras) {
        // The progress bar animation is stopped for every tag, before the tag is validated.
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        switch (tag) {
            case TAG_DISCOUNTS_UPDATE:
            case TAG_DISCOUNTS_CHECK_UPDATE:
                // Calling super skips the overlay override and stops the base class animation
                // directly.
                super.stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                Snackbar snackbar = SnackbarUtils.make(getActivity().findViewById(android.R.id.content), getString(R.string.ne_udalos_obnovit_skidki), Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(getResources().getColor(R.color.white));
                snackbar.show();
                // Shows the placeholder, keeping whatever text it last had, so a failed update
                // leaves no blank screen.
                if (tvNothingToShow != null) {
                    tvNothingToShow.setVisibility(View.VISIBLE);
                }
                break;
            case TAG_DISCOUNTS:
                // Same cleanup as the TAG_DISCOUNTS case in onRemoteFinished, except that no
                // loader is started.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (localServiceReceiver != null) {
                    BaseBroadcastReceiver.unregisterReceiver(getActivity(), localServiceReceiver);
                    localServiceReceiver = null;
                }

                if (tvNothingToShow != null) {
                    tvNothingToShow.setVisibility(View.VISIBLE);
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }

    }

    @Override
    public void onRemoteFinished(int tag, Bundle extras) {
        switch (tag) {
            case TAG_DISCOUNTS_UPDATE:
                Snackbar snackbar = SnackbarUtils.make(getActivity().findViewById(android.R.id.content), getString(R.string.skidki_obnovleni), Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(getResources().getColor(R.color.white));
                snackbar.show();
                super.stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // restartLoader, not initLoader, so loader SECOND queries again even when it
                // already holds a cursor. The fresh cursor arrives in onLoadFinished.
                getLoaderManager().restartLoader(LOADING_DISCOUNTS_CAT_SECOND, Bundle.EMPTY, this);
                // Pushes the current card selection to the tablet fragments after the data
                // changed.
                DiscountsTabletFragment.updateSelectedCardsInAllFragments(getActivity());
                break;
            case TAG_DISCOUNTS_CHECK_UPDATE:
                // Reads the result from the "extra_results" extra. Only a response whose
                // checkResult is TRUE leads to a full update through localInitDiscounts; a missing
                // response, null or FALSE just stops the animation.
                CheckUpdateResponse checkUpdateResponse = (CheckUpdateResponse) extras.getSerializable("extra_results");
                if (checkUpdateResponse != null && Boolean.TRUE.equals(checkUpdateResponse.checkResult)) {
                    localInitDiscounts();
                } else {
                    super.stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                }
                break;
            case TAG_DISCOUNTS:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (localServiceReceiver != null) {
                    BaseBroadcastReceiver.unregisterReceiver(getActivity(), localServiceReceiver);
                    localServiceReceiver = null;
                }

                // initLoader reuses loader SECOND if it already exists, so its existing cursor is
                // delivered again and no new query runs.
                getLoaderManager().initLoader(LOADING_DISCOUNTS_CAT_SECOND, Bundle.EMPTY, this);

                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }

    }

    @Override
    public void onRemoteRunning(int tag, Bundle extras) {
        switch (tag) {
            case TAG_DISCOUNTS_UPDATE:
            case TAG_DISCOUNTS_CHECK_UPDATE:
                super.startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // The placeholder stays hidden while the update runs. onRemoteError shows it
                // again.
                tvNothingToShow.setVisibility(View.GONE);
                break;
            case TAG_DISCOUNTS:

                // A modal dialog that cannot be cancelled, themed with DefaultDialog. It stays up
                // until onRemoteFinished or onRemoteError for TAG_DISCOUNTS.
                progressDialog = new RaltenorProgressDialog(new ContextThemeWrapper(getActivity(), R.style.DefaultDialog), R.style.DefaultDialog);
                progressDialog.setMessage(getString(R.string.obnovlenie_skidok));
                progressDialog.setCancelable(false);
                progressDialog.show();
                tvNothingToShow.setVisibility(View.GONE);
                // Each progress message is posted to the UI thread before the dialog text is set.
                // The null checks drop messages that arrive after the dialog is gone or the
                // fragment is detached.
                LSProgressHandler lsProgressHandler = new LSProgressHandler() {

                    @Override
                    public void onProgress(final String message) {
                        if (progressDialog != null && getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.setMessage(message);
                                }
                            });
                    }
                };
                localServiceReceiver = new LSBroadcastReceiver(lsProgressHandler);
                IntentFilter lsFilter = LSBroadcastReceiver.createIntentFilter();
                BaseBroadcastReceiver.registerReceiver(getActivity(), localServiceReceiver, lsFilter);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }

    }

    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType type) {
        // When the overlay exists, the type argument is ignored and only the overlay is toggled.
        if (flLoadingCategories != null)
            flLoadingCategories.setVisibility(View.VISIBLE);
        else
            super.startRefreshAnimation(type);
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType type) {
        if (flLoadingCategories != null)
            flLoadingCategories.setVisibility(View.GONE);
        else
            super.stopRefreshAnimation(type);
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType type, Object error) {
        // When the overlay exists, the error argument is dropped and only the overlay is hidden.
        if (flLoadingCategories != null)
            flLoadingCategories.setVisibility(View.GONE);
        else
            super.stopRefreshAnimationWithError(type, error);
    }

    private class DiscountCatCursorAdapter extends SimpleCursorAdapter {

        private Class<DiscountCatItem> discountCatItemClass = DiscountCatItem.class;

        public DiscountCatCursorAdapter() {
            // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER. With an empty from and to
            // mapping, super.getView only supplies the row view, and getView below does all
            // binding.
            super(getActivity(), R.layout.list_discountscat, null, new String[]{}, new int[]{}, 2);
        }

        /**
         * The column-to-field mapping is built once, from the first cursor in use. It is reused
         * for every cursor swapped in later, so that mapping relies on an unchanged column layout.
         */
        private List<ParserUtils.FieldsFromClass> fieldsFromClass;

        /*
        Позволяет быстрее мапить объект, используя заранее сопоставленные поля
         */
        private DiscountCatItem mapDiscountCatItem(int position) {
            // Returns null when there is no cursor or when the position is outside its rows.
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                return ParserUtils.mapCursorByFieldsList(cursor, discountCatItemClass, getFieldsFromClass());
            }

            return null;
        }

        private List<ParserUtils.FieldsFromClass> getFieldsFromClass() {
            if (fieldsFromClass == null) {
                // Reads the cursor through the outer adapter field, which refers to this same
                // adapter instance.
                fieldsFromClass = ParserUtils.getFieldsFromClass(adapter.getCursor(), discountCatItemClass);
            }
            return fieldsFromClass;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView moves the cursor to the row and inflates or reuses list_discountscat.
            View view = super.getView(position, convertView, parent);

            final DiscountCatItem discountCatItem = mapDiscountCatItem(position);

            AQuery aq = BaseFragmentUtils.aq(view);

            // The icon address is the base from the "discounts.icons.url" system property (or the
            // built-in default), then the category id, then the dot_png string. For example, id 7
            // gives base + "7" + that suffix.
            String imageSrc = System.getProperty("discounts.icons.url", "https://www.discounts.example/ibMobile//images/discounts/categories/") + discountCatItem.id + getString(R.string.dot_png);
            // AQuery loads the image into the row's imageView asynchronously.
            aq.id(R.id.imageView).image(imageSrc);

            aq.id(R.id.textView).text(discountCatItem.name);

            return view;
        }
    }

    private class DiscountCatOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Moves the adapter's current cursor to the tapped row and maps the whole row with
            // mapCursor, without the adapter's cached field list.
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            DiscountCatItem discountCatItem = ParserUtils.mapCursor(cursor, DiscountCatItem.class);

            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(discountCatItem);
            }
        }
    }

    private void localInitDiscounts() {
        // Does nothing before app initialisation or once the fragment has no activity.
        if (!RaltenorDiscounts.isInitialised)
            return;

        if (getActivity() != null) {
            // The value stored under "discounts_update_time" is read asynchronously. The callback
            // passes it to the remote request, whose results return to the onRemote* methods with
            // tag TAG_DISCOUNTS_UPDATE.
            PrefsExchanger.ExchangerCallback<String> exchanger = new PrefsExchanger.ExchangerCallback<String>() {

                @Override
                public void backgroundResult(String date) {
                    RemoteRequest.startGetDiscounts(getActivity(), getMessageBox(), TAG_DISCOUNTS_UPDATE, date);
                }
            };
            PrefsMain.getExchanger().readStringAsync(getActivity(), "discounts_update_time", exchanger);
        }
    }

    private void checkActualDiscountsDb() {
        if (!RaltenorDiscounts.isInitialised)
            return;

        // Runs the freshness check through TaskExecutor with the activity as args[0]. isAttached
        // is checked before the work and again in each posted runnable, since the fragment can
        // detach in between.
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... args) {
                if (!isAttached()) return;

                final Activity activity = ((Activity) args[0]);
                // When the database is current, cached categories load at once through loader
                // FIRST and the update is still requested. Otherwise only the update runs, and the
                // list fills through loader SECOND when it finishes.
                if (LocalService.isActualDiscountsDB(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAttached()) return;
                            getLoaderManager().initLoader(LOADING_DISCOUNTS_CAT_FIRST, Bundle.EMPTY, DiscountsCatFragment.this);
                            localInitDiscounts();
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isAttached()) return;
                            localInitDiscounts();
                        }
                    });
                }
            }
        }, getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden for every load result, before the id is checked.
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (loader.getId()) {
            case LOADING_DISCOUNTS_CAT_FIRST:
                // swapCursor returns the old cursor without closing it. The loader owns and closes
                // the cursors it delivers.
                adapter.swapCursor(data);
                // FIRST also makes the list visible. Both loaders show the not-found text when the
                // cursor is empty.
                if (data != null && data.moveToFirst()) {
                    listView.setVisibility(View.VISIBLE);
                    tvNothingToShow.setVisibility(View.GONE);
                } else {
                    tvNothingToShow.setVisibility(View.VISIBLE);
                    tvNothingToShow.setText(R.string.skidki_ne_naydeny);
                }
                break;
            case LOADING_DISCOUNTS_CAT_SECOND:
                adapter.swapCursor(data);
                // SECOND only toggles the placeholder and leaves the list's visibility as it is.
                if (data.moveToFirst()) {
                    tvNothingToShow.setVisibility(View.GONE);
                } else {
                    tvNothingToShow.setVisibility(View.VISIBLE);
                    tvNothingToShow.setText(R.string.skidki_ne_naydeny);
                }
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    private boolean checkMapSupported() {
        // Null starts a one-time background GL check and returns false for now. Once the check
        // finishes, the menu is invalidated, onPostPrepareOptionsMenu calls this again, and the
        // stored value is returned.
        if (isMapSupported == null) {

            new AsyncTask<Context, Void, Void>() {

                @Override
                protected Void doInBackground(Context... params) {
                    isMapSupported = isMapSupported(params[0]);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The fragment may be detached or have lost its activity by the time the
                    // background work ends, so the menu is left untouched.
                    if (getActivity() == null || !isAttached()) {
                        return;
                    }
                    getActivity().supportInvalidateOptionsMenu();
                }
            }.execute(getActivity());

            return false;
        } else {
            return isMapSupported;
        }
    }
}
