/*
 * Builds map intents, formats distances and picks a device location. Both intent builders target
 * the MapsActivity class of the com.google.android.apps.maps package and wrap the intent in a
 * chooser with the given title. buildMapsRouteIntent asks getBestLocation for a start point, which
 * queries each provider through getProviderLocation; getDefaultLocation supplies one fixed
 * Location made on first use.
 */
package ru.raltenor.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.math.BigDecimal;

public class MapsUtils {
	
	private static Location defaultLocation;

	public static Intent buildMapsRouteIntent(Context context, String lat, String lon, String title) {
		String sourceCoordinates = "";
		Location currentLocation = getBestLocation(context);
		// With no known location only daddr is sent, as in maps?daddr=3,4; otherwise
		// maps?saddr=1.5,2.5&daddr=3,4. lat and lon go into the URI as given, without encoding.
		if (currentLocation != null) {
			sourceCoordinates = "saddr=" + currentLocation.getLatitude() 
				+ "," + currentLocation.getLongitude() + "&";
		}
		String uri = "http://maps.google.com/maps?" + sourceCoordinates + "daddr=" + lat + "," + lon; 
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
			      Uri.parse(uri));
		intent.setClassName("com.google.android.apps.maps", 
		        "com.google.android.maps.MapsActivity");
		return Intent.createChooser(intent, title);
	}
	
	public static Intent buildGeoIntent(String lat, String lon, String title, String chooseTitle) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon
						+ "(" + title + ")"));
		intent.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		return Intent.createChooser(intent, chooseTitle);
	}
	
	public static String formatDistance(Context context, Long distance) {
        String finalDistanceString;
        // null and -1 give "--". Up to 500, other negatives included, the whole number plus the m
        // string; 1250 becomes 1.25 and rounds HALF_UP to 1.3 plus km; from 100000 on no decimals,
        // so 123456 gives 123; exactly Integer.MAX_VALUE gives an empty string.
        if(distance!=null && distance!=-1L){
            if(distance<=500){
                finalDistanceString = Math.round(distance)+context.getString(ResourceIds.m);
            }else if(distance<100000){
                BigDecimal bigDecimal= new BigDecimal(distance/1000f);
                finalDistanceString = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)+context.getString(ResourceIds.km);
            }else if(Integer.MAX_VALUE==distance){
                finalDistanceString="";
            }else{
                BigDecimal bigDecimal= new BigDecimal(distance/1000f);
                finalDistanceString = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)+context.getString(ResourceIds.km);
            }
        }else{
            finalDistanceString="--";
        }
        return finalDistanceString;
    }
	
	public static Location getBestLocation(Context c) {
		Location res = null;
		res = getProviderLocation(LocationManager.GPS_PROVIDER, c);
		// Five minutes before now in milliseconds; a fix older than this makes the next provider
		// be tried.
		long timeThreshold = System.currentTimeMillis() - 1000 * 60 * 5;
		if (res == null 
				|| res.getTime() < timeThreshold) {
			Location r1 = getProviderLocation(LocationManager.NETWORK_PROVIDER, c);
			// A missing fix is replaced even by a null result, an existing one only by a newer
			// fix, so the result can still be null or older than five minutes.
			if (res == null
					|| (r1 != null && r1.getTime() > res.getTime()))
				res = r1;
		}
		if (res == null
				|| res.getTime() < timeThreshold) {
			Location r1 = getProviderLocation(LocationManager.PASSIVE_PROVIDER, c);
			if (res == null
					|| (r1 != null && r1.getTime() > res.getTime()))
				res = r1;
		}
		return res;
	}
	
	public static Location getProviderLocation(String providerName, Context context) {
    	Location location = null;
    	LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	try {
    		// A disabled provider gives null, and any exception, such as a SecurityException
    		// without location permission, is logged at info level and also gives null.
    		if(locManager.isProviderEnabled(providerName))
        		location = locManager.getLastKnownLocation(providerName);
    	} catch (Exception ex) {
    		Logger.info("New Location Receiver", "Cannot access Provider " + providerName);
    	}
    	return location;
    }

	public static Location getDefaultLocation() {
		// Built once with an empty provider name; the same mutable instance is returned on every
		// call, so changing it affects all callers.
		if (defaultLocation == null) {
			defaultLocation = new Location("");
			defaultLocation.setLatitude(55.747335);
			defaultLocation.setLongitude(37.628646);
		}
		return defaultLocation;
	}
}
