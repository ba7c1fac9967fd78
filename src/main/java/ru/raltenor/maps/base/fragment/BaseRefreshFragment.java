/*
 * Wraps a subclass's content view in a container that shows one of three states: content,
 * progress, or an empty/error stub with a replay button. It can also add pull-to-refresh, either
 * by wrapping the whole inside view in a SwipeRefreshLayout or by wrapping a chosen target view
 * where it sits. Every state change writes the state field and calls updateViewState, which does
 * nothing until onCreateView has run, so a state set earlier is applied in onViewCreated. The
 * refresh indicator is the SwipeRefreshLayout spinner, or the circular progress bar when no
 * SwipeRefreshLayout exists, and is drawn only while pull refresh is enabled. Scroll listeners on
 * a ListView, GridView or NestedScrollView keep the swipe gesture active only at the top of the
 * content. Both the gesture and the replay button end in onRefreshStarted.
 */
package ru.raltenor.maps.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Set;
import java.util.WeakHashMap;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.base.mvp.StateView;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.exceptions.EmptyResponseException;
import ru.raltenor.maps.R;
import ru.raltenor.maps.ui.widget.materialprogress.CircleProgressBar;
import ru.raltenor.utils.Logger;

/**
 * Subclasses supply their content through onCreateInsideView and may call setRefreshTargetView
 * either before or after the view is created.
 */
public abstract class BaseRefreshFragment<P extends DataPresenter> extends LegalBaseMVPMenuFragment<P> implements ProgressView, StateView {
    /**
     * Bundle key under which enablePullRefresh is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String EXTRA_REFRESH_ENABLE = "EXTRA_REFRESH_ENABLE";
    private ViewStub vsReplayButton;
    private FrameLayout flRoot;
    private ViewGroup flContainer;
    /**
     * Maps each NestedScrollView to the listener registered on its ViewTreeObserver, so
     * onDestroyView can remove those listeners.
     */
    private WeakHashMap<View, ScrollViewOnScrollChangedListener> viewsScrollListeners;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Decides whether onCreateView builds a SwipeRefreshLayout and whether setRefreshing shows
     * anything at all; it is the only view-related flag kept across recreation.
     */
    private boolean enablePullRefresh = false;
    private CircleProgressBar cpbProgress;
    private String replayButtonText;
    private String emptyHeaderText;

    /**
     * Kept outside the view so onViewCreated can restart the indicator when the view is rebuilt
     * while a refresh is still running.
     */
    private boolean isRefreshing = false;
    private State state = State.CONTENT;
    /**
     * When non-null, only this view is wrapped in a SwipeRefreshLayout instead of the whole inside
     * view.
     */
    private View refreshTargetView;

    public BaseRefreshFragment() {
        viewsScrollListeners = new WeakHashMap<>();
    }

