/*
 * Supplies Google Maps marker icons as BitmapDescriptors, decoding each drawable once per helper
 * and caching it by resource id. It also computes, on first use, the marker pin height and a
 * vertical offset taken from a dimension resource. All state lives in the instance, so separate
 * helpers decode separately.
 */
package ru.raltenor.discounts.ux.geopoints;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

public class BitmapDescriptorHelper {
	private static final String TAG = "BitmapDescriptorHelper";

	private final Context context;
	private HashMap<Integer, BitmapDescriptor> descriptorsMap = new HashMap<Integer, BitmapDescriptor>();
	private Integer yOffset = null;
	private int pinHeight;

	public BitmapDescriptorHelper(Context context) {
		this.context = context;
	}

	/**
	 * A cache hit returns the stored descriptor. If decoding throws, the exception is logged, null
	 * is returned and nothing is cached, so the next call tries again.
	 */
	private BitmapDescriptor getBitmapDescriptor(int resId) {
		BitmapDescriptor bitmapDescriptor = null;
		if (descriptorsMap.containsKey(resId)) {
			bitmapDescriptor = descriptorsMap.get(resId);
		} else {
			try {
				bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
				descriptorsMap.put(resId, bitmapDescriptor);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return bitmapDescriptor;
	}

	public BitmapDescriptor getBlue() {
		return getBitmapDescriptor(R.drawable.ic_atm_marker_blue);
	}

	public int getPinHeight() {
		// Zero means not yet measured; the green marker is decoded only to read its height.
		if (0 == pinHeight) {
			pinHeight =  BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_atm_marker_green).getHeight();
		}
		return pinHeight;
	}

	public  int getYOffset() {
		if (null == yOffset) {

			// The cast applies before the doubling, so the dimension is truncated first; for
			// example 10.5 px becomes 10, then 20.
			yOffset = (int) context.getResources().getDimension(R.dimen.ten_dip) * 2;
		}
		return yOffset;
	}

	public BitmapDescriptor getGreen() {
		return getBitmapDescriptor(R.drawable.ic_atm_marker_green);
	}

	public BitmapDescriptor getOrange() {
		return getBitmapDescriptor(R.drawable.ic_atm_marker_orange);
	}

	public BitmapDescriptor getGreenOrange() {
		return getBitmapDescriptor(R.drawable.ic_atm_marker_green_orange);
	}

	public BitmapDescriptor getBlueOrange() {
		return getBitmapDescriptor(R.drawable.ic_atm_marker_blue_orange);
	}

}
