/*
 * Turns a streamed JSON discounts response into a list of ContentProviderOperation inserts and
 * deletes for the discounts provider; nothing is applied to the database here. parse walks the
 * top-level sections, and parseArray hands each element of the card type, category, company and
 * discount arrays to readContentValues. readContentValues maps the element's JSON fields to column
 * values, and deleteOrInsert files the record into the delete or insert queues of one
 * FullContentValues shared by the whole parse. applyContentProviders then drains those queues into
 * operations after every element. Company points nested inside companies get a squared distance to
 * the handler's location, and the response's updateTime comes back in a Bundle with the
 * operations.
 */
package ru.raltenor.discounts.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.raltenor.discounts.io.CompositeJsonStreamHandler;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.resp.Contact;
import ru.raltenor.discounts.io.resp.DiscountCardTypeItem;
import ru.raltenor.discounts.io.resp.FullAddress;
import ru.raltenor.discounts.provider.RaltenorContract;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.utils.DateUtils;
import ru.raltenor.discounts.utils.ParserUtils;

/**
 * One instance serves one response: the location is fixed at construction, and the Gson object and
 * the distance factor are built on first use and then reused.
 */
public class GetDiscountsHandler extends CompositeJsonStreamHandler {

    /**
     * getCount can never be negative, so a threshold of zero means applyContentProviders drains
     * the queues on every call.
     */
    private static final int MIN_COUNT_VALUES_TO_CHANGE_DB = 0;

    private static final String TAG = "GetDiscountsHandler";
    /**
     * JSON field and section names; readContentValues, parse and the per-entity parsers compare
     * the names the reader returns against these exact strings.
     */
    private final String ADDRESS = "address";
    private final String ANNOUNCEMENT = "announcement";
    private final String CAPTION = "caption";
    private final String CARD_TYPES = "cardTypes";
    private final String CATEGORIES = "categories";
    private final String CATEGORY_ID = "categoryId";
    private final String COMPANIES = "companies";
    private final String COMPANY_ID = "companyId";
    private final String COMPANY_POINT_ID = "companyPointId";
    private final String CONDITIONS = "conditions";
    private final String CONTACTS = "contacts";
    private final String DELETED = "deleted";
    private final String DESCRIPTION = "description";
    private final String DISCOUNT = "discount";
    private final String DISCOUNTS = "discounts";
    private final String END_DATE = "endDate";
    private final String FOR_WHOLE_COMPANY = "forWholeCompany";
    private final String FULL_ADDRESS = "fullAddress";
    private final String ID = "id";
    private final String INSTRUCTIONS = "instructions";
    private final String LATITUDE = "latitude";
    private final String LONGITUDE = "longitude";
    private final String NAME = "name";
    private final String ORDER_NUMBER = "orderNumber";
    private final String PARENT_ID = "parentId";
    private final String PAY_SYSTEM_NAME = "paySystemName";
    private final String POINTS = "points";
    private final String PROGRAM_ID = "programId";
    private final String PROGRAMS = "programs";
    private final String START_DATE = "startDate";
    private final String SUBWAY_STATIONS = "subwayStations";
    private final String SUBWAY_STATION_ID = "subwayStationId";
    private final String UPDATE_TIME = "updateTime";
    private final String VALIDITY = "validity";
    private final String WORK_SCHEDULE = "workSchedule";
    /**
     * Created by getGson on first use and reused for every later Gson round-trip in this handler.
     */
    private Gson cachedGsonObject;

    /**
     * May be null; getLength then gives every valid point Double.MAX_VALUE as its distance.
     */
    private Location location;
    /**
     * Holds cos² of the location's latitude, computed once in getLength; this works because the
     * location never changes after construction.
     */
    private Double fudge;

    /**
     * The url goes only to the superclass; this class keeps just the location, for point
     * distances.
     */
    public GetDiscountsHandler(String url, Location location) {
        super(url);
        this.location = location;
    }

