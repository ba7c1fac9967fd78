/*
 * Shows a breadcrumb trail built from two back stacks: the optional child FragmentManager's
 * entries come first in index order, then the activity's support FragmentManager's.
 * updateNavigation rebuilds the children on construction, on each activity back-stack change and
 * after setBaseItemName. The entry below the top, or the base item, is shown as clickable and
 * triggers onBackPressed, followed by an optional delimiter and then the top entry as the current
 * item. Item layouts and text view ids come from XML attributes, and the layout editor gets fixed
 * sample items.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ux.base.BaseFragment;

public class FragmentBreadCrumbs extends LinearLayout {
    private static final String DEFAULT_TEXT_DELIMITER = ">";

    /**
     * Nested manager whose entries are merged into the trail; no listener watches it for changes.
     */
    private FragmentManager childFragmentManager;
    /**
     * String resource for the root item, shown when there is no previous entry to display.
     */
    private Integer baseItemName;
    private Integer itemDelimiter;
    private boolean showDelimiter = true;

    private Integer itemLayoutIdClickable;
    private Integer itemTextViewIdClickable;

    private Integer itemLayoutIdCurrent;
    private Integer itemTextViewIdCurrent;
    /**
     * Created once on first use and shared by every clickable item.
     */
    private View.OnClickListener backOnClickListener;

    public FragmentBreadCrumbs(Context context) {
        super(context);
        init(null);

        // Builds the first trail right after attributes are read, because the item layouts it
        // inflates come from init.
        updateNavigation();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FragmentBreadCrumbs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);

        updateNavigation();
    }

    public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);

        updateNavigation();
    }

    private View createViewItem(String title, View.OnClickListener listener) {
        // In the layout editor the title is replaced by sample text, with different strings for
        // clickable and current items.
        if (isInEditMode()) {
            if (listener == null) {
                title = "Мои счета";
            } else {
                title = "Карточный расчетный счет";
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        TextView textView;
        // Needs the matching layout and text view ids from XML; an unset one is a null Integer,
        // and unboxing it throws NullPointerException. The click listener goes on the text view
        // only.
        if (listener != null) { //кастомный шаблон под клик
            view = inflater.inflate(itemLayoutIdClickable, this, false);
            textView = (TextView) view.findViewById(itemTextViewIdClickable);

            textView.setOnClickListener(listener);
        } else { //кастомный шаблон текущего элемента
            view = inflater.inflate(itemLayoutIdCurrent, this, false);
            textView = (TextView) view.findViewById(itemTextViewIdCurrent);
        }
        textView.setText(title);
        return view;
    }

    private AppCompatActivity getAppCompatActivity() {
        // Casts the context; updateNavigation and the back listener check isAppCompatActivity
        // before reaching it.
        return (AppCompatActivity) getContext();
    }

    private View.OnClickListener getBackOnClickListener() {
        if (backOnClickListener == null) {
            backOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back is posted through runOnUiThread, which runs it at once when already on
                    // the UI thread.
                    if (isAppCompatActivity()) {
                        getAppCompatActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAppCompatActivity().onBackPressed();
                            }
                        });
                    }
                }
            };
        }
        return backOnClickListener;
    }

    /**
     * Indices below the child manager's count map to that manager; larger ones are shifted down by
     * that count into the activity manager. With 2 child entries, index 3 reads activity entry 1.
     */
    private FragmentManager.BackStackEntry getBackStackEntryAt(int index) {
        if (childFragmentManager != null) {
            if (childFragmentManager.getBackStackEntryCount() > index) {
                return childFragmentManager.getBackStackEntryAt(index);
            } else {
                index -= childFragmentManager.getBackStackEntryCount();
            }
        }
        return getAppCompatActivity().getSupportFragmentManager().getBackStackEntryAt(index);
    }

    /**
     * Total across both managers, matching the index space of getBackStackEntryAt.
     */
    private int getBackStackEntryCount() {
        int c = getAppCompatActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (childFragmentManager != null) {
            c += childFragmentManager.getBackStackEntryCount();
        }
        return c;
    }

    /**
     * Returns a new view on each call: either the inflated delimiter layout or a plain TextView
     * showing ">".
     */
    private View getDelimiter() {
        if (getItemDelimiter() != null) {
            return inflate(getContext(), getItemDelimiter(), null);
        } else {
            TextView text = new TextView(getContext());
            text.setText(DEFAULT_TEXT_DELIMITER);
            return text;
        }
    }

    private void init(AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.FragmentBreadCrumbs, 0, 0);

            // Missing resource attributes come back as -1 and are stored as null to mark them
            // unset.
            itemLayoutIdClickable = a.getResourceId(R.styleable.FragmentBreadCrumbs_itemLayoutIdClickable, -1);
            if (itemLayoutIdClickable < 0) {
                itemLayoutIdClickable = null;
            }
            itemTextViewIdClickable = a.getResourceId(R.styleable.FragmentBreadCrumbs_itemTextViewIdClickable, -1);
            if (itemTextViewIdClickable < 0) {
                itemTextViewIdClickable = null;
            }

            itemDelimiter = a.getResourceId(R.styleable.FragmentBreadCrumbs_itemDelimiter, -1);
            if (itemDelimiter < 0) {
                itemDelimiter = null;
            }
            showDelimiter = a.getBoolean(R.styleable.FragmentBreadCrumbs_showDelimiter, true);

            itemLayoutIdCurrent = a.getResourceId(R.styleable.FragmentBreadCrumbs_itemLayoutIdCurrent, -1);
            if (itemLayoutIdCurrent < 0) {
                itemLayoutIdCurrent = null;
            }
            itemTextViewIdCurrent = a.getResourceId(R.styleable.FragmentBreadCrumbs_itemTextViewIdCurrent, -1);
            if (itemTextViewIdCurrent < 0) {
                itemTextViewIdCurrent = null;
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        // Only the activity's manager gets a listener; changes in the child manager appear only
        // when another trigger rebuilds the trail.
        if (isAppCompatActivity()) {
            // update when backstack changes
            getAppCompatActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    //слушаем при событиях добавление/удаление фрагмента в activity контейнер
                    updateNavigation();
                }
            });
        }
    }

    private boolean isAppCompatActivity() {
        // True for any Activity, while getAppCompatActivity casts to AppCompatActivity.
        return getContext() instanceof Activity;
    }

    /**
     * Обновление хлебных крошек
     */
    private void updateNavigation() {
        // In edit mode, one sample clickable item, an optional delimiter and a sample current item
        // are added, and no earlier views are removed.
        if (isInEditMode()) {
            //раздельное отображение шаблонов
            final String title = null;

            //кастомный шаблон под клик
            addView(createViewItem(title, getBackOnClickListener()));

            if (showDelimiter) {
                addView(getDelimiter());
            }
            //кастомный шаблон текущего элемента
            addView(createViewItem(title, null));
        } else if (isAppCompatActivity()) {
            //очистка перед перестроением
            removeAllViews();

            //кол-во записей в истории
            final int stackEntryCount = getBackStackEntryCount();
            // show previous entry
            if (stackEntryCount > 1) {
                // get the 2nd entry from top from the FragmentManager Stack
                final FragmentManager.BackStackEntry entry = getBackStackEntryAt(stackEntryCount - 2);

                //кастомный шаблон под клик
                addView(createViewItem(String.valueOf(entry.getBreadCrumbTitle()), getBackOnClickListener()));
            } else if (baseItemName != null) {
                // The base item appears only when there is no previous entry. It is clickable,
                // leading back, when exactly one entry exists, and plain when there are none.
                final String title = getContext().getString(baseItemName);

                if (stackEntryCount > 0) {
                    //кастомный шаблон под клик
                    addView(createViewItem(title, getBackOnClickListener()));
                } else {
                    //кастомный шаблон текущего элемента
                    addView(createViewItem(title, null));
                }
            }

            // With 3 entries the trail is entry 1 (clickable), delimiter, entry 2. With 1 entry
            // and a base name it is base (clickable), delimiter, entry 0. With 0 entries only the
            // base item appears.
            if (stackEntryCount > 0) {
                // show divider if we have some entries in the backstack
                if (showDelimiter) {
                    addView(getDelimiter());
                }
                //текущая запись истории
                final FragmentManager.BackStackEntry currentEntry = getBackStackEntryAt(stackEntryCount - 1);
                // A null entry ends the rebuild after the delimiter has been added.
                if (currentEntry == null) {
                    return;
                }
                //кастомный шаблон текущего элемента
                addView(createViewItem(String.valueOf(currentEntry.getBreadCrumbTitle()), null));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //скрытие клавиатуры при нажатии на фрагменты с хлебным меню
        BaseFragment.hideSoftKeyboard(((Activity) getContext()));

        // Every touch event reaching this view first hides the soft keyboard through BaseFragment,
        // with the context cast to Activity.
        return super.dispatchTouchEvent(ev);
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getBaseItemName() {
        // Unboxes baseItemName, so it throws NullPointerException if setBaseItemName was never
        // called.
        return baseItemName;
    }

    public Integer getItemDelimiter() {
        return itemDelimiter;
    }

    /**
     * Задаёт строковый ресурс базового элемента
     */
    public void setBaseItemName(int resourceId) {
        // The rebuild is posted to the view's message queue, so it runs on the UI thread after the
        // current work; each call posts another rebuild.
        baseItemName = resourceId;

        // отложенное обновление
        post(new Runnable() {
            @Override
            public void run() {
                // update breadcrumbs
                updateNavigation();
            }
        });
    }

    /**
     * FragmentManager для вложенных фрагментов
     *
     * @param childFragmentManager дочерний фрагментменеджер
     */
    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        // Does not rebuild the trail itself; entries from this manager appear on the next
        // updateNavigation.
        this.childFragmentManager = childFragmentManager;
    }
}
