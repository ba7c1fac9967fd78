/*
 * Adds pull-to-refresh to a fragment by wrapping a chosen content view in a SwipeRefreshLayout, or
 * reusing one already around it, and attaches scroll listeners that allow the swipe gesture only
 * when the list or NestedScrollView is at its very top. Refresh animations take one of two routes:
 * while refresh is enabled and a swipe layout exists, the spinner is driven here; otherwise calls
 * go to the host activity through CompatibilityBridgeWithRefresh. setRefreshTarget must run once
 * the target is attached to a ViewGroup parent. It switches refresh on, installs the listeners and
 * sets the shared swipeRefreshLayout field that every listener and animation method reads.
 */
package ru.raltenor.discounts.ux.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.WeakHashMap;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeWithRefresh;

/**
 * Дополнительный функционал для обновления контента во фрагментах
 */
public abstract class BaseFragmentRefresh extends BaseFragmentUtils {

    /** включено ли обновление контента */
    private boolean enabledRefresh = false;

    /** swipe layout для обновления контента по свайпу */
    private SwipeRefreshLayout swipeRefreshLayout;
    /** прослушиватель изменения состояния анимации обновления */
    private RefreshAnimation.OnRefreshStateChangeListener onRefreshStateChangeListener;
    /** контейнер для прослушивателей скроллинга страниц */
    private WeakHashMap<View, ScrollViewOnScrollChangedListener> viewsScrollListeners = new WeakHashMap<View, ScrollViewOnScrollChangedListener>();

    /** Создание нового swipeRefreshLayout с параметрами под тип parent */
    private SwipeRefreshLayout createNewSwipeRefreshLayout(ViewGroup parent) {
        // если не swipe => создаем новый layout
        SwipeRefreshLayout swipeRefreshLayout;
        // Layout params follow the parent's type so the wrapper fits the slot the target leaves:
        // full width and wrapped height, with weight 1 inside a LinearLayout. For any other
        // ViewGroup type no params are set here, and with no parent the layout fills both
        // dimensions.
        swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        if (parent != null) {
            // если используем LinearLayout
            if (parent instanceof LinearLayout) {
                LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                tabLayoutParams.weight = 1;
                swipeRefreshLayout.setLayoutParams(tabLayoutParams);
            }
            // если используем FrameLayout
            else if (parent instanceof FrameLayout) {
                swipeRefreshLayout.setLayoutParams(
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );
            }
            // если используем RelativeLayout
            else if (parent instanceof RelativeLayout) {
                swipeRefreshLayout.setLayoutParams(
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );
            }
        }
        else {
            // если не используем parent
            swipeRefreshLayout.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
        }
        // настройка swipeRefreshLayout
        configureSwipeRefreshLayout(swipeRefreshLayout);
        return swipeRefreshLayout;
    }

    /** Найти контейнер, который использует скролл для refresh айтемов. */
    private View findScrollableContainer(View refreshTargetView, Class<? extends View> refreshTargetContainer) {
        // Checks in order: the given view itself if it already has the wanted type, then a search
        // inside swipeRefreshLayout, then one over the fragment's root view. Returns null when
        // nothing matches.
        View knownView = null;
        if (refreshTargetView == null || !refreshTargetContainer.isInstance(refreshTargetView))
            knownView = getViewFromViewGroup(this.swipeRefreshLayout, refreshTargetContainer);
        else knownView = refreshTargetView;
        if (knownView != null && refreshTargetContainer.isInstance(knownView))
            return knownView;

        // если нет в swipe то ищем среди всех потомков
        knownView = getViewFromViewGroup((ViewGroup) getView(), refreshTargetContainer);
        if (knownView != null && refreshTargetContainer.isInstance(knownView))
            return knownView;

        return null;
    }

