/*
 * A content provider built on DbProvider over an SQLite database of geo points (ATMs and offices),
 * their services and the links between offices and services. setContentAuthority must run first:
 * it sets the authority the constructor passes to DbProvider and builds the UriMatcher that query
 * and update consult. URIs made by the build* helpers map to custom SQL here: a point by its ATM
 * or office id, the sorted distinct settlements per point type, an office's services through a
 * join, and a bulk recompute of each point's distance from a given position. Every other URI goes
 * to DbProvider. After a schema upgrade, the cached timestamps and location in GeoPointPreferences
 * are cleared.
 */
package ru.raltenor.maps.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import ru.raltenor.base.providers.DbProvider;
import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.FullAddress;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.ServiceItem;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkItem;
import ru.raltenor.maps.services.responses.geopoints.WorkTime;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;
import ru.raltenor.utils.HeightMeasurer;
import ru.raltenor.utils.SelectionBuilder;

public class DbGeoPoints extends DbProvider {

    /**
     * Set only by setContentAuthority; createUri and the constructor read it, so it must be set
     * before either runs.
     */
    public static String AUTHORITY;

    private static final String ENTITIES_PACKAGE_NAME = "ru.raltenor.maps.services.responses.geopoints";
    private static final int DB_VERSION = 15;
    private static final String DB_NAME = "dbgeopoints";

    static {
        // Registers the entity classes under their package with HeightMeasurer when the class is
        // first loaded, before any instance exists.
        HeightMeasurer.registerClasses(ENTITIES_PACKAGE_NAME, GeoPoint.class, FullAddress.class, ServiceItem.class,
                ServiceLinkItem.class, WorkTime.class);
    }

    /**
     * Built by setContentAuthority from the current AUTHORITY, so it has to be rebuilt whenever
     * the authority changes.
     */
    private static UriMatcher uriMatcher;
    /**
     * Table names are the entities' simple class names, such as GeoPoint, ServiceItem and
     * ServiceLinkItem; renaming a class renames its table in every URI and query here.
     */
    private static final String GEO_POINT_TABLE_NAME = GeoPoint.class.getSimpleName();
    private static final String SERVICE_TABLE_NAME = ServiceItem.class.getSimpleName();
    private static final String SERVICE_LINK_TABLE_NAME = ServiceLinkItem.class.getSimpleName();

    public static final String PATH_ATM = "atm";
    public static final String PATH_OFFICE = "office";
    public static final String PATH_ATM_REGIONS = "atmregions";
    public static final String PATH_OFFICE_REGIONS = "officeregions";

    public static final String PATH_UPDATE_DISTANCE_FROM_ME = "PATH_UPDATE_DISTANCE_FROM_ME";

    /**
     * Match codes returned by uriMatcher; each must be distinct, and a URI that matches none of
     * them falls through to DbProvider.
     */
    private static final int GEO_POINTS_ATM_ID = 4;
    private static final int GEO_POINTS_OFFICE_ID = 5;
    private static final int GEO_POINTS_UPDATE_DISTANCE_FROM_ME = 7;
    private static final int GEO_POINTS_OFFICE_CITIES = 6;
    private static final int GEO_POINTS_ATM_CITIES = 8;

    private static final int SERVICE_LINKS_OFFICE_ID = 9;


    public DbGeoPoints() {
        super(DB_NAME, DB_VERSION, ENTITIES_PACKAGE_NAME, AUTHORITY);
    }

    public static Uri buildAtmUri(String id) {
        return createUri(GeoPoint.class).buildUpon().appendPath(PATH_ATM).appendPath(id).build();
    }

    public static Uri buildBankomatCitiesUri() {
        return createUri(GeoPoint.class).buildUpon().appendPath(PATH_ATM_REGIONS).build();
    }

    public static Uri buildCitiesUri() {
        return createUri(GeoPoint.class).buildUpon().appendPath(PATH_OFFICE_REGIONS).build();
    }

    public static Uri buildOfficeUri(String id) {
        return createUri(GeoPoint.class).buildUpon().appendPath(PATH_OFFICE).appendPath(id).build();
    }

