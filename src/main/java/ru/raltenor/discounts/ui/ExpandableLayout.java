/*
 * LinearLayout that switches its height between a collapsed height and a remembered expanded
 * height by animating it. A toggle comes from a click on an optional button, found by the id given
 * in XML, or from a down touch outside that button while collapsed. HeightMetrics, created on
 * first use, records the current height as the expanded height and collapsedHeight as the
 * collapsed one, and judges the state from the live height. After each animation the listener
 * swaps the button image to match the new state.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.raltenor.discounts.R;

public class ExpandableLayout extends LinearLayout {

    public static final int DEFAULT_DURATION = 100;

    private int expandableButtonExpandBackground;
    private int expandableButtonCollapseBackground;
    private View expandableButton;
    private int expandableButtonId;

    private int duration;
    /**
     * Set only from XML attributes; a layout built in code keeps zero.
     */
    private int collapsedHeight;
    private HeightMetrics heightMetrics;

    private Rect rect = new Rect();

    public ExpandableLayout(Context context) {
        super(context);

        init(null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    @TargetApi(11)
    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private Animation.AnimationListener createAnimationListener(View button){
        if (button == null)
            return null;

        return new ChangePanelStateAnimationListener(this, button,
                expandableButtonExpandBackground, expandableButtonCollapseBackground);
    }

    private int getDefaultCollapsedHeight(){
        return getResources().getDimensionPixelSize(R.dimen.min_height_expandable_panel);
    }

    /**
     * findViewById here only finds children that already exist during construction;
     * onAttachedToWindow tries again when no button was found.
     */
    private void init(AttributeSet attrs){
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = this.getContext().obtainStyledAttributes(attrs, R.styleable.DiscountsExpandableLayout);

                expandableButtonId = a.getResourceId(R.styleable.DiscountsExpandableLayout_expandableButtonId, 0);
                expandableButtonExpandBackground = a.getResourceId(R.styleable.DiscountsExpandableLayout_expandableButtonExpandBackground, R.drawable.bt_panel_down);
                expandableButtonCollapseBackground = a.getResourceId(R.styleable.DiscountsExpandableLayout_expandableButtonCollapseBackground, R.drawable.bt_panel_up);
                duration = a.getDimensionPixelSize(R.styleable.DiscountsExpandableLayout_discounts_duration, DEFAULT_DURATION);
                collapsedHeight = a.getDimensionPixelSize(R.styleable.DiscountsExpandableLayout_collapsedHeight, getDefaultCollapsedHeight());
            }
            finally {
                if (a != null) {
                    a.recycle();
                }
            }
            initButton();
        }
    }

    private void initButton() {
        View b = findViewById(expandableButtonId);
        if (b != null) {
            setExpandableButton(b);
        }
    }

    /**
     * Only a down event while collapsed toggles; once expanded, touches pass on to the children.
     */
    private boolean isTouchEventToExpandable(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return false;

        if (getHeightMetrics().isExpanded())
            return false;

        // если есть у нас expandableButton, то проверяем что тянем не за нее.
        // в противном случае, тянем все окно целиком
        if (expandableButton != null) {
            // getHitRect gives the button's bounds in its parent's coordinates, which match this
            // event's coordinates when the button is a direct child.
            expandableButton.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming the down event keeps it from the children; later events of the gesture are not
        // down events and go through normal dispatch.
        if (isTouchEventToExpandable(ev)) {
            expandOrCollapse(duration, createAnimationListener(expandableButton));
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Pins the current pixel height and clears the weight so the explicit height drives the size,
     * then animates between heights chosen at call time: a collapsed layout goes from minHeight to
     * maxHeight.
     */
    public void expandOrCollapse(int duration, Animation.AnimationListener animationListener){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = getHeight();
        params.weight = 0f;
        setLayoutParams(params);
        Animation animation = new ChangeHeightAnimation(this, duration, getHeightMetrics().getStartHeight(), getHeightMetrics().getTargetHeight());
        if(animationListener != null)
            animation.setAnimationListener(animationListener);

        startAnimation(animation);
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    /**
     * maxHeight becomes the view's height at the first call, so the layout's state at that moment
     * defines the expanded size.
     */
    public HeightMetrics getHeightMetrics() {
        if(heightMetrics == null)
            heightMetrics = new HeightMetrics(this);
        return heightMetrics;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (expandableButton == null) {
            initButton();
        }
    }

    public void setExpandableButton(View expandableButton) {
        this.expandableButton = expandableButton;
        // Replaces any click listener already on the button; the new listener keeps the duration
        // current at this call.
        expandableButton.setOnClickListener(new OnExpandableClickListener(this,
                createAnimationListener(expandableButton), duration));
    }

    /**
     * isExpanded is read before maxHeight changes, since it measures against maxHeight. A
     * collapsed layout only stores the value for its next expansion; an expanded one moves to the
     * new height, animated from its current height after cancelling an unfinished animation, or
     * set at once.
     */
    public void setMaxHeight(int maxHeight, boolean animate){
        if (getHeightMetrics().maxHeight == maxHeight)
            return;
        boolean isExpanded = getHeightMetrics().isExpanded();
        getHeightMetrics().maxHeight = maxHeight;
        if (isExpanded) {
            if (animate) {
                if (getAnimation() != null && !getAnimation().hasEnded())
                    getAnimation().cancel();
                startAnimation(new ChangeHeightAnimation(this, duration, getHeight(), maxHeight));
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                params.height = maxHeight;
                params.weight = 0f;
                setLayoutParams(params);
            }
        }
    }

    private static class OnExpandableClickListener implements OnClickListener {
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

    private static class ChangePanelStateAnimationListener implements Animation.AnimationListener{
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

        /**
         * ImageButton and ImageView get the resource as their image; any other view gets it as
         * background.
         */
        private void setBackgroundResource(int backgroundResource){
            if (expandableButton instanceof ImageButton)
                ((ImageButton) expandableButton).setImageResource(backgroundResource);
            else if (expandableButton instanceof ImageView)
                ((ImageView) expandableButton).setImageResource(backgroundResource);
            else
                expandableButton.setBackgroundResource(backgroundResource);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs after the height change, so the state tested is the new one.
            if (expandableLayout.getHeightMetrics().isExpanded())
                setBackgroundResource(expandedBackground);
            else
                setBackgroundResource(collapsedBackground);
        }
    }

    private static class HeightMetrics{
        private int maxHeight = 0;
        private int minHeight = 0;

        private ExpandableLayout expandableLayout;

        private HeightMetrics(ExpandableLayout expandableLayout) {
            this.expandableLayout = expandableLayout;
            maxHeight = expandableLayout.getHeight();
            minHeight = expandableLayout.getCollapsedHeight();
        }

        /**
         * A params height below zero, such as MATCH_PARENT or WRAP_CONTENT, is replaced by the
         * actual height. The layout counts as expanded within 10% of maxHeight: with maxHeight
         * 500, a height of 460 is expanded and 440 is not.
         */
        private boolean isExpanded(){
            float currentHeight = expandableLayout.getLayoutParams().height;
            if (currentHeight < 0)
                currentHeight = expandableLayout.getHeight();
            return (Math.abs(maxHeight - currentHeight) < 0.1*maxHeight);
        }

        private int getStartHeight(){
            if (isExpanded())
                return maxHeight;
            return minHeight;
        }

        private int getTargetHeight(){
            if (isExpanded())
                return minHeight;
            return maxHeight;
        }
    }
}