    protected abstract View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public boolean isEnabledRefresh() {
        return enablePullRefresh;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * Callback метод для реализации загрузки конкретных данных ресурса
     */
    public void onRefreshStarted() {
    }

    /**
     * Вызывается при нажатии на кнопку в empty view "Обновить страницу".
     *
     * <p>При переопределении рекоммендуется вызвать супер реализацию первой!!!
     */
    public void onButtonReplayFromEmptyStateClick() {
        // в случае отображения заглушки ошибки, покажем основной контент и прогресс
        showContentProgress();
        // The state is switched to PROGRESS first, so the subclass reload starts with the stub
        // already hidden.
        onRefreshStarted();
    }

    @Override
    public void onRestoreState(Bundle parcel) {
    }

    @Override
    public void onSaveState(Bundle parcel) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            // The current field value is the default, so a bundle without the key leaves pull
            // refresh off.
            enablePullRefresh = savedInstanceState.getBoolean(EXTRA_REFRESH_ENABLE, enablePullRefresh);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.raltenor_maps_fragment_baserefresh, container, false);
        flRoot = (FrameLayout) root.findViewById(R.id.fl_root);
        flContainer = (ViewGroup) root.findViewById(R.id.fl_container);
        vsReplayButton = (ViewStub) root.findViewById(R.id.vs_replayButton);
        cpbProgress = (CircleProgressBar) root.findViewById(R.id.cpb_progress);
        // When refresh is off, the inside view is added directly. A target view set earlier is
        // still wrapped, and setRefreshTarget turns refresh back on.
        if (!isEnabledRefresh()) {
            flContainer.addView(onCreateInsideView(inflater, flContainer, savedInstanceState));
            setRefreshTarget(refreshTargetView);
        } else {
            // With no target, the whole inside view goes into a new SwipeRefreshLayout, and a
            // scrollable child is then searched for inside it.
            if (refreshTargetView == null) {
                swipeRefreshLayout = createNewSwipeRefreshLayout(flContainer);
                flContainer.addView(swipeRefreshLayout);
                swipeRefreshLayout.addView(onCreateInsideView(inflater, swipeRefreshLayout, savedInstanceState));
                setRefreshScrollListener(swipeRefreshLayout);
            } else {
                // The inside view is added before wrapping so that the target already has a parent
                // to be replaced within.
                flContainer.addView(onCreateInsideView(inflater, flContainer, savedInstanceState));
                setRefreshTarget(refreshTargetView);
            }
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies any state that was set while the view did not exist, then restarts the indicator
        // if a refresh was in progress.
        updateViewState();
        if (isRefreshing) {
            startRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        flRoot = null;
        flContainer = null;
        swipeRefreshLayout = null;
        vsReplayButton = null;
        // The target is cleared together with the views, so it must be set again for each new view
        // hierarchy.
        refreshTargetView = null;

        // Detaches every ViewTreeObserver listener that setRefreshScrollListener registered for a
        // NestedScrollView.
        Set<View> views = viewsScrollListeners.keySet();
        for (View view : views) {
            if (view == null) {
                continue;
            }
            ScrollViewOnScrollChangedListener viewOnScrollChangedListener = viewsScrollListeners.get(view);
            if (viewOnScrollChangedListener == null) {
                continue;
            }
            view.getViewTreeObserver().removeOnScrollChangedListener(viewOnScrollChangedListener);
        }
    }

    @Override
    public void onStartProgress() {
        showContentProgress();
    }

    @Override
    public void onError(final ReasonException reason) {
        // The inherited error handling runs first. An EmptyResponseException then shows the
        // default empty header, and any other error shows a separate error header string.
        handleRemoteError(reason);
        if (reason instanceof EmptyResponseException)
            showEmpty();
        else
            showEmpty(getString(R.string.pri_obmene_dannyh_proizoshla_oshibka));
    }

    /**
     * Does nothing, so the progress state stays until showContent or showEmpty is called.
     */
    @Override
    public void onStopProgress() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the refresh flag is saved; state, isRefreshing and the stub texts are not restored
        // after process recreation.
        outState.putBoolean(EXTRA_REFRESH_ENABLE, enablePullRefresh);
    }

    /**
     * Указатель на to-be view, который должен быть завернут в {@link SwipeRefreshLayout}.
     * Этот view также  используется для отслеживания позиции pull to refresh.
     * <p>
     * Чтобы отключить pull-to-update функциональность с этим view, используйте {@link #setEnableRefresh(boolean)}.
     *
     * @param scrollableView - view, который будет завернут в {@link SwipeRefreshLayout} чтобы предоставить pull-to-update функциональность.
     */
    public void setRefreshTargetView(View scrollableView) {
        // Before the view exists, storing the target is enough, because onCreateView does the
        // wrapping.
        refreshTargetView = scrollableView;
        setEnableRefresh(true);
        if (getView() == null) {
            return;
        }
        // If a SwipeRefreshLayout already exists, the target is not re-wrapped; only a scroll
        // listener is looked up and attached.
        if (swipeRefreshLayout == null) {
            setRefreshTarget(scrollableView);
        } else {
            setRefreshScrollListener(scrollableView);
        }
    }