    /**
     * Depth-first, pre-order search that returns the first descendant of the given type, and a
     * match stops the descent. For children [TextView, FrameLayout[ListView]], a search for
     * ListView checks the TextView, then the FrameLayout, then recurses and returns the ListView.
     * A null parent or class gives null.
     */
    private View getViewFromViewGroup(ViewGroup parent, Class<? extends View> refreshTargetContainer) {
        if (parent == null || refreshTargetContainer == null)
            return null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (refreshTargetContainer.isInstance(view))
                return view;
            else if (view instanceof ViewGroup) {
                View vertical = getViewFromViewGroup((ViewGroup) view, refreshTargetContainer);
                if (vertical != null)
                    return vertical;
            }
        }
        return null;
    }

    private boolean isAnimationCustomView(RefreshAnimation.AnimationType type) {
        return RefreshAnimation.AnimationType.CUSTOM_VIEW.equals(type);
    }

    private boolean isAnimationProgressBar(RefreshAnimation.AnimationType type) {
        return RefreshAnimation.AnimationType.PROGRESS_BAR.equals(type);
    }

    /** Является ли вью списком */
    private boolean isInstanceOfListView(View refreshTarget) {
        return refreshTarget instanceof ListView;
    }

    private boolean isInstanceOfScrollView(View refreshTarget) {
        return refreshTarget instanceof NestedScrollView;
    }

    /** Установить обработку скроллинга для обновления данных по верхней границе элемента  */
    private void setRefreshScrollListener(View refreshTarget) {
        // найти контейнер для списка
        View listView = findScrollableContainer(refreshTarget, ListView.class);
        // A ListView is preferred. If none is found, the result is passed to a NestedScrollView
        // search, which falls back to the swipe layout and then the root view. When neither kind
        // exists, no scroll listener is installed.
        if (!isInstanceOfListView(listView))
            listView = findScrollableContainer(listView, NestedScrollView.class);
        if (listView == null) {
            return;
        }
        // установлен прослушиватель для списка
        if (isInstanceOfListView(listView))
            ((ListView) listView).setOnScrollListener(new RefreshListViewOnScrollListener());
        // установлен прослушиватель для скролла
        if (isInstanceOfScrollView(listView)) {
            // A ListView gets its single scroll listener replaced, while a NestedScrollView gets
            // an extra tree observer listener that is also recorded in viewsScrollListeners under
            // that view.
            ScrollViewOnScrollChangedListener listener = new ScrollViewOnScrollChangedListener(listView);
            ViewTreeObserver obs = listView.getViewTreeObserver();
            this.viewsScrollListeners.put(listView, listener);
            obs.addOnScrollChangedListener(listener);
        }
    }

    /**
     * Настройка стиля обновления контента.
     * @param swipeRefreshLayout - layout для обработки свайпа
     */
    protected void configureSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        // Override point used for both new and reused swipe layouts. The spinner cycles through
        // the six colors in the given order, and the listener set here is what forwards a user
        // swipe to onRefreshStarted.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.green, R.color.orange, R.color.green,
                R.color.black, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(new RefreshFragmentOnRefreshListener());
    }

    /**
     * Check if refresh is enabled in fragment
     * @return true if refresh is enabled
     */
    public boolean isEnabledRefresh() {
        return enabledRefresh;
    }

    /**
     * Answers from the swipe layout while swipe refresh is active; otherwise it asks the host
     * activity, and a host without CompatibilityBridgeWithRefresh makes this throw. A detached
     * fragment reports false.
     */
    public boolean isRefreshAnimationStarted(RefreshAnimation.AnimationType animationType) {
        FragmentActivity parent = getActivity();
        if (parent == null)
            return false;
        if (isSwipeRefreshEnabled())
            return swipeRefreshLayout.isRefreshing();
        else if (parent instanceof CompatibilityBridgeWithRefresh)
            return ((CompatibilityBridgeWithRefresh)parent).isRefreshAnimationStarted(animationType);
        else throw new RuntimeException("The parent activity is not instance of " + BaseFragmentActivity.class.getSimpleName());
    }

    /**
     * True only when refresh is enabled and a swipe layout exists, which in this code is set only
     * by setRefreshTarget. This decides whether animations use the local spinner or the activity.
     */
    protected boolean isSwipeRefreshEnabled() {
        return enabledRefresh && swipeRefreshLayout != null;
    }

    /**
     * Вызывается при запуске обновления свайпом.
     */
    protected void onRefreshStarted() {}

    /**
     * Включить или выключить обновление.
     * @param enabled - true если обновление включено
     */
    public void setEnabledRefresh(boolean enabled) {
        // Only flips the flag. While it is false, both scroll listeners and setRefreshing return
        // without changes.
        enabledRefresh = enabled;
    }

    /**
     * Set listen for changing refresh animation state.
     * @param listener - object for listen changes.
     */
    public void setOnRefreshStateChangeListener(RefreshAnimation.OnRefreshStateChangeListener listener) {
        // Does nothing while detached. The listener goes to the activity and is also kept here, so
        // start and stop calls through this fragment notify it before the animation changes.
        FragmentActivity parent = getActivity();
        if (parent == null) {
            return;
        }
        if (!(parent instanceof CompatibilityBridgeWithRefresh))
            throw new RuntimeException("The parent activity is not instance of "
                    + BaseFragmentActivity.class.getSimpleName());
        ((CompatibilityBridgeWithRefresh)parent).setOnRefreshStateChangeListener(listener);
        this.onRefreshStateChangeListener = listener;
    }

    /** Установить для конкретного обьекта swipeRefreshLayout для отлова асинхронного обновления  */
    protected void setRefreshTarget(View refreshTarget) {
        // The target must already sit in a ViewGroup; otherwise the call is ignored.
        if (refreshTarget == null || !(refreshTarget.getParent() instanceof ViewGroup))
            return;
        setEnabledRefresh(true);
        // Runs before swipeRefreshLayout is assigned below, so on the first call the container
        // search finds no swipe layout and looks through the fragment's root view, unless the
        // target itself has the wanted type.
        setRefreshScrollListener(refreshTarget);
        ViewGroup refreshTargetParent = (ViewGroup) refreshTarget.getParent();
        // если SwipeRefreshLayout уже добавлен
        if (refreshTargetParent instanceof SwipeRefreshLayout) {
            swipeRefreshLayout = (SwipeRefreshLayout) refreshTargetParent;
            configureSwipeRefreshLayout(swipeRefreshLayout);
            return;
        }
        // если layout еще не добавлен добавляется новый swipeRefreshLayout и в него передается его предок
        swipeRefreshLayout = createNewSwipeRefreshLayout(refreshTargetParent);
        // The wrapper takes the target's slot: with children [header, list, footer] and the list
        // at index 1, the swipe layout is inserted at 1, so siblings keep their order. With one
        // child the loop is skipped and 0 is used.
        int index = 0;
        int count = refreshTargetParent.getChildCount();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                if (refreshTarget.equals(refreshTargetParent.getChildAt(i))) {
                    index = i;
                    break;
                }
            }
        }
        // redefine parent
        refreshTargetParent.removeView(refreshTarget);
        // The target is removed from its old parent first, because a view that still has a parent
        // cannot be added to another.
        swipeRefreshLayout.addView(refreshTarget);
        // add swipe refresh
        refreshTargetParent.addView(swipeRefreshLayout, index);
    }

    /** Метод используется для получения определенного действия по рефрешу контента */
    public void onRefreshListViewScroll(AbsListView view, int firstVisibleItem,
                                        int visibleItemCount, int totalItemCount) {
    }

    /**
     * Обновить контент.
     * @param refreshing если false, то прогресс-бар не отображается, если true, то
     * отображается при обновлении контента.
     */
    protected void setRefreshing(final boolean refreshing) {
        // Does nothing while refresh is disabled. The change is posted to the swipe layout's queue
        // and runs later on the UI thread, and inside it a state the layout already has is not set
        // again.
        if (!isEnabledRefresh())
            return;
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout == null)
                    return;
                if (swipeRefreshLayout.isRefreshing() == refreshing)
                    return;
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Detached fragments do nothing, and a host that does not implement
     * CompatibilityBridgeWithRefresh makes this throw. The listener is told first, then either the
     * local spinner starts or the activity shows its own animation of that type.
     */
    public void startRefreshAnimation(RefreshAnimation.AnimationType type) {
        FragmentActivity parent = getActivity();
        if (parent == null) {
            return;
        }
        if (!(parent instanceof CompatibilityBridgeWithRefresh))
            throw new RuntimeException("The parent - " + parent.getClass().getSimpleName()
                    + "activity is not instance of " + BaseFragmentActivity.class.getSimpleName());
        if (onRefreshStateChangeListener != null)
            onRefreshStateChangeListener.animationStarted(type);
        if (isSwipeRefreshEnabled())
            setRefreshing(true);
        else ((CompatibilityBridgeWithRefresh)parent).startRefreshAnimation(type);
    }

    /**
     * Unlike start, the activity's stopRefreshAnimation is called in both cases, even after the
     * local spinner was stopped.
     */
    public void stopRefreshAnimation(RefreshAnimation.AnimationType type) {
        FragmentActivity parent = getActivity();
        if (parent == null) {
            return;
        }
        if (!(parent instanceof CompatibilityBridgeWithRefresh))
            throw new RuntimeException("The parent activity is not instance of "
                    + BaseFragmentActivity.class.getSimpleName());
        if (onRefreshStateChangeListener != null)
            onRefreshStateChangeListener.animationStopped(type);
        if (isSwipeRefreshEnabled())
            setRefreshing(false);
        ((CompatibilityBridgeWithRefresh)parent).stopRefreshAnimation(type);
    }

    /**
     * Same checks as stopRefreshAnimation, but the listener receives the error object, and the
     * activity is asked to stop only when the local spinner is not in use.
     */
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType type, Object error) {
        FragmentActivity parent = getActivity();
        if (parent == null) {
            return;
        }
        if (!(parent instanceof CompatibilityBridgeWithRefresh))
            throw new RuntimeException("The parent activity is not instance of "
                    + BaseFragmentActivity.class.getSimpleName());
        if (onRefreshStateChangeListener != null)
            onRefreshStateChangeListener.animationStoppedWithError(type, error);
        if (isSwipeRefreshEnabled())
            setRefreshing(false);
        else ((CompatibilityBridgeWithRefresh)parent).stopRefreshAnimation(type);
    }

    /**
     * Registered on a view tree observer and rereads the target's scrollY on each scroll change.
     * Swipe is allowed only at 0: a scrollY of 0 enables it and 120 disables it. The enabled state
     * is left alone while a refresh is showing.
     */
    private class ScrollViewOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

            private final View refreshTargetView;

        public ScrollViewOnScrollChangedListener(View refreshTargetView) {
            this.refreshTargetView = refreshTargetView;
        }

        @Override
        public void onScrollChanged() {
            if (refreshTargetView == null || swipeRefreshLayout == null)
                return;
            if (!isEnabledRefresh())
                return;
            int scrollY = refreshTargetView.getScrollY();
            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setEnabled(scrollY == 0);
        }
    }

    /**
     * Runs when the user completes a swipe. It is ignored once the fragment is detached or has no
     * swipe layout, and subclasses get onRefreshStarted only while refresh is enabled.
     */
    private class RefreshFragmentOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (!isAdded() || swipeRefreshLayout == null)
                return;
            if (isEnabledRefresh())
                onRefreshStarted();
            else setRefreshing(isEnabledRefresh());
        }
    }

    /** скролл списка */
    private class RefreshListViewOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * Forwards each scroll to onRefreshListViewScroll while attached and enabled, then allows
         * swipe only when position 0 is first and its top edge is at 0. After the first row
         * scrolls up by 10 pixels, getTop is -10 and swipe is disabled. An empty list, or an
         * AbsListView that is not a ListView, also disables it.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (!isAdded())
                return;
            if (!isEnabledRefresh())
                return;

            onRefreshListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            if (swipeRefreshLayout == null)
                return;

            boolean enableRefreshing = false;
            if (view != null && isInstanceOfListView(view) && view.getChildCount() > 0) {
                // check if the first item of the list is visible
                boolean firstItemVisible = (view.getFirstVisiblePosition() == 0);
                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = (view.getChildAt(0).getTop() == 0);
                // enabling or disabling the refresh layout
                enableRefreshing = firstItemVisible && topOfFirstItemVisible;
            }
            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setEnabled(enableRefreshing);
        }

        @Override
        public void onScrollStateChanged(AbsListView listView, int newState) {
            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                listView.requestFocusFromTouch();
        }
    }

}
