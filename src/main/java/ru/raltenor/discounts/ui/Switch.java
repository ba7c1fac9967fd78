/*
 * A two-option switch built from a layout that holds a RadioGroup with two RadioButtons. init
 * gives each button its own listener tagged LEFT or RIGHT and applies the optional text, color and
 * size attributes to both buttons. When a button changes to checked, its tag goes to the single
 * OnSwitchListener stored in listener. setCheckedButton uses the same path, so a programmatic
 * change also notifies the listener. getCheckedButton reads the state back from the buttons
 * themselves.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

/**
 * Переключатель, на два варианта.
 * Создан на базе RadioGroup.
 */
public class Switch extends LinearLayout {
	
	/**
	 * Called only when a button changes to checked, never when one changes to unchecked.
	 */
	public interface OnSwitchListener {
		void onSwitch(SwitchButton value);
	}
	
	public enum SwitchButton {
		LEFT,
		RIGHT
	}
	
	private RadioGroup rgGroup;
    private RadioButton rbLeftButton;
    private RadioButton rbRightButton;
	
	/**
	 * The only external receiver; while it is null, check changes are ignored.
	 */
	private OnSwitchListener listener;
	
	public Switch(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Every constructor calls this first, because all public methods dereference the button fields
	 * assigned here.
	 */
	private void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.ll_switch, this);
		rgGroup = (RadioGroup) findViewById(R.id.rg_group);
		
		rbLeftButton = (RadioButton) findViewById(R.id.rb_leftButton);
		rbRightButton = (RadioButton) findViewById(R.id.rb_rightButton);
		
		// Each button gets its own listener instance that carries its side, so one callback class
		// serves both buttons.
		OnRadioButtonCheckedChangeListener leftListener = new OnRadioButtonCheckedChangeListener(SwitchButton.LEFT);
		rbLeftButton.setOnCheckedChangeListener(leftListener);

		OnRadioButtonCheckedChangeListener rightListener = new OnRadioButtonCheckedChangeListener(SwitchButton.RIGHT);
		rbRightButton.setOnCheckedChangeListener(rightListener);
		
		TypedArray styled = null;
		try {
			// Each attribute below is applied only when it names a resource (a non-zero id), so
			// any attribute that is not set keeps the value from the layout.
			styled = getResources().obtainAttributes(attrs, R.styleable.Switch);
			
			int leftTextId = styled.getResourceId(R.styleable.Switch_leftText, 0);
			if (leftTextId != 0) {
				rbLeftButton.setText(leftTextId);
			}
			
			int rightTextId = styled.getResourceId(R.styleable.Switch_rightText, 0);
			if (rightTextId != 0) {
				rbRightButton.setText(rightTextId);
			}

			int textColorId = styled.getResourceId(R.styleable.Switch_textColor, 0);
			if (textColorId != 0) {
				// Both buttons get one shared color list, so their colors stay the same.
				ColorStateList textColor = getResources().getColorStateList(textColorId);
				rbRightButton.setTextColor(textColor);
				rbLeftButton.setTextColor(textColor);
			}
			
			int textSizeId = styled.getResourceId(R.styleable.Switch_textSize, 0);
			if (textSizeId != 0) {
				// В режиме редактирования экрана используется фиксированный размер текста.
				float textSize;
				if (!isInEditMode()) {
					textSize = getResources().getDimensionPixelSize(textSizeId);
				} else {
					textSize = 32.0F;
				}
	            // The dimension is already in whole pixels, so it is passed as COMPLEX_UNIT_PX to
	            // keep it from being scaled again as sp.
	            rbRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	            rbLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
	    }
	    catch (Exception ex) {
	        // The error is logged rather than rethrown, so the view still shows with the
	        // attributes applied before the failure.
	        Logger.e(ex);
			if (styled != null) {
				styled.recycle();
			}
	    }
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Returns null when neither button is checked, for example when the layout checks none and
	 * nothing has been selected yet.
	 */
	public SwitchButton getCheckedButton() {
		if (rbLeftButton.isChecked()) {
			return SwitchButton.LEFT;
		}
		else if (rbRightButton.isChecked()) {
			return SwitchButton.RIGHT;
		}
		else {
			return null;
		}
	}

	/**
	 * butt must not be null, because a switch on a null enum throws NullPointerException. Checking
	 * a button that is already checked changes nothing and fires no callback.
	 */
	public void setCheckedButton(SwitchButton butt) {
		switch (butt) {
		case LEFT:
			rbLeftButton.setChecked(true);
			break;
		case RIGHT:
			rbRightButton.setChecked(true);
			break;
		}
	}
	
	/**
	 * Replaces any earlier listener. Passing null stops notifications.
	 */
	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Если RadioButton меняет свое значение на "выбран", вызываем внешний обработчик.
	 * RadioButton также меняет свое значение на «не выбран» при выборе другого RadioButton.
	 */
	private class OnRadioButtonCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private SwitchButton selectedButton;

		OnRadioButtonCheckedChangeListener(SwitchButton switchButton) {
			this.selectedButton = switchButton;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When the check moves from one side to the other, the old button fires with isChecked
			// false and is filtered out here, so the listener is called once per switch.
			if (isChecked && listener != null) {
				listener.onSwitch(selectedButton);
			}
		}
	};
	
}