    /**
     * Управляет pull-to-update функциональностью.  Работает если view поддерживают pull-to-update.
     * @param enable - если нужно включить pull-to-update, истина.
     * @see #setRefreshTargetView
     */
    public void setEnableRefresh(boolean enable) {
        // When disabled, the scroll listeners stop touching the layout because they check
        // isEnabledRefresh first. When enabled, they may switch it off again while the content is
        // not at its top.
        enablePullRefresh = enable;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * Устанавливает цвет фона корневого view фрагмента.
     */
    public void setRootBackgroundColor(int color) {
        // Does nothing before onCreateView or after onDestroyView.
        if (flRoot == null) {
            return;
        }
        flRoot.setBackgroundColor(color);
    }

    /**
     * Показать контент. Переключиться с экрана прогресса на экран контента.
     */
    public void showContent() {
        state = State.CONTENT;
        updateViewState();
    }

    /**
     * Показать экран прогресса.
     */
    public void showContentProgress() {
        state = State.PROGRESS;
        updateViewState();
    }

    /**
     * Показать empty. Предпочтительнее вызывать этот метод если в списке нет данных.
     */
    public void showEmpty() {
        showEmpty(getString(R.string.net_dannyh_dlya_otobrazenia));
    }

    /**
     * Показать индикатор обновления.
     */
    public void startRefresh() {
        // Leaves the state field alone and only drives the indicator. The flag is set even without
        // a view, so onViewCreated can replay it.
        isRefreshing = true;
        showFlContainer();
        showSwipeRefreshLayout();
        setRefreshing(true);
    }

    /**
     * Скрыть индикатор обновления.
     */
    public void stopRefresh() {
        isRefreshing = false;
        showFlContainer();
        showSwipeRefreshLayout();
        setRefreshing(false);
    }

    /**
     * A null container means no view yet; the stored state is applied later from onViewCreated.
     */
    private void updateViewState() {
        if (flContainer == null) {
            return;
        }
        switch (state) {
            case CONTENT:
                updateViewStateContent();
                break;
            case PROGRESS:
                updateViewStateProgress();
                break;
            case EMPTY:
                updateViewStateEmpty();
                break;
        }
    }

    private void updateViewStateContent() {
        showFlContainer();
        hideVsReplayButton();
        setRefreshing(false);
    }

    /**
     * Progress is shown with the refresh indicator, so with pull refresh disabled, entering
     * PROGRESS shows no spinner, only the content.
     */
    private void updateViewStateProgress() {
        showFlContainer();
        hideVsReplayButton();
        setRefreshing(true);
    }

    /**
     * Hiding the container hides the content and any SwipeRefreshLayout inside it, leaving only
     * the stub.
     */
    private void updateViewStateEmpty() {
        hideFlContainer();
        showVsReplayButton();
        setRefreshing(false);
    }

    /**
     * Показывает заглушку с заголовком и кнопкой "Обновить страницу".
     * Предпочтительнее вызывать этот метод если ошибка на стороне сервера или нет данных.
     */
    public void showEmpty(String header) {
        showEmpty(header, getString(R.string.obnovit_stranicu));
    }

    /**
     * Показывает заглушку с заданными заголовком и текстом кнопки.
     * Предпочтительнее вызывать этот метод если ошибка на стороне сервера или нет данных.
     *
     * @param header     - Заголовок (например: Пока пусто, почта пуста пока).
     * @param buttonText - Текст на кнопке.
     */
    public void showEmpty(String header, String buttonText) {
        // These texts are held until showVsReplayButton applies and clears them. An empty string
        // leaves the previously shown text in place.
        this.emptyHeaderText = header;
        this.replayButtonText = buttonText;
        state = State.EMPTY;
        updateViewState();
    }

    /*
     * ===============================================================
     * Внутренности
     * ===============================================================
     */

    /*
     * Создание SwipeRefreshLayout с параметрами разметки под родителя
     */
    private SwipeRefreshLayout createNewSwipeRefreshLayout(ViewGroup parent) {
        // Layout params follow the parent type. A LinearLayout gets weight 1, FrameLayout and
        // RelativeLayout get full width with wrapped height, other ViewGroups get none, and a null
        // parent gets full size both ways.
        SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(getContext());
        if (parent != null) {
            if (parent instanceof LinearLayout) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                swipeRefreshLayout.setLayoutParams(params);
            } else if (parent instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                swipeRefreshLayout.setLayoutParams(params);
            } else if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                swipeRefreshLayout.setLayoutParams(params);
            }
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRefreshLayout.setLayoutParams(params);
        }
        // The spinner starts above the top edge by swipe_start_position and ends at
        // swipe_end_position, without scaling.
        swipeRefreshLayout.setProgressViewOffset(false, -getResources().getDimensionPixelSize(R.dimen.swipe_start_position), getResources().getDimensionPixelSize(R.dimen.swipe_end_position));
        swipeRefreshLayout.setColorSchemeResources(
                R.color.green_00, R.color.orange, R.color.green, R.color.black, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(new RefreshFragmentOnRefreshListener());
        return swipeRefreshLayout;
    }

