/*
 * A LinearLayout that switches between its full height and a collapsed height with an animation,
 * triggered by a click on a designated button or by a touch anywhere on the collapsed panel. init
 * reads the button id, the button images, the duration and the collapsed height from XML, and the
 * button is looked up once the view is attached. HeightMetrics captures the full and collapsed
 * heights on first use and decides the current state. ChangePanelStateAnimationListener swaps the
 * button's image or background when an animation ends.
 */
package ru.raltenor.maps.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.raltenor.maps.R;
import ru.raltenor.maps.ui.animation.ChangeHeightAnimation;

/** Панель, которая раскрывается и сворачивается по кнопке или по касанию свёрнутой панели. */
public class ExpandableLayout extends LinearLayout {

    public static final int DEFAULT_DURATION = 100;

    private int expandableButtonExpandBackground;
    private int expandableButtonCollapseBackground;
    private int expandableButtonId;
    /**
     * Used for touch toggles and copied into the button's click listener when the button is set.
     */
    private int duration = DEFAULT_DURATION;
    /**
     * Created lazily by getHeightMetrics and never reset, so the heights it captured on first use
     * stay fixed for the life of the view.
     */
    private HeightMetrics heightMetrics;
    private Rect rect = new Rect();

    protected View expandableButton;
    protected int collapsedHeight;

