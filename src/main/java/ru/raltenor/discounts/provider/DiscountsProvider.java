/*
 * Exposes a SQLite discount database through Android's ContentProvider API, and also holds the
 * contract: column-name interfaces, per-entity classes with static content URIs, and enums that
 * name tables, views and indexes. setContentAuthority must run before any entity class is loaded
 * and before any provider call. It fills BASE_CONTENT_URI, which the nested URI_CONTENT fields
 * read during class initialisation, and it builds the shared UriMatcher. query, insert, update and
 * delete each turn the URI into an int code. They then either run hand-written SQL joins through
 * rawQuery or give a SelectionBuilder the table or view for that code.
 */
package ru.raltenor.discounts.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.utils.SelectionBuilder;

public class DiscountsProvider extends ContentProvider {

	/**
	 * Log tag for the verbose traces written by insert, update and delete.
	 */
	private static final String TAG = DiscountsProvider.class.getSimpleName() ;

	public static final String DATABASE_NAME = "discounts.db";
	public static final int DATABASE_VERSION = 32 ;
	/**
	 * Stays null until setContentAuthority runs; buildUriMatcher registers every path under this
	 * authority.
	 */
	public static String CONTENT_AUTHORITY = null;
	/**
	 * SQLite expression for the current local time in seconds since the epoch. Every discount
	 * query compares it with the start and end date columns, using strict greater-than and
	 * less-than. The leading and trailing spaces let it be spliced between operators without extra
	 * padding.
	 */
	public static final String DATETIME_NOW_LOCALTIME = " strftime('%s','now','LOCALTIME') ";

	/**
	 * Cache of the last insert URI and its match code, so a run of inserts on the same URI does
	 * not re-run the UriMatcher or rebuild the log string. All three fields are read and written
	 * only inside the synchronized block in insert.
	 */
	private int lastInsertMatch;
	private Uri lastInsertUri;
	private String lastInsertUriCommentString;


	private static Uri BASE_CONTENT_URI = null;

	public static final String PATH_CARD_TYPE = "card_type" ;
	public static final String PATH_DISCOUNT_CAT = "discount_cat" ;
	public static final String PATH_COMPANY = "company";
	public static final String PATH_DISCOUNT = "discount";
	public static final String PATH_COMPANY_POINT = "company_point";
	public static final String PATH_COMPANY_POINT_WITH_CATEGORIES = "company_point_with_categories";
	public static final String PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH = "company_point_with_categories_group_by_company_search";
	public static final String PATH_COMPANY_POINT_UPDATE_LENGTH = "company_point_update_length";
	public static final String PATH_COMPANY_WITH_LENGTH= "company_with_length";
	public static final String PATH_COMPANY_WITH_LENGTH_CATEGORIES= "company_with_length_categories";

    /**
     * Fetches the helper singleton on every operation, so onCreate opens no database and the first
     * query or write does.
     */
    protected DiscountsDBSQLiteOpenHelper getDbHelper() {
        return DiscountsDBSQLiteOpenHelper.getInstance(getContext());
    }

	/**
	 * Each table's column names carry their own prefix, so the joins in the custom queries below
	 * can name columns without table qualifiers and still stay unambiguous.
	 */
	public interface CardTypeColumns {
		String CARD_TYPE_ID = "ct_card_type_id" ;
		String NAME = "ct_name" ;
		String ORDER_NUMBER = "ct_order_number" ;
		String PAY_SYSTEM_NAME = "ct_pay_system_name" ;
	}