    /**
     * Drains the queued deletes first and then the queued inserts into one operation list, so
     * within a flush a record's delete comes before any insert. minimumCountValues is a threshold
     * on the total queued; below it the queues are kept and nothing is emitted.
     */
    private ArrayList<ContentProviderOperation> applyContentProviders(ContentResolver contentResolver, FullContentValues fullContenValues, int minimumCountValues) {
        ArrayList<ContentProviderOperation> batchOperationsList = new ArrayList<ContentProviderOperation>();
        if (fullContenValues.getCount() < minimumCountValues) {
            return batchOperationsList;
        }

        SimpleContentValues deleteValues = fullContenValues.delete;
        {
            // HashMap iteration order is not defined, so the order in which the five tables'
            // deletes appear is not fixed; only the delete-before-insert grouping is.
            HashMap<Uri, ArrayList<ContentValues>> cvs = new HashMap<Uri, ArrayList<ContentValues>>();

            cvs.put(DiscountsProvider.CardType.URI_CONTENT, deleteValues.cardTypes);

            cvs.put(DiscountsProvider.DiscountCat.URI_CONTENT, deleteValues.categories);

            cvs.put(DiscountsProvider.Company.URI_CONTENT, deleteValues.companies);

            cvs.put(DiscountsProvider.CompanyPoint.URI_CONTENT, deleteValues.companyPoints);

            cvs.put(DiscountsProvider.Discount.URI_CONTENT, deleteValues.discounts);

            // Each non-empty list becomes a single delete whose selection lists every queued id
            // for that table.
            for (Uri uri : cvs.keySet()) {
                ArrayList<ContentValues> valuesList = cvs.get(uri);
                if (valuesList.size() <= 0) {
                    continue;
                }
                // This is the same column name that deleteOrInsert used as the key when it queued
                // the id, so get() below finds it.
                final String idFieldName = getIdFromUri(uri);

                StringBuilder selection = null;
                // For card type ids 4 and 9 the loop builds "ct_card_type_id IN (4" and then
                // "ct_card_type_id IN (4,9"; the closing bracket is appended below.
                for (int i = 0; i < valuesList.size(); i++) {
                    Object id = valuesList.get(i).get(idFieldName);
                    if (selection == null) {
                        selection = new StringBuilder(idFieldName + " IN (");
                    } else {
                        selection.append(",");
                    }
                    selection.append(id);
                }

                if (selection != null) {
                    selection.append(")");
                    // The ids are written straight into the selection text, so an empty argument
                    // array is passed.
                    batchOperationsList.add(ContentProviderOperation.newDelete(uri).withSelection(selection.toString(), new String[0]).build());
                }
            }

            // Удаляем точки и скидки удалённых компаний
            for (ContentValues companyValue : deleteValues.companies) {
                // The key matches the id column that deleteOrInsert stores for company deletes.
                // Each deleted company also removes its points and discounts by company id, using
                // bound arguments.
                String companyId = companyValue.getAsString("c_company_id");
                batchOperationsList.add(ContentProviderOperation.newDelete(DiscountsProvider.CompanyPoint.URI_CONTENT).withSelection("cp_company_id = ?", new String[]{companyId}).build());
                batchOperationsList.add(ContentProviderOperation.newDelete(DiscountsProvider.Discount.URI_CONTENT).withSelection("d_company_id = ?", new String[]{companyId}).build());
            }

            // Emptying the company list stops these cascade deletes from being emitted again for
            // the same companies on the next flush.
            deleteValues.companies.clear();
        }

        SimpleContentValues insertValues = fullContenValues.insert;
        {
            // The insert queues are walked in the same way; company points queued by
            // readContentValues leave in the same flush as their company.
            HashMap<Uri, ArrayList<ContentValues>> cvs = new HashMap<Uri, ArrayList<ContentValues>>();

            cvs.put(DiscountsProvider.CardType.URI_CONTENT, insertValues.cardTypes);

            cvs.put(DiscountsProvider.DiscountCat.URI_CONTENT, insertValues.categories);

            cvs.put(DiscountsProvider.Company.URI_CONTENT, insertValues.companies);

            cvs.put(DiscountsProvider.CompanyPoint.URI_CONTENT, insertValues.companyPoints);

            cvs.put(DiscountsProvider.Discount.URI_CONTENT, insertValues.discounts);

            for (Uri uri : cvs.keySet()) {
                ArrayList<ContentValues> valuesList = cvs.get(uri);
                if (valuesList.size() <= 0) {
                    continue;
                }

                ContentValues[] inserts = new ContentValues[valuesList.size()];
                valuesList.toArray(inserts);
                // Each queued row becomes its own insert, with every column copied from its
                // ContentValues into the builder.
                for (ContentValues insertValue : inserts) {
                    android.content.ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
                    for (String key : insertValue.keySet()) {
                        builder.withValue(key, insertValue.get(key));
                    }
                    batchOperationsList.add(builder.build());
                }

                // Emptying the list stops the same rows from being inserted again on the next
                // flush.
                valuesList.clear();
            }
        }

        return batchOperationsList;
    }