    /**
     * The path segments are ServiceLinkItem, office and the id, which is why query and update read
     * the id with getPathSegments().get(2).
     */
    public static Uri buildServiceLinksUri(String id) {
        return createUri(ServiceLinkItem.class).buildUpon().appendPath(PATH_OFFICE).appendPath(id).build();
    }

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/atm/#", GEO_POINTS_ATM_ID);
        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/office/#", GEO_POINTS_OFFICE_ID);
        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/" + PATH_UPDATE_DISTANCE_FROM_ME, GEO_POINTS_UPDATE_DISTANCE_FROM_ME);

        matcher.addURI(AUTHORITY, SERVICE_LINK_TABLE_NAME + "/office/#", SERVICE_LINKS_OFFICE_ID);

        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/" + PATH_OFFICE_REGIONS, GEO_POINTS_OFFICE_CITIES);
        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/" + PATH_ATM_REGIONS, GEO_POINTS_ATM_CITIES);

        return matcher;
    }

    public static Uri createUri(Class entity) {
        if (!entity.getCanonicalName().startsWith(ENTITIES_PACKAGE_NAME)) {
            throw new IllegalArgumentException("The entity " + entity.getSimpleName() + " not found on the package provider " + AUTHORITY);
        }

        return Uri.parse("content://" + AUTHORITY + "/" + entity.getSimpleName());
    }

    public static String getTable() {
        return GEO_POINT_TABLE_NAME;
    }

    /**
     * Reports whether the table holds at least one row with a non-null _id; a null cursor, or one
     * with no first row, counts as empty.
     */
    private boolean hasRowsInGeoPointsTable(String tableName, SQLiteDatabase sqLiteDatabase) {
        String commandForHaveRowsIngGeoPoints = String.format(
                "SELECT COUNT(_id) \n FROM %s", tableName);

        Cursor cursor = sqLiteDatabase.rawQuery(commandForHaveRowsIngGeoPoints, null);

        if (cursor == null) {
            return false;
        }

        if (!cursor.moveToFirst()) {
            return false;
        }

        boolean result = cursor.getInt(0) > 0;

        cursor.close();
        return result;
    }

    public static boolean isMyPackageClass(Class entity) {
        return entity.getCanonicalName().startsWith(ENTITIES_PACKAGE_NAME);
    }

    /**
     * Also rebuilds the matcher, because its patterns embed the authority.
     */
    public static void setContentAuthority(String authority) {
        AUTHORITY = authority;
        uriMatcher = buildUriMatcher();
    }


    @Override
    protected EntityTable createDatabaseTableGenerator(Class entity) {
        return new GeoDbTableGenerator(entity);
    }

    /**
     * Drops the stored refresh times, last location, reorder time and server update stamp, so the
     * getters in GeoPointPreferences fall back to their defaults (0 or empty) once the tables are
     * upgraded.
     */
    @Override
    public void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GeoPointPreferences.removeAtmUpdateTime(getContext());
        GeoPointPreferences.removeOfficeUpdateTime(getContext());
        GeoPointPreferences.removeLastLocation(getContext());
        GeoPointPreferences.removeLastReorder(getContext());
        GeoPointPreferences.removeGeoPointsServerUpdateTime(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SelectionBuilder queryBuildner = new SelectionBuilder();
        Cursor results;
        SQLiteDatabase db;
        String id;

        switch (uriMatcher.match(uri)) {

            // Joins each link row for the office with its ServiceItem row through serviceId = id;
            // the office id is bound as a parameter.
            case SERVICE_LINKS_OFFICE_ID:
                db = getDatabaseHelper().getWritableDatabase();
                id = uri.getPathSegments().get(2);
                String sqlInnerJoin = "SELECT * " +
                        " FROM " + SERVICE_LINK_TABLE_NAME +
                        " INNER JOIN " + SERVICE_TABLE_NAME +
                        " ON " + SERVICE_LINK_TABLE_NAME + ".serviceId = " + SERVICE_TABLE_NAME + ".id" +
                        " WHERE " + SERVICE_LINK_TABLE_NAME + ".officeId = ? ";
                results = db.rawQuery(sqlInnerJoin, new String[]{id});
                break;

            // Ignores the caller's selection and selectionArgs and chooses rows by atm_id alone;
            // the caller's projection and sortOrder are passed on.
            case GEO_POINTS_ATM_ID:
                db = getDatabaseHelper().getWritableDatabase();
                id = uri.getLastPathSegment();

                queryBuildner.table(getTable());
                queryBuildner.where("atm_id=?", id);
                return queryBuildner.query(db, projection, sortOrder);
            case GEO_POINTS_OFFICE_ID:
                db = getDatabaseHelper().getWritableDatabase();
                id = uri.getLastPathSegment();

                queryBuildner.table(getTable());

                queryBuildner.where("office_id=?", id);
                return queryBuildner.query(db, projection, sortOrder);
            // Lists each non-null settlement once, in alphabetical order, among rows whose
            // geoPointType is the OFFICE enum name; the caller's arguments are all ignored.
            case GEO_POINTS_OFFICE_CITIES:
                db = getDatabaseHelper().getWritableDatabase();
                String queryCities = "SELECT DISTINCT settlement FROM "
                        + GEO_POINT_TABLE_NAME
                        + " WHERE geoPointType = '" + GeoPointType.OFFICE.name() + "' " + "AND settlement NOT NULL"
                        + " ORDER BY settlement";
                results = db.rawQuery(queryCities, new String[]{});
                break;

            // Same as the office case, but for ATM points.
            case GEO_POINTS_ATM_CITIES:
                db = getDatabaseHelper().getWritableDatabase();
                String queryBankomatCities = "SELECT DISTINCT settlement FROM "
                        + GEO_POINT_TABLE_NAME
                        + " WHERE geoPointType = '" + GeoPointType.ATM.name() + "' " + "AND settlement NOT NULL"
                        + " ORDER BY settlement";

                results = db.rawQuery(queryBankomatCities, new String[]{});
                break;

            default:
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return results;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int matchUri = uriMatcher.match(uri);

        SQLiteDatabase db;
        String id;
        SelectionBuilder queryBuildner = new SelectionBuilder();

        switch (matchUri) {

            // Applies values to every link row for the office; the caller's selection is ignored.
            case SERVICE_LINKS_OFFICE_ID:
                db = getDatabaseHelper().getWritableDatabase();
                id = uri.getPathSegments().get(2);

                String keyOfficeId = SERVICE_LINK_TABLE_NAME;
                queryBuildner.table(keyOfficeId);

                queryBuildner.where("officeId" + " = ? ", id);
                return queryBuildner.update(db, values);

            case GEO_POINTS_OFFICE_ID:
                db = getDatabaseHelper().getWritableDatabase();
                id = uri.getLastPathSegment();

                queryBuildner.table(getTable());
                queryBuildner.where("office_id=?", id);
                return queryBuildner.update(db, values);
            case GEO_POINTS_ATM_ID:
                db = getDatabaseHelper().getWritableDatabase();
                id = uri.getLastPathSegment();

                // Returns -1 instead of a row count when the last segment is empty.
                if (TextUtils.isEmpty(id)) {
                    return -1;
                }

                queryBuildner.table(getTable());
                queryBuildner.where("atm_id=?", id);
                return queryBuildner.update(db, values);

            case GEO_POINTS_UPDATE_DISTANCE_FROM_ME:
                db = getDatabaseHelper().getWritableDatabase();

                // An empty table returns 0 without running the UPDATE.
                if (!hasRowsInGeoPointsTable(getTable(), db)) {
                    return 0;
                } else {
                    // values must carry latitude and longitude; getAsDouble gives null for a
                    // missing key, and unboxing that null into double then throws.
                    double lat = values.getAsDouble("latitude");
                    double lon = values.getAsDouble("longitude");

                    // Квадрат приближённого расстояния с поправкой долготы на широту
                    String distance = "((" + lat + " - latitude) * (" + lat + " - latitude) + (" + lon + " - longitude) * (" + lon + " - longitude) * " +
                            Math.pow(Math.cos(Math.toRadians(lat)), 2) + ")";
                    // Example: with lat 60, cos² is 0.25, so a point 1° east gets 0.25 and a point
                    // 1° north gets 1. Only rows with both coordinates are updated.
                    String query = "UPDATE " + getTable() + " SET distanceFromMe = " + distance + "  WHERE latitude IS NOT NULL AND longitude IS NOT NULL";

                    db.execSQL(query);
                }

                // Returns 1 whenever the UPDATE ran, not the number of rows changed.
                return 1;

            // Unmatched URIs, including the two region URIs, go to DbProvider.
            default:
                return super.update(uri, values, selection, selectionArgs);
        }
    }
}
