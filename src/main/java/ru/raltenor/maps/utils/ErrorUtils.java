/*
 * Shows an error message in a popup dropped down under an anchor view. The popup closes when
 * tapped, or when a touch lands outside it.
 */
package ru.raltenor.maps.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.raltenor.maps.R;

public class ErrorUtils {
    public static void showError(final Context c, final int errorResId, final View anchor) {
        // c must be non-null here, because the resource is resolved before the String overload
        // checks its arguments.
        showError(c, c.getString(errorResId), anchor);
    }

    public static void showError(final Context c, final String msg, final View anchor) {
        // A null context or anchor, or an empty message, shows nothing.
        if (c == null || TextUtils.isEmpty(msg) || anchor == null) {
            return;
        }

        final View layout = View.inflate(c, R.layout.raltenor_maps_popup_error, null);

        @SuppressWarnings("unused")
		ImageView iv_icon = (ImageView) layout.findViewById(R.id.iv_icon);
        ((TextView)layout.findViewById(R.id.tv_text)).setText(msg);

        final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(c, R.drawable.maps_bg_error_popupmenu));

        // These flags, with the background set above, let the popup receive outside touches, which
        // the interceptor below handles.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setTouchInterceptor(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // Outside touches close the popup and are consumed. Every other event returns
                // false, so normal handling goes on.
                if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    //закрываем при клике за пределами попапа
                    popupWindow.dismiss();

                    return true;
                }

                return false;
            }
        });

        layout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (popupWindow == null) {
                    return;
                }
                popupWindow.dismiss();
            }
        });

        // The popup is placed below the anchor view.
        popupWindow.showAsDropDown(anchor);
    }
}
