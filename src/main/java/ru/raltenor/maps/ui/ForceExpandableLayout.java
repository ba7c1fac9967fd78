/*
 * Panel layout that grows and shrinks its own height when its expand button is touched. It
 * animates between the collapsed and expanded heights held in a HeightMetrics object. Touches that
 * pass the expandable check are taken in dispatchTouchEvent and turned into a toggle. forceExpand
 * compares the requested state with the stored flag, pins the current height in the LinearLayout
 * params, starts a ChangeHeightAnimation and flips the flag at once. Animation callbacks go
 * through ChangePanelStateAnimationListener, which also forwards them to the listener set with
 * setAnimationListener.
 */
package ru.raltenor.maps.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import ru.raltenor.maps.R;
import ru.raltenor.maps.ui.animation.ChangeHeightAnimation;

/**
 * Расширение {@link ExpandableLayout Expandable panel}, панель которого раскрывается и сворачивается по касанию кнопки.
 *
 */
public class ForceExpandableLayout extends ExpandableLayout {

	/**
	 * View id looked up for the button handed to the animation listener; read in init, and the
	 * expandable button id when the attribute is absent.
	 */
	private int expandableExpandIconId;

	/**
	 * Extra listener that gets each start, repeat and end callback after the panel's own handling;
	 * may be null.
	 */
	private Animation.AnimationListener animationListener;

	/**
	 * Cached metrics; null means getHeightMetrics must rebuild them.
	 */
	protected HeightMetrics heightMetrics;

	public ForceExpandableLayout(Context context) {
		super(context);
	}

	
	private View getExpandableIconId() {
		return findViewById(expandableExpandIconId);
	}

	@Override
	protected Animation.AnimationListener createAnimationListener(View button) {
		// Without a button no listener is made, so forceExpand then starts the animation with no
		// listener at all.
		if (button == null)
			return null;
		return new ChangePanelStateAnimationListener(this, button,
				this.getExpandableButtonExpandBackground(), this.getExpandableButtonCollapseBackground());
	}

	/**
	 * Касание кнопки раскрытия перехватывается здесь: панель раскрывается или сворачивается, а событие дальше не
	 * передаётся.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isTouchEventToExpandable(event)) {
			expandOrCollapse(getDuration(),
					this.createAnimationListener(getExpandableIconId()));
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	@Override
	protected int getDefaultCollapsedHeight() {
		return 0;
	}

	@Override
	public void expandOrCollapse(int duration, Animation.AnimationListener listener) {
		// The duration argument is not used: forceExpand always animates for getDuration().
		if (this.getHeightMetrics().isExpanded()) {
			this.forceExpand(false, listener);
		} else {
			this.forceExpand(true, listener);
		}
	}

	public void forceExpand(boolean expand) {
		// Builds a fresh listener on each call from the view found for the current icon id.
		forceExpand(expand, createAnimationListener(getExpandableIconId()));
	}

	public Animation.AnimationListener getAnimationListener() {
		return animationListener;
	}

	@Override
	public int getCollapsedHeight() {
		// Zero or negative means not measured yet. The button's laid-out height is preferred, and
		// its measured height is the fallback when it has not been laid out. If the button view is
		// missing, the stored value, possibly 0, is returned unchanged.
		if (collapsedHeight <= 0) {
			View v = findViewById(getExpandableButtonId());
			if (v != null) {
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY);
				collapsedHeight = v.getHeight();
				if (collapsedHeight <= 0) {
					collapsedHeight = v.getMeasuredHeight();
				}
			}
		}
		return collapsedHeight;
	}

	@Override
	protected void init(AttributeSet attrs) {
		super.init(attrs);
		if (null != attrs) {
			TypedArray a = null;
			try {
				a = getContext().obtainStyledAttributes(attrs, R.styleable.MapsExpandableLayout);
				// id иконки для раскрытия можно поставить любую особую, либо
				// используется кнопка по умолчанию
				this.expandableExpandIconId = a.getResourceId(R.styleable.MapsExpandableLayout_expandableExpandIconId,
						getExpandableButtonId());
			} finally {
				if (a != null)
					a.recycle();
			}
		}
	}

	public boolean isExpanded() {
		return this.getHeightMetrics().isExpanded();
	}

	/**
	 * Сбросить все параметры, и перемерить
	 */
	public void resetHeight() {
		// Clearing both fields makes the next getCollapsedHeight and getHeightMetrics calls
		// rebuild them; measure(0, 0) passes an UNSPECIFIED spec of size 0 in both directions.
		collapsedHeight = 0;
		heightMetrics = null;
		this.measure(0, 0);
	}