    public ExpandableLayout(Context context) {
        super(context);
        init(null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Returns null when there is no button, and expandOrCollapse then runs the animation without a
     * listener.
     */
    protected Animation.AnimationListener createAnimationListener(View button) {
        if (button == null)
            return null;
        return new ChangePanelStateAnimationListener(this, button,
                expandableButtonExpandBackground, expandableButtonCollapseBackground);
    }

    protected int getDefaultCollapsedHeight() {
        return 0;
    }

    /**
     * With null attrs nothing is read, so the resource ids stay 0, duration stays DEFAULT_DURATION
     * and collapsedHeight stays 0, even if a subclass overrides getDefaultCollapsedHeight.
     */
    protected void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = getContext().obtainStyledAttributes(attrs, R.styleable.MapsExpandableLayout);
                expandableButtonId = a.getResourceId(R.styleable.MapsExpandableLayout_maps_expandableButtonId, 0);
                expandableButtonExpandBackground = a.getResourceId(R.styleable.MapsExpandableLayout_maps_expandableButtonExpandBackground, 0);
                expandableButtonCollapseBackground = a.getResourceId(R.styleable.MapsExpandableLayout_maps_expandableButtonCollapseBackground, 0);
                duration = a.getInt(R.styleable.MapsExpandableLayout_maps_duration, DEFAULT_DURATION);
                collapsedHeight = a.getDimensionPixelSize(R.styleable.MapsExpandableLayout_maps_collapsedHeight, getDefaultCollapsedHeight());
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }

    private void initButton() {
        View b = findViewById(expandableButtonId);
        if (b != null) {
            setExpandableButton(b);
        }
    }

    /**
     * Only an ACTION_DOWN on a collapsed panel counts. For example, a down inside the button's hit
     * rectangle returns false so the button's own click listener handles it, while a down anywhere
     * else returns true.
     */
    protected boolean isTouchEventToExpandable(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return false;
        if (getHeightMetrics().isExpanded())
            return false;
        // если есть кнопка, то касание кнопки обрабатывает она сама
        if (expandableButton != null) {
            // getHitRect gives the bounds in the button's parent coordinates, which match the
            // event's coordinates when the button is a direct child of this layout.
            expandableButton.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming the down event toggles the panel and keeps the event from reaching the child
        // views.
        if (isTouchEventToExpandable(ev)) {
            expandOrCollapse(duration, createAnimationListener(expandableButton));
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void expandOrCollapse(int duration, Animation.AnimationListener animationListener) {
        // Pinning the layout height to the current pixel height and clearing the weight gives the
        // animation a fixed starting size, instead of one that LinearLayout derives from the
        // weight.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = getHeight();
        params.weight = 0f;
        setLayoutParams(params);
        // The state is read before the animation starts: when expanded it passes max then min,
        // when collapsed min then max. For example, max 400 and min 0 give 400 then 0 when
        // expanded.
        Animation animation = new ChangeHeightAnimation(this, duration,
                getHeightMetrics().isExpanded() ? getHeightMetrics().getMaxHeight() : getHeightMetrics().getMinHeight(),
                getHeightMetrics().isExpanded() ? getHeightMetrics().getMinHeight() : getHeightMetrics().getMaxHeight());
        if (animationListener != null)
            animation.setAnimationListener(animationListener);
        startAnimation(animation);
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    public int getDuration() {
        return duration;
    }

    public int getExpandableButtonCollapseBackground() {
        return expandableButtonCollapseBackground;
    }

    public int getExpandableButtonExpandBackground() {
        return expandableButtonExpandBackground;
    }

    public int getExpandableButtonId() {
        return expandableButtonId;
    }

    /**
     * The first call captures the current height as the maximum, so it has to come while the panel
     * is laid out at full height; a first call before layout would record 0.
     */
    public HeightMetrics getHeightMetrics() {
        if (heightMetrics == null)
            heightMetrics = new HeightMetrics(this);
        return heightMetrics;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A button already given through setExpandableButton is kept; otherwise the XML id is
        // looked up among this layout's descendants, which exist by now.
        if (expandableButton == null) {
            initButton();
        }
    }

    public void setExpandableButton(View expandableButton) {
        this.expandableButton = expandableButton;
        // The listener copies the duration and a new animation listener at this call, so it keeps
        // using the values current at this moment.
        expandableButton.setOnClickListener(new OnExpandableClickListener(this,
                createAnimationListener(expandableButton), duration));
    }

    protected static class OnExpandableClickListener implements OnClickListener {
        private ExpandableLayout expandableLayout;
        private int duration;
        private Animation.AnimationListener animationListener;

        public OnExpandableClickListener(ExpandableLayout expandableLayout,
                                         Animation.AnimationListener animationListener, int duration) {
            this.expandableLayout = expandableLayout;
            this.duration = duration;
            this.animationListener = animationListener;
        }

        @Override
        public void onClick(View v) {
            expandableLayout.expandOrCollapse(duration, animationListener);
        }
    }

    public static class ChangePanelStateAnimationListener implements Animation.AnimationListener {
        private final ExpandableLayout expandableLayout;
        private final View expandableButton;
        private final int expandedBackground;
        private final int collapsedBackground;

        public ChangePanelStateAnimationListener(ExpandableLayout expandableLayout, View expandableButton,
                                                 int expandedBackground, int collapsedBackground) {
            this.expandableLayout = expandableLayout;
            this.expandableButton = expandableButton;
            this.expandedBackground = expandedBackground;
            this.collapsedBackground = collapsedBackground;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The state is checked after the animation has finished, so the resource matches the
            // new state. An ImageView gets it as its image, and any other view gets it as its
            // background.
            int background = expandableLayout.getHeightMetrics().isExpanded() ? expandedBackground : collapsedBackground;
            if (expandableButton instanceof ImageView)
                ((ImageView) expandableButton).setImageResource(background);
            else
                expandableButton.setBackgroundResource(background);
        }
    }

    protected static class HeightMetrics {
        private final int maxHeight;
        private final int minHeight;
        private final ExpandableLayout expandableLayout;

        protected HeightMetrics(ExpandableLayout expandableLayout) {
            this.expandableLayout = expandableLayout;
            maxHeight = expandableLayout.getHeight();
            minHeight = expandableLayout.getCollapsedHeight();
        }

        protected int getMaxHeight() {
            return maxHeight;
        }

        protected int getMinHeight() {
            return minHeight;
        }

        protected boolean isExpanded() {
            // A negative layout height, such as match_parent or wrap_content, has no pixel value,
            // so the measured height is used instead.
            float currentHeight = expandableLayout.getLayoutParams().height;
            if (currentHeight < 0)
                currentHeight = expandableLayout.getHeight();
            // Expanded means within 10% of the maximum. With max 400, a height of 370 differs by
            // 30, which is under 40, so it counts as expanded; 350 differs by 50 and does not.
            return Math.abs(maxHeight - currentHeight) < 0.1 * maxHeight;
        }
    }
}