    /*
     * Слушатель для настройки pull to refresh.
     */
    private void setRefreshScrollListener(View view) {
        // Looks for a ListView first, then a NestedScrollView, then a GridView. A ListView
        // anywhere in the containers wins over the passed view; for example, a NestedScrollView
        // target is found only when no ListView exists.
        View scrollableContainer = null;
        scrollableContainer = findScrollableContainer(view, ListView.class);
        if (!isInstanceOfListView(scrollableContainer)) {
            // The later searches start from the previous result, often null, rather than from the
            // passed view, so they fall back to scanning swipeRefreshLayout and flContainer.
            scrollableContainer = findScrollableContainer(scrollableContainer, NestedScrollView.class);
        }
        if (!isInstanceOfScrollView(scrollableContainer) && !isInstanceOfListView(scrollableContainer)) {
            scrollableContainer = findScrollableContainer(scrollableContainer, GridView.class);
        }
        if (scrollableContainer == null) {
            return;
        }
        // ListView and GridView get an AbsListView scroll listener, which replaces any listener
        // already set on them.
        if (isInstanceOfListView(scrollableContainer)) {
            ((ListView) scrollableContainer).setOnScrollListener(new RefreshListViewOnScrollListener());
        }
        // A NestedScrollView is observed through its ViewTreeObserver, and the listener is
        // recorded so onDestroyView can remove it.
        if (isInstanceOfScrollView(scrollableContainer)) {
            ScrollViewOnScrollChangedListener scrollChangedListener = new ScrollViewOnScrollChangedListener(scrollableContainer);
            ViewTreeObserver viewTreeObserver = scrollableContainer.getViewTreeObserver();
            viewsScrollListeners.put(scrollableContainer, scrollChangedListener);
            viewTreeObserver.addOnScrollChangedListener(scrollChangedListener);
        }
        if (isInstanceOfGridView(scrollableContainer)) {
            ((GridView) scrollableContainer).setOnScrollListener(new RefreshListViewOnScrollListener());
        }
    }

    /*
     * Заворачивает target view в SwipeRefreshLayout на той же позиции в родителе.
     */
    private void setRefreshTarget(View targetView) {
        if (targetView == null) {
            return;
        }

        // Wrapping a target always turns pull refresh on, even if it was disabled before.
        setEnableRefresh(true);

        ViewGroup targetViewParent = (ViewGroup) targetView.getParent();
        // The listener is attached before the parent check. A target already inside a
        // SwipeRefreshLayout is not wrapped a second time, so repeated calls do not nest layouts.
        setRefreshScrollListener(targetView);
        if (targetViewParent instanceof SwipeRefreshLayout) {
            return;
        }

        swipeRefreshLayout = createNewSwipeRefreshLayout(targetViewParent);

        // Finds the target's index so the wrapper takes the same slot. For children [header, list,
        // footer], the loop stops at 1 and the layout is inserted at 1. A lone child keeps index
        // 0.
        int childrenCount = targetViewParent.getChildCount();
        int positionOfListView = 0;
        if (childrenCount > 1) {
            for (int i = 0; i < childrenCount; i++) {

                View child = targetViewParent.getChildAt(i);
                if (targetView.equals(child)) {

                    positionOfListView = i;
                    break;
                }
            }
        }

        // The target is removed before being added, because a view can have only one parent and
        // addView would otherwise throw.
        targetViewParent.removeView(targetView);
        swipeRefreshLayout.addView(targetView);
        targetViewParent.addView(swipeRefreshLayout, positionOfListView);

    }