	public void setAnimationListener(Animation.AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	/**
	 * Слушатель анимации, который дополнительно передаёт события анимации слушателю, заданному через
	 * {@link #setAnimationListener}.
	 */
	public class ChangePanelStateAnimationListener extends ExpandableLayout.ChangePanelStateAnimationListener {

		public ChangePanelStateAnimationListener(ExpandableLayout el, View b, int backgroundResourceExpand,
				int backgroundResourceCollapse) {
			super(el, b, backgroundResourceExpand, backgroundResourceCollapse);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			super.onAnimationEnd(animation);
			// The outer field is read at callback time, so a listener set after the animation
			// started still gets the later events.
			if (animationListener != null) {
				animationListener.onAnimationEnd(animation);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			super.onAnimationRepeat(animation);
			if (animationListener != null) {
				animationListener.onAnimationRepeat(animation);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
			super.onAnimationStart(animation);
			if (animationListener != null) {
				animationListener.onAnimationStart(animation);
			}
		}
	};

	/**
	 * Хранит высоты свернутой и раскрытой панели, а также текущее состояние панели.
	 * 
	 */
	protected static class HeightMetrics extends ExpandableLayout.HeightMetrics {
		private boolean expanded;

		protected HeightMetrics(ExpandableLayout el) {
			super(el);
			// New metrics always start expanded, so rebuilding them in getHeightMetrics or after
			// resetHeight forgets a collapsed state.
			setExpanded(true);
		}

		protected int getStartHeight(boolean needExpand) {
			// Expanding runs from min to max height and collapsing from max to min; with min 40
			// and max 300, a collapse starts at 300 and targets 40.
			return needExpand ? getMinHeight() : getMaxHeight();
		}

		protected int getTargetHeight(boolean needExpand) {
			return needExpand ? getMaxHeight() : getMinHeight();
		}

		@Override
		protected boolean isExpanded() {
			return expanded;
		}

		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}

	}

	/**
	 * Возвращает метрики высоты, пересоздавая их, если высоты еще не измерены.
	 * 
	 */
	@Override
	public HeightMetrics getHeightMetrics() {
		// A non-positive min or max height counts as not measured, so new metrics are built on
		// every call until both are positive.
		if (heightMetrics == null || heightMetrics.getMinHeight() <= 0 || heightMetrics.getMaxHeight() <= 0) {
			heightMetrics = new ForceExpandableLayout.HeightMetrics(this);
		}
		return heightMetrics;
	}

	public ForceExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForceExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Метод для расширения/закрытия панели
	 * 
	 * @param expand
	 *            - раскрыть
	 */
	public void forceExpand(boolean expand, Animation.AnimationListener animationListener) {
		if (getHeightMetrics().isExpanded() != expand) {
			// The cast requires LinearLayout params from the parent; any other params type throws
			// ClassCastException.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
			// Fixing the height to the current pixel height means ChangeHeightAnimation never sees
			// WRAP_CONTENT here and uses the target height as given.
			params.height = getHeight();
			params.weight = 0.0F; // Сбрасываем вес, чтобы перейти к
									// нормальной высоте
			setLayoutParams(params);

			ChangeHeightAnimation a = new ChangeHeightAnimation(this, getDuration(),
					getHeightMetrics().getStartHeight(expand), getHeightMetrics().getTargetHeight(expand));
			if (null != animationListener) {
				a.setAnimationListener(animationListener);
			}
			startAnimation(a);

			// The flag changes when the animation starts, not when it ends, so a second call
			// during the animation works from the new state.
			getHeightMetrics().setExpanded(expand);
		}
	}

	/**
	 * Обновить высоту закрытого состояния, измерив ее заново.
	 */
	public void updateCollapseHeight() {
		collapsedHeight = 0;
		getCollapsedHeight();
	}

	@Override
	public void setExpandableButton(View expandableButton) {
		// A null button throws here. The click listener is given the icon view found now and the
		// duration value read now.
		this.expandableButton = expandableButton;
		this.expandableButton.setOnClickListener(new ExpandableLayout.OnExpandableClickListener(this,
				createAnimationListener(getExpandableIconId()), getDuration()));
	}
}
