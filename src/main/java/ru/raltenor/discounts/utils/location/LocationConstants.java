/*
 * Holds shared location settings: a fallback coordinate and map zoom, factors for turning degrees
 * into meters, and the distance and time limits for location updates, with the intervals derived
 * from seconds.
 */
package ru.raltenor.discounts.utils.location;

/**
 * Location-related constants
 */
public class LocationConstants {
	public static final double DEFAULT_LAT = 55.7472882;
	public static final double DEFAULT_LON = 37.628604;
	public static final float	DEFAULT_ZOOM = 13.f;

	// in meters
	public static final int METERS_IN_ARCMINUTE = 1852;
	/**
	 * Multiplied with METERS_IN_ARCMINUTE, one degree comes to 1852 * 60 = 111120 meters.
	 */
	public static final int MINUTES_IN_DEGREE = 60;
	// Request code to use when launching the resolution activity
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	public static final int METERS_BETWEEN_UPDATES_MIN = 50;
	public static final int METERS_BETWEEN_UPDATES_MAX = 150;
	/**
	 * 1 * 60 * 1000 = 60000 ms, one minute.
	 */
	public static final int		MILLIS_BETWEEN_UPDATES_MAX	= 1 * 60 * 1000;

	public static final int		UPDATE_INTERVAL_IN_SECONDS				= 5;
	public static final int MILLISECONDS_PER_SECOND = 1000;
	/*
	* Intervals in milliseconds for getting location updates
	*/
	public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	public final static int	FASTEST_INTERVAL_IN_SECONDS	= 1;
	/**
	 * 1000 * 1 = 1000 ms, against 1000 * 5 = 5000 ms for UPDATE_INTERVAL.
	 */
	public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

}