	/**
	 * The static URI_CONTENT is evaluated when this class is first touched; if BASE_CONTENT_URI is
	 * still null at that moment, class initialisation fails with a NullPointerException.
	 */
	public static class CardType extends RaltenorContract.BaseEntity implements CardTypeColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
		public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CARD_TYPE).build();

		public static Uri buildCardTypeUri(String cardTypeId) {
			return URI_CONTENT.buildUpon().appendPath(cardTypeId).build();
		}

		public static String getCardTypeId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}



	public interface DiscountCatColumns {
        String CATEGORY_ID = "dc_category_id";
		String NAME = "dc_category_name";
		String PARENT_ID = "dc_parent_id";
	}

	public static class DiscountCat extends RaltenorContract.BaseEntity implements DiscountCatColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
		public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DISCOUNT_CAT).build();

		public static Uri buildDiscountCatUri(String discountCatId) {
			return URI_CONTENT.buildUpon().appendPath(discountCatId).build();
		}

		/**
		 * Same rule as the other id getters: the id is path segment 1, right after the
		 * discount_cat segment.
		 */
		public static String getDiscountCatId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}


	public interface CompanyColumns {
        String COMPANY_ID = "c_company_id" ;
        String NAME = "c_name" ;
        String NORMALIZED_NAME = "c_normalized_name" ;
        String DESCRIPTION = "c_description" ;
        String CONTACTS = "c_contacts" ;
	}

	public static class Company extends RaltenorContract.BaseEntity implements CompanyColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
		public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMPANY).build();

		public static Uri buildCompanyUri(String companyId) {
			return URI_CONTENT.buildUpon().appendPath(companyId).build();
		}

		/**
		 * Reads segment 1, so it only works on URIs built by buildCompanyUri or of the same shape.
		 */
		public static String getCompanyId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}





	/**
	 * START_DATE and END_DATE are compared with DATETIME_NOW_LOCALTIME to select currently active
	 * discounts. CATEGORY_ID, CARD_TYPE_IDS and CARD_TYPES are group-concatenated, and MIN_D and
	 * MAX_D are aggregated by the custom queries.
	 */
	public interface DiscountColumns {
		String DISCOUNT_ID = "d_discount_id" ;
		String PROGRAM_ID = "d_program_id" ;
		String COMPANY_ID = "d_company_id" ;
		String COMPANY_POINT_ID = "d_company_point_id" ;
		String ANNOUNCEMENT = "d_announcement" ;
		String CAPTION = "d_caption" ;
		String DISCOUNT = "d_discount" ;
		String CATEGORY_ID = "d_category_id" ;
		String START_DATE = "d_start_date" ;
		String END_DATE = "d_end_date" ;
        String VALIDITY = "d_validity" ;
 		String CARD_TYPE_IDS = "d_card_type_ids" ;
		String CARD_TYPES = "d_card_types" ;
		String CONDITIONS = "d_conditions" ;
        String INSTRUCTIONS = "d_instructions" ;
        String FOR_WHOLE_COMPANY = "d_for_whole_company" ;
        String MIN_D = "d_min_d" ;
        String MAX_D = "d_max_d" ;
    }

	public static class Discount extends RaltenorContract.BaseEntity implements DiscountColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
		public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DISCOUNT).build();

		public static Uri buildDiscountUri(String discountId) {
			return URI_CONTENT.buildUpon().appendPath(discountId).build();
		}

		/**
		 * The id comes from segment 1 of the path.
		 */
		public static String getDiscountId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	public interface CompanyPointColumns {
		String COMPANY_ID = "cp_company_id" ;
		String COMPANY_NAME = "cp_company_name" ;
		String COMPANY_NORMALIZED_NAME = "cp_normilized_name" ;
		String COMPANY_POINT_ID = "cp_company_point_id" ;
		String CONTACTS = "cp_contacts" ;
		String ADDRESS = "cp_address" ;
		String FULL_ADDRESS = "cp_full_address" ;
		String NORMALIZED_ADDRESS = "cp_normalized_address" ;
		String MAP_REGION_ID = "cp_map_region_id" ;
		String LATITUDE = "cp_latitude" ;
		String LONGITUDE = "cp_longitude" ;
		String WORK_SCHEDULE = "cp_work_schedule" ;
		/**
		 * Written in bulk by the COMPANY_POINT_UPDATE_LENGTH update as a squared, latitude-scaled
		 * distance; queryCompanyPoint always sorts by it, and the group-by-company query takes its
		 * minimum per company.
		 */
		String LENGTH = "cp_length" ;
	}

	public static class CompanyPoint extends RaltenorContract.BaseEntity implements CompanyPointColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
		public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMPANY_POINT).build();
		/**
		 * Maps to the company_point_update_length path, which only update handles; query and
		 * delete reject it.
		 */
		public static final Uri URI_CONTENT_UPDATE_WITH_LAN_LON = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMPANY_POINT_UPDATE_LENGTH).build();

		public static Uri buildCompanyPointUri(String companyPointId) {
			return URI_CONTENT.buildUpon().appendPath(companyPointId).build();
		}

		/**
		 * Used by update for the company_point/# form: segment 1 is the numeric row id that is
		 * matched against _id.
		 */
		public static String getCompanyPointId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	/**
	 * Aliases produced by the two company-point custom queries; ID is "_id", the column name
	 * Android cursor adapters look for.
	 */
	public interface CompanyPointWithCategoryViewColumns {
		String ID = "_id";
		String COMPANY_ID = "cpwc_company_id" ;
		String COMPANY_NAME = "cpwc_company_name" ;
		String COMPANY_NORMALIZED_NAME = "cpwc_company_normalized_name" ;
		String COMPANY_POINT_ID = "cpwc_company_point_id" ;
		String COMPANY_POINT_ADDRESS = "cpwc_company_point_address" ;
		String COMPANY_POINT_NORMALIZED_ADDRESS = "cpwc_company_point_normalized_address" ;
		String MAP_REGION_ID = "cpwc_map_region_id" ;
		String LATITUDE = "cpwc_latitude" ;
		String LONGITUDE = "cpwc_longitude" ;
		String CATEGORY_IDS = "cpwc_category_ids" ;
		String CARD_TYPE_IDS = "cpwc_card_type_ids" ;
		String CARD_TYPES = "cpwc_card_types" ;
		String LENGTH = "cpwc_length" ;
        String MIN_D = "cpwc_min_d" ;
        String MAX_D = "cpwc_max_d" ;
    }

	/**
	 * Carries URIs only; its two paths are served by custom SQL in query rather than by a
	 * SelectionBuilder.
	 */
	public static class CompanyPointWithCategoryView implements CompanyPointWithCategoryViewColumns {
		public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(DiscountsProvider.PATH_COMPANY_POINT_WITH_CATEGORIES).build();
		public static final Uri URI_CONTENT_GROUP_BY_COMPANY_SEARCH_BY_TEXT = BASE_CONTENT_URI.buildUpon().appendPath(DiscountsProvider.PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH).build();
	}


	/**
	 * Columns of the company_with_length view; queryCompanyWithLengthCategories joins discounts on
	 * COMPANY_ID and groups on it.
	 */
	public interface CompanyWithLengthViewColumns {
		String ID = "_id";
		String COMPANY_ID = "cwl_company_id" ;
		String NAME = "cwl_name" ;
		String NORMALIZED_NAME = "cwl_normalized_name" ;
		String DESCRIPTION = "cwl_description" ;
		String CONTACTS = "cwl_contacts" ;
		String COMPANY_POINT_ID = "cwl_company_point_id" ;
		String ADDRESS = "cwl_address" ;
		String NORMALIZED_ADDRESS = "cwl_normalized_address" ;
		String MAP_REGION_ID = "cwl_map_region_id" ;
		String LATITUDE = "cwl_latitude" ;
		String LONGITUDE = "cwl_longitude" ;
		String LENGTH = "cwl_length" ;
	}

	/**
	 * URI_CONTENT reaches the view through queryDefault, while URI_CONTENT_FILTER_BY_CATEGORIES
	 * goes to the custom join with active discounts.
	 */
	public static class CompanyWithLengthView implements CompanyWithLengthViewColumns {
		public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(DiscountsProvider.PATH_COMPANY_WITH_LENGTH).build();
		public static final Uri URI_CONTENT_FILTER_BY_CATEGORIES = BASE_CONTENT_URI.buildUpon().appendPath(DiscountsProvider.PATH_COMPANY_WITH_LENGTH_CATEGORIES).build();
	}


    /**
     * Each table name is the same string as its URI path. fullColumnName qualifies a column, so
     * COMPANY_POINT.fullColumnName("cp_length") gives "company_point.cp_length".
     */
    public static enum Table {
        CARD_TYPE(PATH_CARD_TYPE),
        DISCOUNT_CAT(PATH_DISCOUNT_CAT),
        COMPANY(PATH_COMPANY),
        COMPANY_POINT(PATH_COMPANY_POINT),
        DISCOUNT(PATH_DISCOUNT);

        private String tableName;

        private Table(String tableName) {
            this.tableName = tableName;
        }

        public String tableName() {
            return tableName;
        }

        public String fullColumnName(String columnName) { return tableName() + "." + columnName; }
    }

	/**
	 * Database view names used as SelectionBuilder targets and as the FROM source of the
	 * length-categories query.
	 */
	public static enum View {
		COMPANY_WITH_LENGTH ("company_with_length"),
		COMPANY_POINT_WITH_CATEGORIES ("company_point_with_categories");

		private String viewName;

		private View(String viewName) {
			this.viewName = viewName;
		}

		public String viewName() {
			return viewName;
		}
	}

	/**
	 * Index names kept as strings, in the same way as the table and view names.
	 */
	public static enum Index {
		COMPANY_POINT_INDEX ("company_point_index"),
		COMPANY_POINT_NORMALIZED_ADDRESS_INDEX ("company_point_normalized_address_index"),
		COMPANY_NORMALIZED_NAME_INDEX ("company_normalized_name_index"),
		DISCOUNT_CARD_TYPES ("discount_card_types"),
		DISCOUNT_CARD_TYPE_IDS ("discount_card_type_ids");

		private String indexName;

		private Index(String indexName) {
			this.indexName = indexName;
		}

		public String indexName() {
			return indexName;
		}
	}

	/**
	 * Match codes returned by uriMatcher. The hundreds digit groups an entity, and the last digits
	 * pick the collection, the single row or a derived query form.
	 */
	private static final int CARD_TYPE = 101;
	private static final int DISCOUNT_CAT = 201;
	private static final int COMPANY = 301;
	private static final int DISCOUNT = 401;
	private static final int COMPANY_POINT = 501;
	private static final int COMPANY_POINT_ID = 502;
	private static final int COMPANY_POINT_UPDATE_LENGTH = 503;
	private static final int COMPANY_WITH_LENGTH = 601;
	private static final int COMPANY_WITH_LENGTH_CATEGORIES = 602;
	private static final int COMPANY_POINT_WITH_CATEGORIES = 701;
	private static final int COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH = 702;



	/**
	 * Static and replaced by each setContentAuthority call; it is null before the first call, so
	 * every provider method needs that call first.
	 */
	private static UriMatcher uriMatcher = null;

	/**
	 * Registers each path under CONTENT_AUTHORITY. A URI that fits none of them matches
	 * UriMatcher.NO_MATCH, which the switch statements below send to their default branch.
	 */
	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = CONTENT_AUTHORITY;

		matcher.addURI(authority, PATH_CARD_TYPE, CARD_TYPE) ;
		matcher.addURI(authority, PATH_DISCOUNT_CAT, DISCOUNT_CAT) ;
		matcher.addURI(authority, PATH_COMPANY, COMPANY) ;
		matcher.addURI(authority, PATH_DISCOUNT, DISCOUNT) ;
		matcher.addURI(authority, PATH_COMPANY_POINT, COMPANY_POINT) ;
		// "#" matches only a numeric segment, so company_point/17 gives COMPANY_POINT_ID while
		// company_point/abc gives NO_MATCH.
		matcher.addURI(authority, PATH_COMPANY_POINT + "/#", COMPANY_POINT_ID);
		matcher.addURI(authority, PATH_COMPANY_POINT_UPDATE_LENGTH, COMPANY_POINT_UPDATE_LENGTH);
		matcher.addURI(authority, PATH_COMPANY_WITH_LENGTH, COMPANY_WITH_LENGTH);
		matcher.addURI(authority, PATH_COMPANY_WITH_LENGTH_CATEGORIES, COMPANY_WITH_LENGTH_CATEGORIES);
		matcher.addURI(authority, PATH_COMPANY_POINT_WITH_CATEGORIES, COMPANY_POINT_WITH_CATEGORIES);
		matcher.addURI(authority, PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH, COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH);

		return matcher;
	}

	/**
	 * Sets the authority, the base URI and the matcher in that order, because buildUriMatcher
	 * reads CONTENT_AUTHORITY.
	 */
	public static void setContentAuthority(String authority) {
		CONTENT_AUTHORITY = authority;
		BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
		uriMatcher = buildUriMatcher();
	}

	/**
	 * Returns true with no setup; the database is opened lazily through getDbHelper.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Every URI ends in an UnsupportedOperationException, whatever the matcher returns.
	 */
	@Override
	public String getType(Uri uri) {
		uriMatcher.match(uri);
		throw new UnsupportedOperationException("Unknown uri: " + uri);
	}

	/**
	 * Four match codes get hand-written SQL. Every other code, including NO_MATCH and
	 * COMPANY_POINT_ID, falls to queryDefault, where buildExpandedSelection either maps it to a
	 * table or view or throws.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c ;
		int uriMatch = uriMatcher.match(uri);
		switch (uriMatch) {
			case COMPANY_POINT_WITH_CATEGORIES:
				c = queryCompanyPointWithCategories(selection, selectionArgs, sortOrder);
				break;
			case COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH:
				c = queryCompanyPointWithCategoriesGroupByCompany(selection, selectionArgs);
				break;
			case COMPANY_POINT:
				c = queryCompanyPoint(selection, selectionArgs, sortOrder);
				break;
			case COMPANY_WITH_LENGTH_CATEGORIES:
				c = queryCompanyWithLengthCategories(selection, selectionArgs, sortOrder);
				break;


			default:			// Most cases are handled with simple SelectionBuilder
				// The projection is honoured only on this path; the custom queries fix their own
				// column lists.
				c = queryDefault(uri, projection, selection, selectionArgs, sortOrder, uriMatch);
				break;
		}
		return c ;
	}


	/**
	 * Joins points to their company and always orders by the point's length. The caller's
	 * sortOrder is appended after that column, so it acts as a direction: "DESC" gives ORDER BY
	 * company_point.cp_length DESC, and an empty one gives the SQLite default, ascending.
	 */
	private Cursor queryCompanyPoint(String selection, String[] selectionArgs, String sortOrder) {
		// An empty selection drops the WHERE clause entirely; a non-empty one is inserted as is,
		// with its ? placeholders bound from selectionArgs in rawQuery.
		String selectionWhere = TextUtils.isEmpty(selection) ? "" : " WHERE " + selection;
		String sortOrderStr = TextUtils.isEmpty(sortOrder) ? " ORDER BY " + Table.COMPANY_POINT.fullColumnName(CompanyPoint.LENGTH) + " "
				: " ORDER BY " + Table.COMPANY_POINT.fullColumnName(CompanyPoint.LENGTH) + " " + sortOrder;

		// Takes every point column plus the company name. Because of the inner join, a point whose
		// company id has no company row is left out.
		String sql = " SELECT " + Table.COMPANY_POINT.tableName() + ".*" +
				", " + Table.COMPANY.fullColumnName(Company.NAME) +
				" FROM " + Table.COMPANY_POINT.tableName() +
				" INNER JOIN " + Table.COMPANY.tableName() +
				" ON " + Table.COMPANY_POINT.fullColumnName(CompanyPoint.COMPANY_ID) + " = " + Table.COMPANY.fullColumnName(Company.COMPANY_ID) + " " +
				selectionWhere +
				" " + sortOrderStr;

		// The writable handle is also used for reads, so the same database instance serves queries
		// and writes.
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		return rawQuery(db, sql, selectionArgs);
	}


	/**
	 * Returns one row per company point that has at least one active discount of its company, with
	 * that company's discount data folded into comma lists.
	 */
	private Cursor queryCompanyPointWithCategories(String selection
			, String[] selectionArgs, String sortOrder) {
		// The caller's selection is wrapped in parentheses after AND, so an OR inside it cannot
		// loosen the fixed IN-company condition.
		String selectionStr = TextUtils.isEmpty(selection) ? "" : " AND ( " + selection + " ) \n";
		String sortOrderStr = TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder;

		// GROUP_CONCAT output is wrapped in commas. Category ids 3 and 7 give ",3,7,", so any id,
		// first and last included, can be found as ",id,". If every grouped value is NULL,
		// GROUP_CONCAT yields NULL and the concatenation stays NULL.
		String sql = "SELECT\n"
				+ "   " + Table.COMPANY_POINT.fullColumnName("_id") + " AS " + CompanyPointWithCategoryView.ID
				+ ", \n   " + CompanyPoint.COMPANY_POINT_ID + " AS " + CompanyPointWithCategoryView.COMPANY_POINT_ID
				+ ", \n   " + CompanyPoint.COMPANY_ID + " AS " + CompanyPointWithCategoryView.COMPANY_ID
				+ ", \n   " + CompanyPoint.COMPANY_NAME + " AS " + CompanyPointWithCategoryView.COMPANY_NAME
				+ ", \n   " + CompanyPoint.COMPANY_NORMALIZED_NAME + " AS " + CompanyPointWithCategoryView.COMPANY_NORMALIZED_NAME
        	    + ", \n   " + CompanyPoint.NORMALIZED_ADDRESS + " AS " + CompanyPointWithCategoryView.COMPANY_POINT_NORMALIZED_ADDRESS
				+ ", \n   " + CompanyPoint.LATITUDE + " AS " + CompanyPointWithCategoryView.LATITUDE
				+ ", \n   " + CompanyPoint.LONGITUDE + " AS " + CompanyPointWithCategoryView.LONGITUDE
				+ ", \n   \",\" || GROUP_CONCAT(" + Discount.CATEGORY_ID + ") || \",\" AS " + CompanyPointWithCategoryView.CATEGORY_IDS
				+ ", \n   \",\" || GROUP_CONCAT(" + Discount.CARD_TYPE_IDS + " ) || \",\" AS " + CompanyPointWithCategoryView.CARD_TYPE_IDS + " \n "
				+ " FROM " + Table.COMPANY_POINT.tableName() + " \n "
				+ "     INNER JOIN ( \n"
				+ "                   SELECT * \n"
				+ "                   FROM " + Table.DISCOUNT.tableName() + " \n"
				+ "                   WHERE " + DiscountsProvider.DATETIME_NOW_LOCALTIME + " > " + Discount.START_DATE + " \n"
				+ "                       AND " + DiscountsProvider.DATETIME_NOW_LOCALTIME + " < " + Discount.END_DATE + ") AS d \n"
				+ "       ON " + CompanyPoint.COMPANY_ID + " = " + Discount.COMPANY_ID + " \n"
				+ "  WHERE " + CompanyPoint.COMPANY_ID + " IN "
				+ " ( SELECT " + Company.COMPANY_ID + " FROM " + Table.COMPANY.tableName() + " ) \n"
				+ selectionStr
				+ "  GROUP BY " + CompanyPoint.COMPANY_POINT_ID + " \n"
				+ sortOrderStr
				;

		// selectionArgs bind to placeholders in the caller's selection only; the fixed SQL has
		// none.
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		return rawQuery(db, sql, selectionArgs);
	}


	/**
	 * Groups active discounts by company instead of by point, and always orders by cp_length. This
	 * method takes no sortOrder, so any order a caller passes in query is ignored here.
	 */
	private Cursor queryCompanyPointWithCategoriesGroupByCompany(String selection
			, String[] selectionArgs) {
		// As in the per-point query, the selection goes in parentheses after AND, so it narrows
		// the date filter rather than replacing it.
		String selectionStr = TextUtils.isEmpty(selection) ? "" : " AND ( " + selection + " ) \n";

		// MIN of cp_length picks each company's nearest point value. CARD_TYPES is wrapped in
		// brackets, so values a and b become "[a,b]", and the id lists are wrapped in commas as
		// elsewhere.
		String sql = "SELECT\n"
				+ "   cp._id AS " + CompanyPointWithCategoryView.ID
				+ ", \n   cp." + CompanyPoint.COMPANY_POINT_ID + " AS " + CompanyPointWithCategoryView.COMPANY_POINT_ID
				+ ", \n   cp." + CompanyPoint.COMPANY_ID + " AS " + CompanyPointWithCategoryView.COMPANY_ID
				+ ", \n   cp." + CompanyPoint.COMPANY_NAME + " AS " + CompanyPointWithCategoryView.COMPANY_NAME
				+ ", \n   cp." + CompanyPoint.COMPANY_NORMALIZED_NAME + " AS " + CompanyPointWithCategoryView.COMPANY_NORMALIZED_NAME
        	    + ", \n   cp." + CompanyPoint.ADDRESS + " AS " + CompanyPointWithCategoryView.COMPANY_POINT_ADDRESS
        	    + ", \n   cp." + CompanyPoint.NORMALIZED_ADDRESS + " AS " + CompanyPointWithCategoryView.COMPANY_POINT_NORMALIZED_ADDRESS
				+ ", \n   cp." + CompanyPoint.LATITUDE + " AS " + CompanyPointWithCategoryView.LATITUDE
				+ ", \n   cp." + CompanyPoint.LONGITUDE + " AS " + CompanyPointWithCategoryView.LONGITUDE
				+ ", \n   cp." + CompanyPoint.MAP_REGION_ID + " AS " + CompanyPointWithCategoryView.MAP_REGION_ID
				+ ", \n   \",\" || GROUP_CONCAT(d." + Discount.CATEGORY_ID + ") || \",\" AS " + CompanyPointWithCategoryView.CATEGORY_IDS
				+ ", \n   \",\" || GROUP_CONCAT(d." + Discount.CARD_TYPE_IDS + " ) || \",\" AS " + CompanyPointWithCategoryView.CARD_TYPE_IDS
				+ ", \n   \"[\" || GROUP_CONCAT(d." + Discount.CARD_TYPES + " ) || \"]\" AS " + CompanyPointWithCategoryView.CARD_TYPES
				+ ", \n   MAX(d." + Discount.MIN_D + ") AS " + CompanyPointWithCategoryView.MIN_D
				+ ", \n   MAX(d." + Discount.MAX_D + ") AS " + CompanyPointWithCategoryView.MAX_D
				+ ", \n   MIN(cp." + CompanyPoint.LENGTH + ") AS " + CompanyPointWithCategoryView.LENGTH + " \n"
				+ "  FROM " + Table.COMPANY_POINT.tableName() + " AS cp \n"
				+ "    INNER JOIN " + Table.DISCOUNT.tableName() + " AS d \n"
				+ "     ON cp." + CompanyPoint.COMPANY_ID + " = d." + Discount.COMPANY_ID + " \n"
				+ "  WHERE  ( "
				+ DiscountsProvider.DATETIME_NOW_LOCALTIME + " > " + Discount.START_DATE + " \n          "
				+ "AND " + DiscountsProvider.DATETIME_NOW_LOCALTIME + " < " + Discount.END_DATE + ")\n"
				+ selectionStr
				+ "  GROUP BY " + CompanyPoint.COMPANY_ID + " \n"
				+ "  ORDER BY " + CompanyPoint.LENGTH
				;

		// Runs through rawQuery, so the final SQL text and its arguments appear in the log.
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		return rawQuery(db, sql, selectionArgs);
	}


	/**
	 * Joins the company_with_length view with discounts and returns one row per company that has
	 * an active discount.
	 */
	private Cursor queryCompanyWithLengthCategories(String selection
			, String[] selectionArgs, String sortOrder) {
		// The active-date condition is always present. With a caller selection, both parts are
		// parenthesised and joined by AND, so the result is WHERE (selection) AND (date window).
		String selectionStr = TextUtils.isEmpty(selection)
				? " WHERE ( " + DATETIME_NOW_LOCALTIME + " > " + Discount.START_DATE + " AND " + DATETIME_NOW_LOCALTIME + " < " + Discount.END_DATE + " ) "
				: " WHERE ( " + selection + " ) AND ( " + DATETIME_NOW_LOCALTIME + " > " + Discount.START_DATE + " AND " + DATETIME_NOW_LOCALTIME + " < " + Discount.END_DATE + " ) ";
		// No default order: without sortOrder, rows come in whatever order SQLite groups them.
		String sortOrderStr = TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder;

		// For each company, MIN of d_min_d and MAX of d_max_d span every active discount.
		// Discounts with (5, 10) and (3, 15) give 3 and 15. Card types are folded into "[...]" and
		// card type ids into ",...,".
		String sql = "SELECT c.*, \n"
				+ "  MIN(d." + Discount.MIN_D + ") AS " + Discount.MIN_D
				+ ", \n  MAX(d." + Discount.MAX_D + ") AS " + Discount.MAX_D
				+ ", \n  \"[\" || GROUP_CONCAT(d." + Discount.CARD_TYPES + ")"
				+ "  || \"]\" AS " + Discount.CARD_TYPES
				+ ", \n  \",\" || GROUP_CONCAT(d." + Discount.CARD_TYPE_IDS + ") || \",\" AS " + Discount.CARD_TYPE_IDS + " \n"
				+ " FROM " + View.COMPANY_WITH_LENGTH.viewName() + " AS c \n"
				+ " INNER JOIN " + Table.DISCOUNT.tableName() + " AS d \n"
				+ " ON c." + CompanyWithLengthViewColumns.COMPANY_ID + " = d." + DiscountsProvider.DiscountColumns.COMPANY_ID + " \n"
				+ selectionStr
				+ " \n GROUP BY c." + CompanyWithLengthViewColumns.COMPANY_ID + " \n"
				+ sortOrderStr + " \n"
				;

		// Like the other custom queries, the SQL goes through rawQuery, which logs it before
		// running it.
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		return rawQuery(db, sql, selectionArgs);
	}


	/**
	 * Uses the match code query already computed, then lets SelectionBuilder apply the projection,
	 * the selection and the order to the chosen table or view.
	 */
	private Cursor queryDefault(Uri uri, String[] projection, String selection
			, String[] selectionArgs, String sortOrder, int uriMatchCode) {
		SelectionBuilder builder = buildExpandedSelection(uri, uriMatchCode);
		return builder.where(selection, selectionArgs).query(getDbHelper().getWritableDatabase(), projection, sortOrder);
	}


	/**
	 * Logs the full SQL and its arguments at info level before running it. Arrays.toString prints
	 * "null" when no arguments are given.
	 */
	private Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
		Logger.i("selection", sql);
		Logger.i("selectionArgs", Arrays.toString(selectionArgs));

		return db.rawQuery(sql, selectionArgs);
	}


	/**
	 * Inserts one row into the table for the URI, notifies observers of that same URI and returns
	 * it unchanged rather than a row-specific URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriMatchCode;
		String commentString;
		// Provider calls can arrive on several binder threads, so the three cache fields are read
		// and updated together under the provider's lock.
		synchronized (this) {
			// Uri.equals compares the full URI string, so only an identical URI reuses the cached
			// code and log text.
			if (uri.equals(lastInsertUri)) {
				uriMatchCode = lastInsertMatch;
			} else {
				uriMatchCode = uriMatcher.match(uri) ;
				lastInsertUri = uri;
				lastInsertMatch = uriMatchCode;
				lastInsertUriCommentString = "insert(uri=" + uri + ")" ;
			}
			commentString = lastInsertUriCommentString;
		}
		Logger.v(TAG, commentString);

		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		
		// Only the five table codes accept inserts. db.insert is given a null nullColumnHack, and
		// its returned row id is not used.
		switch (uriMatchCode) {
		case CARD_TYPE:
			db.insert(Table.CARD_TYPE.tableName(), null, values);
			break;
		case DISCOUNT_CAT:
			db.insert(Table.DISCOUNT_CAT.tableName(), null, values);
			break;
		case COMPANY:
			db.insert(Table.COMPANY.tableName(), null, values);
			break;
		case DISCOUNT:
			db.insert(Table.DISCOUNT.tableName(), null, values);
			break;
		case COMPANY_POINT:
			db.insert(Table.COMPANY_POINT.tableName(), null, values);
			break;
		default:
			// Throws before notifyChange, so a rejected URI produces no change notification.
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}


    /**
     * Routes the match code three ways: a single-point update by id, a bulk recompute of every
     * point's length from a reference position, or a SelectionBuilder update on the mapped table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	// The null check guards only the log call; the switch branches below still use values.
    	if (values != null) {
        	Logger.v(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
    	}
		
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		int uriMatchCode = uriMatcher.match(uri);

        switch (uriMatchCode) {
            case COMPANY_POINT_ID:
                SelectionBuilder builder = new SelectionBuilder();
                // The id comes from segment 1 of the URI and is bound as an argument. The caller's
                // selection and selectionArgs are not used on this branch.
                int rowCount = builder.table(Table.COMPANY_POINT.tableName())
                        .where("_id = ? ", CompanyPoint.getCompanyPointId(uri))
                        .update(db, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return rowCount;
            case COMPANY_POINT_UPDATE_LENGTH:
                // Squared distance to the given point, longitude difference scaled by cos^2 of the latitude
                double cpLatitude = values.getAsDouble(CompanyPoint.LATITUDE);
                double cpLongitude = values.getAsDouble(CompanyPoint.LONGITUDE);
                // cos² shrinks longitude differences. At latitude 60, cos is 0.5 and cos2 is 0.25,
                // so a row at (61, 32) measured from (60, 30) gets (60-61)² + (30-32)²·0.25 = 1 +
                // 1 = 2.
                double cos2 = Math.pow(Math.cos(Math.toRadians(cpLatitude)), 2.0);
                StringBuilder sbLongitude = new StringBuilder();
                sbLongitude.append("(");
                sbLongitude.append("(").append(cpLatitude).append(" - cp_latitude ) * (").append(cpLatitude).append(" - cp_latitude ) + ");
                sbLongitude.append("(").append(cpLongitude).append(" - cp_longitude ) * (").append(cpLongitude).append(" - cp_longitude ) * ");
                sbLongitude.append(cos2);
                sbLongitude.append(")");

                // Updates every row that has both coordinates in one statement. Rows missing
                // either coordinate keep their old length; the reference point is spliced into the
                // SQL as double literals.
                db.execSQL("UPDATE " + Table.COMPANY_POINT.tableName() +
                        " SET " + CompanyPoint.LENGTH + " = " + sbLongitude.toString() +
                        " WHERE " + CompanyPoint.LATITUDE + " IS NOT NULL" +
                        "   AND " + CompanyPoint.LONGITUDE + " IS NOT NULL"
                );

                getContext().getContentResolver().notifyChange(uri, null);
                // Returns 1 whatever number of rows the UPDATE changed, since execSQL reports no
                // count.
                return 1;
            default:
                // Tables and views from buildSimpleSelection are updated with the caller's
                // selection. This branch returns the row count but does not call notifyChange.
                return buildSimpleSelection(uri).where(selection, selectionArgs).update(db, values);
        }
    }


    /**
     * Deletes from the table or view mapped by buildSimpleSelection and notifies observers of the
     * URI, even when no row was deleted.
     */
    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.v(TAG, "delete(uri=" + uri + ")");
		
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		// An unknown URI throws here, before the database is touched.
		SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).delete(db);
		getContext().getContentResolver().notifyChange(uri, null);
		return retVal;
	}


	/**
	 * Build a {@link SelectionBuilder} on the table or view matching the
	 * requested {@link Uri}. Used by {@link #update} and {@link #delete}.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		// Matches the URI itself, unlike buildExpandedSelection, which is given a code.
		// COMPANY_POINT_ID, the update-length path and NO_MATCH all throw here.
		final SelectionBuilder builder = new SelectionBuilder();
		final int match = uriMatcher.match(uri);

		switch (match) {
			case COMPANY_POINT_WITH_CATEGORIES:
				return builder.table(View.COMPANY_POINT_WITH_CATEGORIES.viewName());
			case COMPANY_WITH_LENGTH:
				return builder.table(View.COMPANY_WITH_LENGTH.viewName());
			case DISCOUNT:
				return builder.table(Table.DISCOUNT.tableName());
			case DISCOUNT_CAT:
				return builder.table(Table.DISCOUNT_CAT.tableName());
			case CARD_TYPE:
				return builder.table(Table.CARD_TYPE.tableName());
			case COMPANY_POINT:
				return builder.table(Table.COMPANY_POINT.tableName());
			case COMPANY:
				return builder.table(Table.COMPANY.tableName());
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}


	/**
	 * Build a {@link SelectionBuilder} on the table or view for the given
	 * match code. Used by {@link #query} for {@link Cursor} data.
	 */
	private SelectionBuilder buildExpandedSelection(Uri uri, int uriMatch) {
		// Takes the code query has already matched, so the URI is not matched twice. It maps the
		// same seven codes as buildSimpleSelection, and any other code throws with the URI in the
		// message.
		final SelectionBuilder builder = new SelectionBuilder();
		switch (uriMatch) {
			case COMPANY_POINT_WITH_CATEGORIES:
				return builder.table(View.COMPANY_POINT_WITH_CATEGORIES.viewName());
			case COMPANY_WITH_LENGTH:
				return builder.table(View.COMPANY_WITH_LENGTH.viewName());
			case DISCOUNT:
				return builder.table(Table.DISCOUNT.tableName());
			case DISCOUNT_CAT:
				return builder.table(Table.DISCOUNT_CAT.tableName());
			case CARD_TYPE:
				return builder.table(Table.CARD_TYPE.tableName());
			case COMPANY_POINT:
				return builder.table(Table.COMPANY_POINT.tableName());
			case COMPANY:
				return builder.table(Table.COMPANY.tableName());
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

}