    private void setRefreshing(final boolean value) {
        Logger.i("setRefreshing", String.valueOf(value));
        // Does nothing while pull refresh is off, so neither spinner appears in that case.
        if (!enablePullRefresh) {
            return;
        }

        // Without a SwipeRefreshLayout, for example before a target is wrapped, the circular
        // progress bar stands in as the indicator.
        if (swipeRefreshLayout == null) {
            if (value) {
                showCPBProgress();
            } else {
                hideCPBProgress();
            }
        } else {
            // The change is posted to the layout's queue, so it runs later on the UI thread. The
            // null check covers onDestroyView happening first, and the equality check skips
            // redundant calls.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing() != value) {
                        swipeRefreshLayout.setRefreshing(value);
                    }
                }
            });
        }
    }

    private boolean isInstanceOfListView(View targetView) {
        return targetView instanceof ListView;
    }

    private boolean isInstanceOfGridView(View targetView) {
        return targetView instanceof GridView;
    }

    private boolean isInstanceOfScrollView(View targetView) {
        return targetView instanceof NestedScrollView;
    }

    /**
     * Ищет scrollable child по заданому классу в некоторых дочерних элементах view.
     *
     * @param targetView - View to start searching from.  (e.g. for the adapted list view a list view itself or its parent can be provided).  Can be null, но тогда поиск начнется только с {@link #swipeRefreshLayout}.
     * @return найденный view или null.
     */
    private View findScrollableContainer(View targetView, Class viewClass) {
        View scrollableView = null;
        // The passed view is returned as is when it matches. Otherwise the first match in
        // swipeRefreshLayout is used, and then the first match in flContainer.
        if (targetView == null || !viewClass.isInstance(targetView)) {
            scrollableView = getViewFromViewGroup(swipeRefreshLayout, viewClass);
        } else {
            scrollableView = targetView;
        }

        if (scrollableView == null || !viewClass.isInstance(scrollableView)) {
            scrollableView = getViewFromViewGroup(flContainer, viewClass);
        }
        return scrollableView;
    }

    /**
     * Depth-first search in child order that returns the first descendant of the class. vg itself
     * is never tested.
     */
    private View getViewFromViewGroup(ViewGroup vg, Class viewClass) {
        if (vg == null || viewClass == null) {
            return null;
        }
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (viewClass.isInstance(child)) {
                return child;
            } else if (child instanceof ViewGroup) {
                View child2 = getViewFromViewGroup((ViewGroup) child, viewClass);
                if (child2 != null) {
                    return child2;
                }
            }
        }
        return null;
    }

    private void showFlContainer() {
        if (flContainer == null) {
            return;
        }
        flContainer.setVisibility(View.VISIBLE);
    }

    private void hideFlContainer() {
        if (flContainer == null) {
            return;
        }
        flContainer.setVisibility(View.GONE);
    }

    private void showSwipeRefreshLayout() {
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void hideSwipeRefreshLayout() {
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    private void showVsReplayButton() {
        if (getView() == null) {
            return;
        }
        if (vsReplayButton == null) {
            return;
        }
        // Making the ViewStub visible inflates it the first time, so bt_emptyReplay and tv_empty
        // can only be looked up after this line.
        vsReplayButton.setVisibility(View.VISIBLE);
        Button button = (Button) getView().findViewById(R.id.bt_emptyReplay);
        button.setOnClickListener(new BtEmptyReplyOnClickListener());

        if (!TextUtils.isEmpty(replayButtonText)) {
            button.setText(replayButtonText);
            // Cleared once applied, so a later EMPTY without new text keeps what the button
            // already shows.
            replayButtonText = null;
        }

        if (!TextUtils.isEmpty(emptyHeaderText)) {
            TextView tvEmpty = (TextView) getView().findViewById(R.id.tv_empty);
            tvEmpty.setText(emptyHeaderText);
            emptyHeaderText = null;
        }
    }

    private void hideVsReplayButton() {
        if (getView() == null) {
            return;
        }
        if (vsReplayButton == null) {
            return;
        }
        // Only the stub is hidden; showing the content is left to showFlContainer in the caller.
        vsReplayButton.setVisibility(View.GONE);
    }

    private void showCPBProgress() {
        if (cpbProgress == null) {
            return;
        }
        cpbProgress.setVisibility(View.VISIBLE);

    }

    private void hideCPBProgress() {
        if (cpbProgress == null) {
            return;
        }
        cpbProgress.setVisibility(View.GONE);
    }

    /*
     * ===============================================================
     * Inner Classes
     * ===============================================================
     */

    private enum State {CONTENT, PROGRESS, EMPTY}

    /* обработчик pull to refresh */
    private class RefreshFragmentOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Ignores the gesture once the fragment is detached or its view destroyed.
            if (!isAdded() || swipeRefreshLayout == null) {
                return;
            }
            // Если обновление выключено, сбрасываем индикатор
            if (!isEnabledRefresh()) {
                setRefreshing(isEnabledRefresh());
                return;
            }
            onRefreshStarted();
        }
    }

    /*
     * Вызывается при прокрутке списка, если обновление включено.
     */
    public void onRefreshListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    /**
     * Слушатель для listView pull to refresh.
     * <p/>
     * Разрешает обновление, только когда список прокручен до самого верха.
     */
    private class RefreshListViewOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                view.requestFocusFromTouch();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Scroll events reach the subclass hook only while the fragment is added and pull
            // refresh is enabled.
            if (!isAdded() || !isEnabledRefresh()) {
                return;
            }

            // The hook runs before the SwipeRefreshLayout check, so subclasses get scroll events
            // even when only the circular progress bar is in use.
            BaseRefreshFragment.this.onRefreshListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // Enable refresh when list at top
            if (swipeRefreshLayout == null) {
                return;
            }
            boolean enable = false;
            // Swiping is allowed only when item 0 is first and its top is exactly 0. A top of -12
            // disables it, and so does an empty list with no children.
            if (view != null && view.getChildCount() > 0 && (isInstanceOfListView(view) || isInstanceOfGridView(view))) {
                boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
                boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
                enable = firstItemVisible && topOfFirstItemVisible;
            }
            // While a refresh is running, the enabled flag is left unchanged.
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setEnabled(enable);
            }
        }
    }


    /**
     * Enables pull-to-refresh only while the scrollable view is scrolled to the top.
     * <p/>
     * The listener is tied to particular scrollable view.
     * <p/>
     * Listeners are removed from their views in {@link #onDestroyView()}.
     */
    private class ScrollViewOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

        /**
         * This field shadows the outer refreshTargetView; it is the NestedScrollView whose scroll
         * offset this listener reads.
         */
        private final View refreshTargetView;

        public ScrollViewOnScrollChangedListener(View scrollableView) {
            this.refreshTargetView = scrollableView;
        }

        @Override
        public void onScrollChanged() {
            // The ViewTreeObserver reports scrolls from anywhere in the tree, so each listener
            // re-reads its own view's offset instead of relying on the event.
            if (refreshTargetView == null || swipeRefreshLayout == null || !isEnabledRefresh()) {
                return;
            }
            int scrollY = refreshTargetView.getScrollY();
            if (!swipeRefreshLayout.isRefreshing()) {
                // A scrollY of 0 means the content is at its top, the only position where swiping
                // is allowed.
                swipeRefreshLayout.setEnabled(scrollY == 0);
            }
        }
    }

    /**
     * Обработчик нажатия на кнопку повтора в empty view.
     */
    private class BtEmptyReplyOnClickListener implements Button.OnClickListener {

        @Override
        public void onClick(View view) {
            // Routes the click to the overridable replay method, which shows progress and then
            // calls onRefreshStarted.
            onButtonReplayFromEmptyStateClick();
        }
    }
}
