/*
 * Owns the local SQLite schema behind the discounts provider. One process-wide helper opens
 * discounts.db and, when the file is first created, builds five tables, their indexes and two
 * aggregating views. It rebuilds everything from scratch whenever an older stored schema version
 * is found. Table, index and view names come from the DiscountsProvider enums, so onCreate and
 * onUpgrade depend on those enums. Each table pairs a unique server-side id with the local, synced
 * and error columns named in RaltenorContract.SyncColumns.
 */
package ru.raltenor.discounts.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.raltenor.discounts.provider.DiscountsProvider.Index;
import ru.raltenor.discounts.provider.DiscountsProvider.Table;
import ru.raltenor.discounts.provider.DiscountsProvider.View;
import ru.raltenor.discounts.utils.Logger;

public class DiscountsDBSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = DiscountsDBSQLiteOpenHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "discounts.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes every table and
     * its rows. Any change to the SQL in onCreate needs a bump here to reach devices that already
     * have the file.
     */
    private static final int DATABASE_VERSION = 32;

    private Context context;
    /**
     * Lazily built shared instance; volatile so a thread reading it outside the lock sees a fully
     * constructed helper.
     */
    private static volatile DiscountsDBSQLiteOpenHelper instance;

    private DiscountsDBSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Returns the one helper for the process, creating it on the first call. Only the first
     * caller's context is used; contexts passed later are ignored.
     */
    public static synchronized DiscountsDBSQLiteOpenHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (DiscountsDBSQLiteOpenHelper.class) {
                if (null == instance) {
                    // The application context is stored instead of the caller's, so this
                    // long-lived helper does not keep an activity alive after it finishes.
                    instance = new DiscountsDBSQLiteOpenHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs only when discounts.db does not exist yet, building tables and indexes before the views
     * that read them. COMPANY_WITH_LENGTH gives one row per company with its nearest point. The
     * inner query takes MIN(cp_length) per cp_company_id, joins back to the points having that
     * length, and GROUP BY keeps one of any ties. For lengths 3.2, 1.1 and 1.1 the minimum is 1.1,
     * and a single row with one of the two 1.1 points remains. Companies with no points, or only
     * NULL lengths, drop out of the join. Rows come out nearest first.
     */
    @Override public void onCreate(SQLiteDatabase db) {

        ////////////////////////////////////////////////////////////////////////////////////////////
        ///// TABLES
        ////////////////////////////////////////////////////////////////////////////////////////////
        db.execSQL("\n" // CARD_TYPE
                +" CREATE TABLE "+DiscountsProvider.Table.CARD_TYPE.tableName() + " ( \n"
                +"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
                +"  ct_card_type_id INTEGER NOT NULL, \n"
                +"  ct_name TEXT, \n"
                +"  ct_pay_system_name TEXT, \n"
                +"  ct_order_number INTEGER, \n"

                +"  local INTEGER NOT NULL, \n"
                +"  synced INTEGER NOT NULL, \n"
                +"  error INTEGER, \n"

                +"  UNIQUE (ct_card_type_id) "
                        + "ON CONFLICT REPLACE)");

        // As in every table here, UNIQUE ... ON CONFLICT REPLACE means that inserting a row whose
        // server id is already stored deletes the old row and inserts the new one. A sync can
        // therefore insert without checking first. The replacement gets a new _id from
        // AUTOINCREMENT unless the insert supplies one.
        db.execSQL("\n" // CATEGORY
                +" CREATE TABLE "+DiscountsProvider.Table.DISCOUNT_CAT.tableName() + " ( \n"
                +"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
                +"  dc_category_id INTEGER NOT NULL, \n"
                +"  dc_category_name TEXT, \n"
                +"  dc_parent_id INTEGER, \n"

                +"  local INTEGER NOT NULL, \n"
                +"  synced INTEGER NOT NULL, \n"
                +"  error INTEGER, \n"

                +" UNIQUE (dc_category_id) "
                        + "ON CONFLICT REPLACE)");

        db.execSQL("\n" // COMPANY
                +" CREATE TABLE "+DiscountsProvider.Table.COMPANY.tableName() + " ( \n"
                +"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
                +"  c_company_id INTEGER NOT NULL, \n"
                +"  c_name TEXT, \n"
                +"  c_normalized_name TEXT, \n"
                +"  c_description TEXT, \n"
                +"  c_contacts TEXT, \n"

                +"  local INTEGER NOT NULL, \n"
                +"  synced INTEGER NOT NULL, \n"
                +"  error INTEGER, \n"

                +" UNIQUE (c_company_id) "
                        + "ON CONFLICT REPLACE)");

        // Indexes the normalized company name so queries on c_normalized_name need not scan the
        // whole table.
        db.execSQL("CREATE INDEX "+DiscountsProvider.Index.COMPANY_NORMALIZED_NAME_INDEX.indexName() + " ON " + DiscountsProvider.Table.COMPANY.tableName() + "(c_normalized_name)");

        // Points carry their own company name columns, so COMPANY_POINT_WITH_CATEGORIES reads
        // names from here without joining COMPANY. Latitude and longitude are required but stored
        // as TEXT.
        db.execSQL("\n" // COMPANY_POINT
                +" CREATE TABLE "+DiscountsProvider.Table.COMPANY_POINT.tableName() + " ( \n"
                +"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
                +"  cp_full_address TEXT , \n"
                +"  cp_address TEXT , \n"
                +"  cp_normalized_address TEXT , \n"
                +"  cp_contacts TEXT , \n"
                +"  cp_company_point_id INTEGER NOT NULL , \n"
                +"  cp_latitude TEXT NOT NULL, \n"
                +"  cp_longitude TEXT NOT NULL, \n"
                +"  cp_work_schedule TEXT , \n"
                +"  cp_company_id INTEGER NOT NULL , \n"
                +"  cp_length REAL , \n"
                +"  cp_company_name TEXT, \n"
                +"  cp_normilized_name TEXT, \n"
                +"  cp_map_region_id INTEGER, \n"

                +"  local INTEGER NOT NULL, \n"
                +"  synced INTEGER NOT NULL, \n"
                +"  error INTEGER, \n"

                +"  UNIQUE ( cp_company_point_id ) "
                +"ON CONFLICT REPLACE) ");
        // cp_length is indexed because both views order by it and COMPANY_WITH_LENGTH takes its
        // per-company minimum.
        db.execSQL("CREATE INDEX "+DiscountsProvider.Index.COMPANY_POINT_INDEX.indexName() + " ON " + DiscountsProvider.Table.COMPANY_POINT.tableName() + "(cp_length)");
        db.execSQL("CREATE INDEX "+DiscountsProvider.Index.COMPANY_POINT_NORMALIZED_ADDRESS_INDEX.indexName() + " ON " + DiscountsProvider.Table.COMPANY_POINT.tableName() + "(cp_normalized_address)");

        // d_start_date and d_end_date hold seconds compared against strftime('%s', ...) in
        // COMPANY_POINT_WITH_CATEGORIES. A discount inserted without dates falls back to the fixed
        // defaults and counts as active only while the current time lies between them. A discount
        // links to a whole company through d_company_id or to one point through
        // d_company_point_id; the view matches on either.
        db.execSQL("\n" // DISCOUNT
                +" CREATE TABLE "+DiscountsProvider.Table.DISCOUNT.tableName() + " ( \n"
                +"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"
                +"  d_announcement TEXT , \n"
                +"  d_caption TEXT , \n"
                +"  d_category_id INTEGER NOT NULL , \n"
                +"  d_company_id INTEGER , \n"
                +"  d_company_point_id INTEGER , \n"
                +"  d_conditions TEXT , \n"
                +"  d_discount TEXT , \n"
                +"  d_for_whole_company INTEGER , \n"
                +"  d_discount_id INTEGER NOT NULL , \n"
                +"  d_instructions TEXT , \n"
                +"  d_program_id INTEGER NOT NULL , \n"
                +"  d_validity TEXT , \n"
                +"  d_start_date INTEGER DEFAULT 1388523600, \n"
                +"  d_end_date INTEGER DEFAULT 1893445200, \n"
                +"  d_card_types TEXT , \n"
                +"  d_card_type_ids TEXT , \n"

                +"  d_min_d REAL , \n"
                +"  d_max_d REAL , \n"

                +"  local INTEGER NOT NULL, \n"
                +"  synced INTEGER NOT NULL, \n"
                +"  error INTEGER, \n"

                +"  UNIQUE (d_discount_id) "
                +"ON CONFLICT REPLACE ) ");
        db.execSQL("CREATE INDEX "+DiscountsProvider.Index.DISCOUNT_CARD_TYPES.indexName() + " ON " + DiscountsProvider.Table.DISCOUNT.tableName() + "(d_card_types)");
        db.execSQL("CREATE INDEX "+DiscountsProvider.Index.DISCOUNT_CARD_TYPE_IDS.indexName() + " ON " + DiscountsProvider.Table.DISCOUNT.tableName() + "(d_card_type_ids)");

        ////////////////////////////////////////////////////////////////////////////////////////////
        ///// VIEWS
        ////////////////////////////////////////////////////////////////////////////////////////////

        db.execSQL("\n" // CompanyWithLength
                +" CREATE VIEW "+ DiscountsProvider.View.COMPANY_WITH_LENGTH.viewName()+" AS \n"
                +" SELECT \n"
               +"      c._id AS _id, \n"
               +"      c.c_company_id AS cwl_company_id, \n"
               +"      c.c_contacts AS cwl_contacts, \n"
               +"      c.c_description AS cwl_description, \n"
               +"      c.c_name AS cwl_name, \n"
               +"      c.c_normalized_name AS cwl_normalized_name, \n"
               +"      cp.cp_company_point_id AS cwl_company_point_id, \n"
               +"      cp.cp_address AS cwl_address, \n"
               +"      cp.cp_normalized_address AS cwl_normalized_address, \n"
               +"      cp.cp_length AS cwl_length, \n"
               +"      cp.cp_map_region_id AS cwl_map_region_id, \n"
               +"      cp.cp_latitude AS cwl_latitude, \n"
               +"      cp.cp_longitude AS cwl_longitude \n"
               +"  FROM " + DiscountsProvider.Table.COMPANY.tableName()+" as c \n"
               +"   INNER JOIN ( \n"
                +"                SELECT tmp_cp2.* \n"
                +"                 FROM \n"
                +"                   ( \n"// tmp_cp3
                +"                      SELECT \n"
                +"                           tmp_cp1.cp_company_id, \n"
                +"                           MIN(tmp_cp1.cp_length) AS cp_length \n"
                +"                       FROM "+DiscountsProvider.Table.COMPANY_POINT.tableName() +" AS tmp_cp1 \n"
                +"                       GROUP BY tmp_cp1.cp_company_id \n"
                +"                   ) AS tmp_cp3 \n"
                +"                  INNER JOIN "+ DiscountsProvider.Table.COMPANY_POINT.tableName() +" AS tmp_cp2 \n"
                +"                   ON tmp_cp3.cp_company_id = tmp_cp2. cp_company_id \n"
                +"                     AND tmp_cp3.cp_length = tmp_cp2.cp_length \n"
                +"                 GROUP BY tmp_cp2.cp_company_id \n"
                +"              ) AS cp \n"
                +"   ON cp.cp_company_id\n"
                +"     = c.c_company_id\n"
                +"     AND cp_length IS NOT NULL \n"
                +"  GROUP BY cp.cp_company_id \n"
                +"  ORDER BY cp.cp_length");

        // Gives one row per company point that has at least one currently active discount, either
        // for the whole company or for that point; points without one drop out of the inner join.
        // Per point, the discounts' category ids and card-type ids are concatenated and wrapped in
        // commas. Ids 3 and 7 give ,3,7, so every id, first and last included, sits between
        // commas. Repeats are kept, as in ,3,3,7,. Card types are wrapped in square brackets, and
        // MAX picks the largest d_min_d and d_max_d among the matched discounts.
        db.execSQL("\n" // CompanyPointWithCategories
                +" CREATE VIEW "+ DiscountsProvider.View.COMPANY_POINT_WITH_CATEGORIES.viewName()+" AS \n"
                +" SELECT \n"
                +"   cp._id AS _id, \n"
                +"   cp.cp_company_point_id AS cpwc_company_point_id, \n"
                +"   cp.cp_company_id AS cpwc_company_id, \n"
                +"   cp.cp_company_name AS cpwc_company_name, \n"
                +"   cp.cp_normilized_name AS cpwc_company_normalized_name, \n"
                +"   cp.cp_address AS cpwc_company_point_address, \n"
                +"   cp.cp_normalized_address AS cpwc_company_point_normalized_address, \n"
                +"   cp.cp_latitude AS cpwc_latitude, \n"
                +"   cp.cp_longitude AS cpwc_longitude, \n"
                +"   cp.cp_length AS cpwc_length, \n"
                +"   cp.cp_map_region_id AS cpwc_map_region_id, \n"
                +"   \",\" || GROUP_CONCAT(d.d_category_id) || \",\" AS cpwc_category_ids, \n"
                +"   \",\" || GROUP_CONCAT(d.d_card_type_ids ) || \",\" AS cpwc_card_type_ids, \n"
                +"   \"[\" || GROUP_CONCAT(d.d_card_types ) || \"]\" AS cpwc_card_types, \n"
                +"   MAX(d.d_min_d) AS cpwc_min_d, \n"
                +"   MAX(d.d_max_d) AS cpwc_max_d \n"
                +"  FROM " + Table.COMPANY_POINT.tableName() +" AS cp \n"
                +"    INNER JOIN "+Table.DISCOUNT.tableName() +" AS d \n"
                +"     ON cp.cp_company_id = d.d_company_id \n"
                +"      OR cp.cp_company_point_id = d.d_company_point_id \n"
          +"  WHERE "
                // d_start_date < NOW < d_end_date
          +" strftime('%s','now','LOCALTIME')  > d_start_date  "
          +"  AND  strftime('%s','now','LOCALTIME')  < d_end_date \n"

                +"  GROUP BY cp.cp_company_point_id \n"
                +"  ORDER BY cp.cp_length"
        );


    }

    /**
     * Every upgrade handled here discards all data, including rows not yet synced, then rebuilds
     * the schema by calling onCreate. Indexes, tables and views are found through the
     * DiscountsProvider enums. IF EXISTS lets entries that were never created pass without error.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "onUpgrade() from "+oldVersion+" to " + newVersion);
        {
            Logger.w(TAG, "Destroying old data during upgrade");
            // Индексы
            for (Index index : Index.values()){
                db.execSQL("DROP INDEX IF EXISTS "+index.indexName());
            }
            // Таблицы
            for (Table table : Table.values()){
                db.execSQL("DROP TABLE IF EXISTS "+table.tableName());
            }
            // Вью
            for (View view : View.values()){
                db.execSQL("DROP VIEW IF EXISTS "+view.viewName());
            }
            onCreate(db);
        }
    }
}
