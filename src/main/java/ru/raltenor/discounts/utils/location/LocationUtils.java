/*
 * Builds map intents, formats distances for display, picks an enabled location provider and reads
 * the freshest cached location. createIntentToRouteMap calls getLocation, which calls
 * getLocationByProvider for GPS, then network, then passive, moving on only while the fix it holds
 * is missing or older than five minutes. Each provider call is wrapped in a try/catch, so a
 * failing provider is logged and the next option is tried. mainOfficeLocation is a static value
 * built once and reused by getMainOfficeLocation.
 */
package ru.raltenor.discounts.utils.location;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.math.BigDecimal;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

public class LocationUtils {
	private static final String TAG = LocationUtils.class.getSimpleName();

	/**
	 * Created on the first call to getMainOfficeLocation and reused afterwards.
	 */
	private static Location mainOfficeLocation;

	public static Intent createIntentToRouteMap(Context context, final String lat, final String lng, String infoSubject) {
		String urlString;

		// If no cached fix exists, saddr is left out and the URL carries only daddr.
		Location currentLocation = LocationUtils.getLocation(context);

		urlString = "http://maps.google.com/maps?";
		if (currentLocation != null) {
			// The trailing & separates saddr from the daddr appended next, e.g.
			// saddr=1.5,2.5&daddr=lat,lng.
			urlString +=
				"saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() +
				"&";
		}
		urlString +=
			"daddr=" + lat + "," + lng
		;

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlString));
		// Pins the Maps component; the chooser then wraps the intent with infoSubject as its
		// title.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		return Intent.createChooser(intent, infoSubject);
	}

	public static Intent createIntentToShowInMap(final String lat, final String lng, String label, String infoSubject) {
		// The geo URI centers on the point, and the q part repeats it with the label in
		// parentheses to name the marker.
		final String urlString =
			"geo:" + lat + "," + lng +
			"?q=" + lat + "," + lng + "(" + label + ")"
		;

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlString));
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		return Intent.createChooser(intent, infoSubject);
	}

	public static String formatLength(Context context, Long distance) {
		// Null or -1 means no known distance and is shown as a placeholder.
		if (distance == null || -1 == distance) {
			return "--";
		}

		// distances in meters
		if (distance <= 500) {
			// Values up to 500 stay in meters, e.g. 320 gives 320 followed by the meters suffix.
			return Math.round(distance) + context.getString(R.string.m);
		}

		// distances in kilometers
		if (distance < 100 * 1000) {
			// From 501 to 99999 meters the result is kilometers to one decimal, rounded half up,
			// e.g. 1234 -> 1.234 -> 1.2.
			return new BigDecimal(distance / 1000f).setScale(1, BigDecimal.ROUND_HALF_UP) + context.getString(R.string.km);
		}

		// distances in not specified
		if (Integer.MAX_VALUE == distance) {
			// Integer.MAX_VALUE can only get here because it is above 100000; it yields an empty
			// string instead of a number.
			return "";
		}

		// and finally
		return new BigDecimal(distance / 1000f).setScale(0, BigDecimal.ROUND_HALF_UP) + context.getString(R.string.km);
	}

	public static String getBestEnabledProvider(Context context) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);


		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		// enabledOnly=true limits the choice to enabled providers; if the name fails the check
		// below, the fixed names are tried in order.
		String bestProviderName = locationManager.getBestProvider(criteria, true);

		// если не получилось, попробуем перебрать варианты

		//noinspection TryWithIdenticalCatches
		try {
			// An exception here, for example from an unusable name, is logged and falls through to
			// the gps check.
			if (locationManager.isProviderEnabled(bestProviderName)) {
				return bestProviderName;
			}
		}
		catch (Exception e) {
			Logger.e(TAG, Logger.getStackTraceString(e));
		}

		//noinspection TryWithIdenticalCatches
		try {
			if (locationManager.isProviderEnabled("gps")) {
				return "gps";
			}
		}
		catch (Exception e) {
			Logger.e(TAG, Logger.getStackTraceString(e));
		}

		//noinspection TryWithIdenticalCatches
		try {
			if (locationManager.isProviderEnabled("network")) {
				return "network";
			}
		}
		catch (Exception e) {
			Logger.e(TAG, Logger.getStackTraceString(e));
		}

		//noinspection TryWithIdenticalCatches
		try {
			if (locationManager.isProviderEnabled("passive")) {
				return "passive";
			}
		}
		catch (Exception e) {
			Logger.e(TAG, Logger.getStackTraceString(e));
		}

		// Reached only when every check fails or throws.
		return null;
	}

	/**
	 * При помощи Android API получает местоположение пользователя
	 *
	 * @param context    контекст выполнения приложения
	 * @return           объект Location в случае успеха полученных данных или null
	 */
	public static Location getLocation(Context context) {
		// GPS is read first; its fix is kept as long as it is at most five minutes old.
		Location loc1 = getLocationByProvider(LocationManager.GPS_PROVIDER, context);
		Location loc2 = null;

		long current = System.currentTimeMillis();
		// 5 * 60 * 1000 = 300000 ms.
		long fiveMins = 5 * 60 * 1000;

		// Example: a GPS fix taken six minutes ago is stale, so a network fix is read and replaces
		// it only if it is newer.
		if (loc1 == null || loc1.getTime() < (current - fiveMins)) {
			loc2 = LocationUtils.getLocationByProvider(LocationManager.NETWORK_PROVIDER, context);

			// A null network result keeps the stale GPS fix rather than dropping it.
			if (loc1 == null || (loc2 != null && loc2.getTime() > loc1.getTime())) {
				loc1 = loc2;

			}
		}

		// Passive is read only if the best fix so far is still missing or stale.
		if (loc1 == null || loc1.getTime() < (current - fiveMins)) {
			loc2 = LocationUtils.getLocationByProvider(LocationManager.PASSIVE_PROVIDER, context);

			if (loc1 == null || (loc2 != null && loc2.getTime() > loc1.getTime())) {
				loc1 = loc2;

			}
		}

		// May still be older than five minutes when nothing fresher exists, or null.
		return loc1;
	}

	/**
	 * Пытается получить объект Location от провайдера
	 *
	 *
	 * @param provider  тип провайдера((GPS, NETWORK, PASSIVE)
	 * @param context   контекст выполнения приложения
	 * @return          объект Location в случае успеха полученных данных или null
	 */
	public static Location getLocationByProvider(String provider, Context context) {
		Location location = null;
		LocationManager locManager = null;
		try {
			locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			if (locManager.isProviderEnabled(provider)) {
				// Reads only the fix the provider has cached; no new location is requested.
				location = locManager.getLastKnownLocation(provider);
			}
		} catch (Throwable e) {
			// Any Throwable, such as a SecurityException, is logged and leaves the result null.
			Logger.i("New Location Receiver", "Cannot access Provider " + provider);
		}

		return location;
	}

	public static Location getMainOfficeLocation() {
		if (LocationUtils.mainOfficeLocation == null) {
			LocationUtils.mainOfficeLocation = new Location("");
			// Only latitude and longitude are set; time, accuracy and the other fields keep their
			// defaults.
			LocationUtils.mainOfficeLocation.setLatitude(LocationConstants.DEFAULT_LAT);
			LocationUtils.mainOfficeLocation.setLongitude(LocationConstants.DEFAULT_LON);
		}

		return LocationUtils.mainOfficeLocation;
	}

	/**
	 * True if GPS or network is enabled; passive is not counted, and a failing check counts as
	 * disabled.
	 */
	public static boolean isProvidersEnabled(Context context) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = false;
		boolean networkEnabled = false;
		
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		return (gpsEnabled || networkEnabled);
		
	}
}