    /**
     * A JSON null is stored as 0; any other value is cast to String and converted by DateUtils, so
     * a non-string date value would fail the cast.
     */
    private long convertStringTimeToSqliteLong(JsonReader reader) throws IOException {
        Object obj = nextParserValue(reader);
        if (obj == null) {
            return 0;
        }

        return DateUtils.convertStringTimeToSqliteLong((String) obj);
    }

    /**
     * Takes the larger of two possibly-null values and ignores the null one. For 10 and null it
     * returns 10, for 10 and 15 it returns 15, and for null and null it returns null.
     */
    private Double discountMax(Double maxDiscount, Double currentDiscount) {
        if (maxDiscount == null && currentDiscount != null) {
            maxDiscount = currentDiscount;
        } else if (maxDiscount != null && currentDiscount == null) {

        } else if (maxDiscount != null && currentDiscount != null) {
            maxDiscount = Math.max(maxDiscount.doubleValue(), currentDiscount.doubleValue());

        } else {
            // Ok, both of are null.
            maxDiscount = null;
        }
        return maxDiscount;
    }

    /**
     * The mirror of discountMax: the smaller of two values, ignoring nulls. For 5 and null it
     * returns 5, and for 5 and 3 it returns 3.
     */
    private Double discountMin(Double minDiscount, Double currentDiscount) {
        if (minDiscount == null && currentDiscount != null) {
            minDiscount = currentDiscount;
        } else if (minDiscount != null && currentDiscount == null) {

        } else if (minDiscount != null && currentDiscount != null) {
            minDiscount = Math.min(minDiscount.doubleValue(), currentDiscount.doubleValue());

        } else {
            // Ok, both of are null.
            minDiscount = null;
        }
        return minDiscount;
    }

    private Gson getGson() {
        if (cachedGsonObject == null) {
            cachedGsonObject = ParserUtils.newGson();
        }
        return cachedGsonObject;
    }

    /**
     * Maps a table URI to its id column. The names must match those passed to addIdToContentValue
     * in readContentValues, or queued deletes lose their ids; an unknown URI gives null.
     */
    private String getIdFromUri(Uri uri) {
        if (DiscountsProvider.CardType.URI_CONTENT.equals(uri)) {
            return "ct_card_type_id";
        } else if (DiscountsProvider.DiscountCat.URI_CONTENT.equals(uri)) {
            return "dc_category_id";
        } else if (DiscountsProvider.Company.URI_CONTENT.equals(uri)) {
            return "c_company_id";
        } else if (DiscountsProvider.CompanyPoint.URI_CONTENT.equals(uri)) {
            return "cp_company_point_id";
        } else if (DiscountsProvider.Discount.URI_CONTENT.equals(uri)) {
            return "d_discount_id";
        }
        return null;
    }

    /**
     * Returns null when the point lacks a usable latitude or longitude; parseCompany then drops
     * the point. Otherwise it returns a squared, cosine-corrected distance in degrees, which is
     * not metres but rises and falls with the real distance.
     */
    private Double getLength(ContentValues cv) {
        if (cv == null) {
            return null;
        }


        Double lat = toDouble(cv.get("cp_latitude"));
        if (lat == null) {
            return null;
        }

        Double lon = toDouble(cv.get("cp_longitude"));
        if (lon == null) {
            return null;
        }

        // With no location, a point still counts as valid but gets the largest possible distance.
        if (location == null) {
            return Double.MAX_VALUE;
        }

        // Longitude degrees shrink by cos(latitude), so squared longitude differences are scaled
        // by cos².
        if (fudge == null) {
            fudge = Math.pow(Math.cos(Math.toRadians(location.getLatitude())), 2);
        }

        // Worked example: location at 60, 30 and a point at 60.01, 30.02. The factor is cos(60°)²
        // = 0.25, so the result is 0.0001 + 0.0004 × 0.25 = 0.0002.
        return Math.pow(location.getLatitude() - lat, 2) + Math.pow(location.getLongitude() - lon, 2)
                * fudge;
    }

    private boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }

        if (obj instanceof String) {
            return TextUtils.isEmpty((String) obj);
        }

        return false;
    }

    /**
     * Reads one array section whose elements must be JSON objects. The token is the section name,
     * and it tells readContentValues which table the elements belong to.
     */
    private ArrayList<ContentProviderOperation> parseArray(ContentResolver contentResolver, JsonReader reader, String token, FullContentValues cv) throws IOException {
        reader.beginArray();

        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();

        IUDValues tValues;
        while (reader.hasNext()) {
            reader.beginObject();

            // readContentValues consumes every field of the element, and deleteOrInsert queues the
            // result. The flush after each element makes the returned operations follow the
            // stream's element order.
            tValues = readContentValues(reader, token, cv);
            deleteOrInsert(tValues, cv);

            reader.endObject();

            // Применяем все очереди(добавления, удаления) для пакета
            batchOperations.addAll(applyContentProviders(contentResolver, cv, MIN_COUNT_VALUES_TO_CHANGE_DB));
        }

        reader.endArray();

        return batchOperations;
    }

    /**
     * The value is read up front for every field name, so each field is consumed exactly once,
     * even when its name matches none of the branches and it is dropped.
     */
    private void parseCardType(JsonReader reader, String name, IUDValues tValues) throws IOException {
        Object obj = nextParserValue(reader);
        ContentValues cv = tValues.contentValues;
        if (NAME.equals(name)) {
            cv.put("ct_name", (String) obj);

        } else if (PAY_SYSTEM_NAME.equals(name)) {
            cv.put("ct_pay_system_name", (String) obj);

        } else if (ORDER_NUMBER.equals(name)) {
            // The cast requires nextParserValue to return numbers as Long; any other numeric type
            // would throw ClassCastException.
            cv.put("ct_order_number", (Long) obj);
        }
    }

    /**
     * Same pattern as parseCardType: the value is read first, then only name and parentId are
     * kept, and the parent id is cast to Long.
     */
    private void parseCategory(JsonReader reader, String name, IUDValues tValues) throws IOException {
        Object obj = nextParserValue(reader);
        ContentValues cv = tValues.contentValues;
        if (NAME.equals(name)) {
            cv.put("dc_category_name", (String) obj);

        } else if (PARENT_ID.equals(name)) {
            cv.put("dc_parent_id", (Long) obj);
        }
    }

    /**
     * Fields that need nested reading (contacts, points) are handled through the reader directly,
     * and unknown fields are skipped. Points are gathered into companyPointsValues rather than
     * into the company row.
     */
    private void parseCompany(JsonReader reader, String name, IUDValues tValues, CompanyPointsValues companyPointsValues) throws IOException {
        ContentValues cv = tValues.contentValues;
        if (CONTACTS.equals(name)) {
            // The contacts object is parsed and serialised back to JSON, and the whole string is
            // stored in a single column.
            Contact contact = getGson().fromJson(reader, Contact.class);
            cv.put("c_contacts", getGson().toJson(contact));

        } else if (DESCRIPTION.equals(name)) {
            Object obj = nextParserValue(reader);
            cv.put("c_description", (String) obj);

        } else if (NAME.equals(name)) {
            Object nameObj = nextParserValue(reader);
            // String.valueOf turns a JSON null into the text "null", which is then stored as the
            // name.
            String companyName = String.valueOf(nameObj);

            cv.put("c_name", companyName);
            cv.put("c_normalized_name", companyName.toLowerCase());

            // The name is kept so that readContentValues can copy it onto every point of this
            // company once the object has been read.
            companyPointsValues.companyName = companyName;
        } else if (POINTS.equals(name)) {
            reader.beginArray();

            ContentValues companyCV;
            Double length;
            while (reader.hasNext()) {
                reader.beginObject();
                companyCV = new ContentValues();
                // The row is added before its fields are read and removed again if getLength
                // rejects it.
                companyPointsValues.companyPointsValues.add(companyCV);
                while (reader.hasNext()) {
                    parsePoint(reader, reader.nextName(), companyCV);
                }

                // The distance can only be computed after all of the point's fields are read,
                // because latitude and longitude may come in any order.
                length = getLength(companyCV);
                if (length != null) {// Если  вернул не null то точка компании корректная ( без пустых даных) и можно сохранять
                    companyCV.put("cp_length", length);
                } else {
                    companyPointsValues.companyPointsValues.remove(companyCV);
                }
                reader.endObject();
            }

            reader.endArray();
        } else {
            reader.skipValue();
        }
    }

    /**
     * Maps discount fields to d_ columns; scalar fields are read with nextParserValue and unknown
     * ones are skipped.
     */
    private void parseDiscount(JsonReader reader, String name, IUDValues tValues) throws IOException {
        Object obj = null;
        ContentValues cv = tValues.contentValues;
        if (ANNOUNCEMENT.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_announcement", (String) obj);

        } else if (CAPTION.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_caption", (String) obj);

        } else if (CARD_TYPES.equals(name)) {
            // The card types array is reduced to three columns: the array re-serialised as JSON, a
            // comma-joined id list, and the overall lowest and highest discount.
            DiscountCardTypeItem[] discountCardTypeItems = getGson().fromJson(reader, DiscountCardTypeItem[].class);

            Double minDiscount = null;
            Double maxDiscount = null;
            String ids = "";
            if (discountCardTypeItems != null && discountCardTypeItems.length > 0) {
                for (int i = 0; i < discountCardTypeItems.length; i++) {
                    // Every id gets a trailing comma, so ids 3 and 7 give "3,7,", and an empty or
                    // null array leaves "".
                    ids += discountCardTypeItems[i].cardTypeId + ",";
                    // For items with min/max of 5/10 and null/15, the running values end at a
                    // minimum of 5 and a maximum of 15. The columns are written only when a value
                    // was found.
                    minDiscount = discountMin(discountCardTypeItems[i].minDiscount, minDiscount);
                    maxDiscount = discountMax(discountCardTypeItems[i].maxDiscount, maxDiscount);
                }
            }

            if (minDiscount != null) {
                cv.put("d_min_d", minDiscount);
            }
            if (maxDiscount != null) {
                cv.put("d_max_d", maxDiscount);
            }

            cv.put("d_card_types", getGson().toJson(discountCardTypeItems));
            cv.put("d_card_type_ids", ids);

        } else if (CATEGORY_ID.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_category_id", (Long) obj);

        } else if (COMPANY_ID.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_company_id", (Long) obj);

        } else if (COMPANY_POINT_ID.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_company_point_id", (Long) obj);

        } else if (CONDITIONS.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_conditions", (String) obj);

        } else if (DISCOUNT.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_discount", (String) obj);

        } else if (FOR_WHOLE_COMPANY.equals(name)) {
            obj = nextParserValue(reader);

            // Only a JSON true maps to TRUE_VALUE; false, null or any other value is stored as
            // FALSE_VALUE.
            if (Boolean.TRUE.equals(obj)) {
                cv.put("d_for_whole_company", RaltenorContract.BaseEntity.TRUE_VALUE);

            } else {
                cv.put("d_for_whole_company", RaltenorContract.BaseEntity.FALSE_VALUE);
            }

        } else if (INSTRUCTIONS.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_instructions", (String) obj);

        } else if (PROGRAM_ID.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_program_id", (Long) obj);

        } else if (VALIDITY.equals(name)) {
            obj = nextParserValue(reader);
            cv.put("d_validity", (String) obj);

        } else if (START_DATE.equals(name)) {
            // A null date becomes 0 through convertStringTimeToSqliteLong.
            cv.put("d_start_date", convertStringTimeToSqliteLong(reader));

        } else if (END_DATE.equals(name)) {
            cv.put("d_end_date", convertStringTimeToSqliteLong(reader));

        } else {
            reader.skipValue();
        }
    }

    /**
     * Fills one point row directly, unlike the other parsers, which use an IUDValues; the company
     * fields are added later by readContentValues.
     */
    private void parsePoint(JsonReader reader, String name, ContentValues tValues) throws IOException {
        Object obj = null;
        if (ID.equals(name)) {
            obj = nextParserValue(reader);
            tValues.put("cp_company_point_id", (Long) obj);

        } else if (FULL_ADDRESS.equals(name)) {
            // The address object is stored as JSON, and its map region id is also copied into its
            // own column when present.
            FullAddress fullAddress = (FullAddress) getGson().fromJson(reader, FullAddress.class);

            String fullAddressString = getGson().toJson(fullAddress);

            if (fullAddress != null && fullAddress.mapRegionId != null) {
                tValues.put("cp_map_region_id", fullAddress.mapRegionId);
            }
            tValues.put("cp_full_address", fullAddressString);

        } else if (ADDRESS.equals(name)) {
            obj = nextParserValue(reader);
            String address = String.valueOf(obj);

            tValues.put("cp_address", address);
            tValues.put("cp_normalized_address", address.toLowerCase());

        } else if (CONTACTS.equals(name)) {
            Contact contact = getGson().fromJson(reader, Contact.class);
            tValues.put("cp_contacts", getGson().toJson(contact));

        } else if (LATITUDE.equals(name)) {
            obj = nextParserValue(reader);
            String latitude = String.valueOf(obj);

            tValues.put("cp_latitude", latitude);

        } else if (LONGITUDE.equals(name)) {
            obj = nextParserValue(reader);
            String longitude = String.valueOf(obj);

            tValues.put("cp_longitude", longitude);

        } else if (SUBWAY_STATION_ID.equals(name)) {
            // The subway station id is consumed but not stored.
            reader.skipValue();

        } else if (WORK_SCHEDULE.equals(name)) {
            obj = nextParserValue(reader);
            tValues.put("cp_work_schedule", (String) obj);

        } else {
            reader.skipValue();
        }
    }

    /**
     * Reads the fields of one element, which the caller has already opened, until the object ends.
     * The section token decides the table and the id column. Returns the row with its id, delete
     * flag and URI, and queues any company points straight into the insert queue.
     */
    private IUDValues readContentValues(JsonReader reader, String token, FullContentValues cv) throws IOException {
        IUDValues tValues = new IUDValues();
        CompanyPointsValues companyPointsValues = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Once id has been read, the same pass reaches addIdToContentValue below, which copies
            // the id into the row and returns true, so the id value is not read a second time.
            if (ID.equals(name)) {
                tValues.id = (Long) nextParserValue(reader);
            }

            // The flag is kept as a Boolean, and any value other than true counts as false. The
            // continue keeps this field out of the entity parsers.
            if (DELETED.equals(name)) {
                Object obj = nextParserValue(reader);
                if (Boolean.TRUE.equals(obj)) {
                    tValues.deleted = true;
                } else {
                    tValues.deleted = false;
                }
                continue;
            }

            // addIdToContentValue returns true only on the pass that handles the id field; every
            // other field goes to the parser for the section.
            if (CARD_TYPES.equals(token)) {
                if (tValues.addIdToContentValue("ct_card_type_id")) {
                    tValues.uri = DiscountsProvider.CardType.URI_CONTENT;
                } else {
                    parseCardType(reader, name, tValues);
                }

            } else if (CATEGORIES.equals(token)) {

                if (tValues.addIdToContentValue("dc_category_id")) {
                    tValues.uri = DiscountsProvider.DiscountCat.URI_CONTENT;
                } else {
                    parseCategory(reader, name, tValues);
                }

            } else if (PROGRAMS.equals(token)) {
                reader.skipValue();

            } else if (COMPANIES.equals(token)) {

                if (tValues.addIdToContentValue("c_company_id")) {
                    tValues.uri = DiscountsProvider.Company.URI_CONTENT;
                } else {
                    // Created only when a company field other than id or deleted is parsed.
                    if (companyPointsValues == null) {
                        companyPointsValues = new CompanyPointsValues();
                    }
                    parseCompany(reader, name, tValues, companyPointsValues);
                }

            } else if (SUBWAY_STATIONS.equals(token)) {
                reader.skipValue();

            } else if (DISCOUNTS.equals(token)) {

                if (tValues.addIdToContentValue("d_discount_id")) {
                    tValues.uri = DiscountsProvider.Discount.URI_CONTENT;
                } else {
                    parseDiscount(reader, name, tValues);
                }

            } else {
                reader.skipValue();
            }
        }

        // Points are attached after the loop because the company's id and name may appear after
        // its points. They are queued unless the company is marked deleted, including when the
        // element has no deleted flag at all.
        if (companyPointsValues != null && !Boolean.TRUE.equals(tValues.deleted)) {

            ContentValues companyPointCV;
            String companyName = companyPointsValues.companyName;
            String companyNormalizedName = companyName != null ? companyName.toLowerCase() : null;

            for (ContentValues point : companyPointsValues.companyPointsValues) {
                companyPointCV = point;
                // tValues.id is final by now, so every point gets the company's id no matter where
                // id appeared in the object.
                companyPointCV.put("cp_company_id", tValues.id);
                companyPointCV.put("cp_company_name", companyName);
                companyPointCV.put("cp_normilized_name", companyNormalizedName);

                companyPointCV.put("local", RaltenorContract.BaseEntity.TRUE_VALUE);
                companyPointCV.put("synced", RaltenorContract.BaseEntity.TRUE_VALUE);

                cv.insert.companyPoints.add(companyPointCV);
            }
        }

        return tValues;
    }

    /**
     * Files one parsed row into the shared queues. A row with no deleted flag is dropped, a
     * deleted row queues just its id, and any other row is queued for insert with the local and
     * synced flags set.
     */
    public void deleteOrInsert(IUDValues tValues, FullContentValues cv) {
        // Without a deleted field the record is neither inserted nor deleted.
        if (tValues.deleted == null) {
            return;
        }

        if (tValues.deleted == true) {
            // Only the id is needed for a delete, stored under the column chosen by
            // addIdToContentValue; applyContentProviders reads it back under the same name.
            ContentValues cv2 = new ContentValues();
            cv2.put(tValues.idFieldName, tValues.id);

            if (DiscountsProvider.CardType.URI_CONTENT.equals(tValues.uri)) {
                cv.delete.cardTypes.add(cv2);

            } else if (DiscountsProvider.DiscountCat.URI_CONTENT.equals(tValues.uri)) {
                cv.delete.categories.add(cv2);

            } else if (DiscountsProvider.Company.URI_CONTENT.equals(tValues.uri)) {
                cv.delete.companies.add(cv2);

            } else if (DiscountsProvider.CompanyPoint.URI_CONTENT.equals(tValues.uri)) {
                cv.delete.companyPoints.add(cv2);

            } else if (DiscountsProvider.Discount.URI_CONTENT.equals(tValues.uri)) {
                cv.delete.discounts.add(cv2);
            }

        } else {
            // Rows from the server are marked as both local and synced before they are queued.
            tValues.contentValues.put("local", RaltenorContract.BaseEntity.TRUE_VALUE);
            tValues.contentValues.put("synced", RaltenorContract.BaseEntity.TRUE_VALUE);

            // A row without an id has a null uri, so it matches none of these branches and is not
            // queued.
            if (DiscountsProvider.CardType.URI_CONTENT.equals(tValues.uri)) {
                cv.insert.cardTypes.add(tValues.contentValues);

            } else if (DiscountsProvider.DiscountCat.URI_CONTENT.equals(tValues.uri)) {
                cv.insert.categories.add(tValues.contentValues);

            } else if (DiscountsProvider.Company.URI_CONTENT.equals(tValues.uri)) {
                cv.insert.companies.add(tValues.contentValues);

            } else if (DiscountsProvider.CompanyPoint.URI_CONTENT.equals(tValues.uri)) {
                cv.insert.companyPoints.add(tValues.contentValues);

            } else if (DiscountsProvider.Discount.URI_CONTENT.equals(tValues.uri)) {
                cv.insert.discounts.add(tValues.contentValues);
            }
        }
    }

    /**
     * Entry point: reads the top-level object, collects the operations of every supported section
     * in stream order, and returns them with a Bundle of extras. Reader failures are wrapped in
     * HandlerException.
     */
    @Override
    public CompositeJsonStreamHandler.ArgumentsAndBatchOperations parse(JsonReader reader, ContentResolver contentResolver) throws HandlerException {
        CompositeJsonStreamHandler.ArgumentsAndBatchOperations result = new CompositeJsonStreamHandler.ArgumentsAndBatchOperations();

        Bundle extras = new Bundle();
        String updateTime = null;
        // One set of queues is shared by all sections of this response and is drained after every
        // element.
        final FullContentValues cv = new FullContentValues();
        final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();

        try {
            reader.beginObject();

            String name;
            while (reader.hasNext()) {
                name = reader.nextName();

                // Card types, categories, companies and discounts are parsed, while programs,
                // subway stations and unknown keys are skipped as whole values.
                if (CARD_TYPES.equals(name)) {
                    batchOperations.addAll(parseArray(contentResolver, reader, name, cv));

                } else if (CATEGORIES.equals(name)) {
                    batchOperations.addAll(parseArray(contentResolver, reader, name, cv));

                } else if (PROGRAMS.equals(name)) {
                    reader.skipValue();

                } else if (COMPANIES.equals(name)) {
                    batchOperations.addAll(parseArray(contentResolver, reader, name, cv));

                } else if (SUBWAY_STATIONS.equals(name)) {
                    reader.skipValue();

                } else if (DISCOUNTS.equals(name)) {
                    batchOperations.addAll(parseArray(contentResolver, reader, name, cv));

                } else if (UPDATE_TIME.equals(name)) {
                    // The cast requires updateTime to be a string or null.
                    final Object updateTimeObj = nextParserValue(reader);
                    updateTime = (String) updateTimeObj;
                    continue;

                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            // The update time is passed on under "extra_results" only when it is non-empty;
            // otherwise the extras stay empty.
            if (!TextUtils.isEmpty(updateTime)) {
                extras.putString("extra_results", updateTime);
            }

            result.batchOperations = batchOperations;
            result.resultArguments = extras;

            return result;

        } catch (IOException e) {
            // The IOException is kept as the cause, so the reader's error survives the wrapping.
            throw new HandlerException(e.getMessage(), e);
        }
    }

    /**
     * Accepts Double or Long directly and parses anything else from its String.valueOf text. The
     * text "null" or "NULL", unparsable text and a null value (whose text is "null") all give
     * null.
     */
    public Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        }

        if (value instanceof Long) {
            return ((Long) value).doubleValue();
        }

        // Screens out the "null" text that parsePoint writes for JSON nulls before any parse is
        // tried.
        if ("null".equals(value) || "NULL".equals(value)) {
            return null;
        }

        try {
            // Java's Double parsing accepts text such as "59.93"; anything it rejects falls to the
            // catch and gives null.
            return Double.parseDouble(String.valueOf(value));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Temporary holder for one company's name and valid point rows, kept until the whole company
     * object has been read.
     */
    private static class CompanyPointsValues {
        public String companyName;
        public ArrayList<ContentValues> companyPointsValues = new ArrayList<ContentValues>();
    }

    /**
     * One parsed record: its id, the id column chosen for its table, its column values, its delete
     * flag and its table URI.
     */
    private static class IUDValues {
        public Long id;
        public String idFieldName;
        public ContentValues contentValues = new ContentValues();
        /**
         * Null means the element carried no deleted field, and deleteOrInsert then ignores the
         * record.
         */
        public Boolean deleted;
        public Uri uri;

        /**
         * Stores the id under the given column only once, after the id is known, and records the
         * column name. It returns true on that single successful call.
         */
        public boolean addIdToContentValue(String idFieldName) {
            if (id != null && !contentValues.containsKey(idFieldName)) {
                contentValues.put(idFieldName, id);
                this.idFieldName = idFieldName;
                return true;
            }

            return false;
        }
    }

    /**
     * The insert and delete queues for one parse, filled by deleteOrInsert and readContentValues
     * and drained by applyContentProviders.
     */
    private class FullContentValues {
        public SimpleContentValues insert = new SimpleContentValues();

        public SimpleContentValues delete = new SimpleContentValues();

        /**
         * The total of rows waiting in both queues, compared against the flush threshold.
         */
        public int getCount() {
            return insert.getCount() + delete.getCount();
        }
    }

    /**
     * One queue per table; applyContentProviders pairs each list with its provider URI.
     */
    private class SimpleContentValues {
        public ArrayList<ContentValues> cardTypes = new ArrayList<ContentValues>();

        public ArrayList<ContentValues> categories = new ArrayList<ContentValues>();

        public ArrayList<ContentValues> companies = new ArrayList<ContentValues>();

        public ArrayList<ContentValues> companyPoints = new ArrayList<ContentValues>();

        public ArrayList<ContentValues> discounts = new ArrayList<ContentValues>();

        public int getCount() {
            return cardTypes.size() + categories.size() + companies.size() + companyPoints.size() + discounts.size();
        }
    }


}
