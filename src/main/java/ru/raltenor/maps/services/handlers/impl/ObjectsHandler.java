/*
 * Turns a downloaded objects response into database rows for the geo-points provider. ATMs and
 * offices become GeoPoint rows, while services and service links are stored as received.
 * saveResponse walks the four lists in that order, sending live items to a multiple insert and
 * deleted ones to a delete batch, then records the server update time. Office cashier and clerk
 * schedules are prepared first: work times are grouped by groupId, each day is formatted with
 * buildScheduleString and formatToLocalTime, and the days are merged through DateRangeBuilder. The
 * updateData and disableDelete flags are read during saveResponse, so they must be set before it
 * runs.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.location.Location;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.raltenor.base.services.handlers.RemoteResponse;
import ru.raltenor.maps.R;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.GeoRespMultInsertHandler;
import ru.raltenor.maps.services.handlers.impl.util.DateRangeBuilder;
import ru.raltenor.maps.services.responses.geopoints.AtmItemResponse;
import ru.raltenor.maps.services.responses.geopoints.FullAddress;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.ObjectsResponse;
import ru.raltenor.maps.services.responses.geopoints.OfficeItemResponse;
import ru.raltenor.maps.services.responses.geopoints.ServiceItem;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkItem;
import ru.raltenor.maps.services.responses.geopoints.WorkTime;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;
import ru.raltenor.utils.JsonUtils;

@RemoteResponse(remoteResponseClass = ObjectsResponse.class)
public class ObjectsHandler extends GeoRespMultInsertHandler<ObjectsResponse> {
    private final String TAG = ObjectsHandler.class.getSimpleName();
    private Gson gson = JsonUtils.createGson();
    /**
     * Read only in the ATM loop: when false, the distance just computed for each ATM is
     * overwritten with zero, while offices keep theirs.
     */
    private boolean updateData = false;
    /**
     * When true, no delete batch is opened or applied, so items marked deleted are dropped without
     * touching stored rows; set it through setDisableDelete before saveResponse.
     */
    private boolean disableDelete=false;

    public ObjectsHandler() {
    }

    /**
     * Passing true keeps the computed ATM distances; the no-argument constructor leaves updateData
     * false.
     */
    public ObjectsHandler(boolean updateData) {
        this.updateData = updateData;
    }

    /**
     * Builds one string per WorkTime entry, in list order: the day label, '/', the work hours, and
     * then '/' plus the lunch hours when present, e.g. "ПН/09:00-18:00/13:00-14:00". A day without
     * work hours becomes the day label, '/', and the R.string.vihodnoy text. Hours are shifted by
     * the office's timeShiftInHour when it is set and non-zero, and a null list yields an empty
     * list.
     */
    private List<String> buildScheduleString(List<WorkTime> workTime, OfficeItemResponse office){
        List<String> result = new ArrayList<>();
        if(workTime != null){
            StringBuilder schedule = new StringBuilder();
            for(WorkTime worktimes: workTime) {
                // The builder is reused across days, so it is emptied first.
                schedule.delete(0, schedule.length());
                if (worktimes.workTime != null) {
                    schedule.append(getDayOfWeekByIndex(worktimes.day));
                    schedule.append("/");
                    // A null or zero shift leaves the server text unchanged.
                    if (office.timeShiftInHour != null && office.timeShiftInHour != 0)
                        schedule.append(formatToLocalTime(worktimes.workTime, office.timeShiftInHour));
                    else schedule.append(worktimes.workTime);

                    if (worktimes.lunchTime != null) {
                        schedule.append("/");
                        if (office.timeShiftInHour != null && office.timeShiftInHour != 0)
                            schedule.append(formatToLocalTime(worktimes.lunchTime, office.timeShiftInHour));
                        else schedule.append(worktimes.lunchTime);
                    }
                    result.add(schedule.toString());
                }else result.add( schedule.append(getDayOfWeekByIndex(worktimes.day)).append("/").append(getContext().getString(R.string.vihodnoy)).toString());
            }
        }

        if(office.id == 5894481750L){
            Log.i("myLog", " myLog");
        }
        return result;
    }

    /**
     * Shifts every hour in a time text by timeShiftInHour, wrapping into 0..23, and copies all
     * other characters. An hour is the run of characters that ends just before a ':' and starts at
     * index 0 or after a '-'. Trace for "09:00-18:00" with shift 3: "09" becomes 12, ":00-" is
     * copied, "18" becomes 21, giving "12:00-21:00". Shifted hours are not zero-padded, so "22:00"
     * with shift 3 gives "1:00".
     */
    private String formatToLocalTime(String time, int timeShiftInHour) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        for(int i = 0; i < time.length(); i++){
            // The first character starts an hour, so it goes into stringBuilder rather than being
            // copied to temp.
            if (i == 0){
                stringBuilder.append(time.charAt(i));
            }
            else if(time.charAt(i-1) == '-'){
                stringBuilder.delete(0,stringBuilder.length());
                stringBuilder.append(time.charAt(i));
            }
            else if(i < time.length()-1 && time.charAt(i+1) == ':'){
                stringBuilder.append(time.charAt(i));
            }
            else temp.append(time.charAt(i));
            // Once the last hour digit is reached, the collected hour is converted. Adding 24
            // before the second modulo keeps negative shifts in range, e.g. 1 + (-3) = -2 gives
            // 22. Non-numeric hour text makes parseInt throw NumberFormatException.
            if(i < time.length()-1 && time.charAt(i+1) == ':'){
                temp.append(((Integer.parseInt(stringBuilder.toString()) + timeShiftInHour) % 24 + 24) % 24);
            }
        }
        return temp.toString();
    }

    /**
     * Maps 1..7 to a short day label, and any other value gives an empty string; a null indexDay
     * throws on unboxing.
     */
    private String getDayOfWeekByIndex(Long indexDay){
        switch(indexDay.intValue()){
            case 1: return "ПН";
            case 2: return "ВТ";
            case 3: return "СР";
            case 4: return "ЧТ";
            case 5: return "ПТ";
            case 6: return "СБ";
            case 7: return "ВС";
        }
        return "";
    }
    private String getLunchTimeString(List<WorkTime> real){
        StringBuilder schedule = new StringBuilder();
        for(WorkTime worktime:real){
            if(worktime.lunchTime != null) {
                schedule.append(worktime.day);
                schedule.append(":");
                schedule.append(worktime.lunchTime);
                schedule.append("\n");
            }
        }
        return schedule.toString();
    }

    /**
     * @return  списка дат сгруппированые по группированым идентификаторам где
     * Ключ - Идентификатор по порядку нумерации,
     * Значение - список расписаний
     */
    private Map<Integer, List<WorkTime>> groupByGroupIdSchedule(List<WorkTime> workTime){
        // Entries keep their input order within each group. A null groupId is a valid HashMap key
        // and forms its own group, and an empty input gives an empty map.
        Map<Integer, List<WorkTime>>  workTimeGroups = new HashMap<>();
        for(WorkTime worktime : workTime) {
            Integer key = worktime.groupId;
            List<WorkTime> workTimes = workTimeGroups.get(key);
            if (workTimes == null) {
                workTimes = new ArrayList<>();
                workTimes.add(worktime);
                workTimeGroups.put(key, workTimes);
            } else workTimes.add(worktime);
        }
        return workTimeGroups;
    }


    /**
     * A null update time leaves the previously stored server update time in place.
     */
    private void saveUpdateTime(String updateTime) {
        if (updateTime != null)
            GeoPointPreferences.setGeoPointsServerUpdateTime(getContext(), updateTime);
    }

    @Override
    protected String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    /**
     * Each of the four sections runs only when its list is non-null and non-empty, and each opens
     * and applies its own insert and batch, so an absent list does not affect the others. The
     * update time is saved after all sections have been applied.
     */
    @Override
    public void saveResponse(Object object) {
        ObjectsResponse objectsResponse = (ObjectsResponse) object;
        // The stored location is read once for all items; when either coordinate is null,
        // distanceFromMe is not computed.
        Pair<Double, Double> myLocation = GeoPointPreferences.getLocation(getContext());
        Collection<AtmItemResponse> listAtm = objectsResponse.atmList;
        if (listAtm != null && listAtm.size() > 0) {
            newMultipleInsert(GeoPoint.class);
            if (!disableDelete) newBatch(GeoPoint.class);
            for (AtmItemResponse atm : objectsResponse.atmList) {
                GeoPoint geoPoint = new GeoPoint();
                geoPoint.geoPointType = GeoPointType.ATM.name();
                geoPoint.atm_id = atm.id;
                geoPoint.office_id =  0L;
                // The primary key is taken only after the type and both ids are filled in; ATMs
                // use office_id 0 and offices use atm_id 0.
                geoPoint._id = geoPoint.getPrimaryKey();
                if (!atm.deleted) {
                    // Latitude and longitude arrive as strings; a null or malformed value makes
                    // parseDouble throw, which stops the rest of saveResponse.
                    geoPoint.latitude = Double.parseDouble(atm.latitude);
                    geoPoint.longitude = Double.parseDouble(atm.longitude);
                    if (myLocation.first != null && myLocation.second != null) {
                        float[] result = new float[1];
                        // distanceBetween writes the distance in meters into result[0].
                        Location.distanceBetween(myLocation.first, myLocation.second, geoPoint.latitude, geoPoint.longitude, result);
                        geoPoint.distanceFromMe = result[0];
                    }
                    if (!updateData)
                        geoPoint.distanceFromMe = 0f;


                    geoPoint.address = atm.address;
                    // A null address would throw here; the lowercase copy fills addressNormalized.
                    geoPoint.addressNormalized = geoPoint.address.toLowerCase();
                    geoPoint.addressAddInfo = atm.addressAddInfo;
                    geoPoint.label = geoPoint.companyName = atm.companyName;
                    geoPoint.workScheduler  = atm.workScheduler;
                    // A null cashIn counts as false.
                    geoPoint.cashIn = atm.cashIn != null && atm.cashIn ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
                    geoPoint.isTerminal = atm.isTerminal() ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
                    geoPoint.synced = geoPoint.local = GeoPoint.TRUE_VALUE;

                    FullAddress fullAddress = atm.fullAddress;
                    if (fullAddress != null) {
                        geoPoint.street = fullAddress.street;
                        geoPoint.streetNumber = fullAddress.number;
                        geoPoint.postCode = fullAddress.postCode;
                        geoPoint.country = fullAddress.country;
                        geoPoint.settlement = fullAddress.settlement;
                    }
                    // Inside this branch atm.deleted is false, so FALSE_VALUE is stored.
                    geoPoint.deleted = atm.deleted ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
                    addToMultipleInsert(geoPoint);
                } else {
                    // A deleted ATM needs only its key, so no other fields are filled; when
                    // disableDelete is set it is skipped entirely.
                    if (!disableDelete) addDeleteToBatch(geoPoint);
                }
            }
            // Inserts are applied before deletes.
            applyMultipleInsert();
            if (!disableDelete) applyBatch();
        }
        Collection<OfficeItemResponse> listOffices = objectsResponse.offices;
        if (listOffices != null && listOffices.size() > 0) {
            newMultipleInsert(GeoPoint.class);
            if (!disableDelete) newBatch(GeoPoint.class);
            for (OfficeItemResponse office : objectsResponse.offices) {
                GeoPoint geoPoint = new GeoPoint();
                // Schedules are built for every office before the deleted check; workTime is
                // copied into a list so it can be grouped.
                Map<Integer, List<WorkTime>> workTimeGroups = office.workTime != null
                        ? groupByGroupIdSchedule(new ArrayList<>(Arrays.asList(office.workTime)))
                        : new HashMap<Integer, List<WorkTime>>();
                List<WorkTime> cashierDate = workTimeGroups.get(1);//касса
                List<WorkTime> clerkDate = workTimeGroups.get(2);//операционист
                // Only groups 1 and 2 are read, so entries with any other groupId appear in
                // neither schedule. Each merged line from DateRangeBuilder is followed by a
                // newline, so the stored text ends with one.
                if(cashierDate != null){
                    StringBuilder scheduleCashierOfficeTime = new StringBuilder();
                    List<String> buildDateRangeList = buildScheduleString(cashierDate, office);
                    for(String worktime : DateRangeBuilder.buildDateRangeList(buildDateRangeList)){
                        scheduleCashierOfficeTime.append(worktime).append("\n");
                    }
                    geoPoint.cashierSchedule = scheduleCashierOfficeTime.toString();
                }
                if(clerkDate != null){
                    StringBuilder scheduleClerkOfficeTime = new StringBuilder();
                    List<String> buildDateRangeList = buildScheduleString(clerkDate, office);
                    for(String worktime: DateRangeBuilder.buildDateRangeList(buildDateRangeList)){
                        scheduleClerkOfficeTime.append(worktime).append("\n");
                    }
                    geoPoint.clerkSchedule = scheduleClerkOfficeTime.toString();
                }
                geoPoint.geoPointType = GeoPointType.OFFICE.name();
                geoPoint.office_id = office.id;
                geoPoint.atm_id = 0L;
                geoPoint._id = geoPoint.getPrimaryKey();
                if (!office.deleted) {
                    geoPoint.latitude = Double.parseDouble(office.latitude);
                    geoPoint.longitude = Double.parseDouble(office.longitude);
                    if (myLocation.first != null && myLocation.second != null) {
                        float[] result = new float[1];
                        Location.distanceBetween(myLocation.first, myLocation.second, geoPoint.latitude, geoPoint.longitude, result);
                        geoPoint.distanceFromMe = result[0];
                    }

                    geoPoint.address = office.address;
                    geoPoint.addressNormalized = geoPoint.address.toLowerCase();
                    geoPoint.description = office.description;
                    geoPoint.label = office.label;
                    geoPoint.timeShiftInHour = office.timeShiftInHour;
                    geoPoint.typeId = office.typeId;
                    geoPoint.typeName = office.typeName;
                    if (office.workTime != null) {
                        // The raw work times are also kept as JSON alongside the formatted
                        // schedules.
                        geoPoint.workTime = gson.toJson(office.workTime);
                    }
                    geoPoint.synced = geoPoint.local = GeoPoint.TRUE_VALUE;
                    geoPoint.deleted = office.deleted ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;

                    FullAddress fullAddress = office.fullAddress;
                    if (fullAddress != null) {
                        geoPoint.street = fullAddress.street;
                        geoPoint.streetNumber = fullAddress.number;
                        geoPoint.postCode = fullAddress.postCode;
                        geoPoint.country = fullAddress.country;
                        geoPoint.settlement = fullAddress.settlement;
                    }
                    addToMultipleInsert(geoPoint);
                } else {
                    if (!disableDelete) addDeleteToBatch(geoPoint);
                }

            }
            applyMultipleInsert();
            if (!disableDelete) applyBatch();
        }
        Collection<ServiceItem> listService = objectsResponse.services;
        if (listService != null && listService.size() > 0) {
            // Services and links are stored as received, with synced and local forced to TRUE
            // before the deleted check.
            newMultipleInsert(ServiceItem.class);
            if (!disableDelete) newBatch(ServiceItem.class);
            for (ServiceItem service : objectsResponse.services) {
                service.synced = service.local = Boolean.TRUE;
                if (!service.deleted) {
                    addToMultipleInsert(service);
                } else {
                    if (!disableDelete) addDeleteToBatch(service);
                }
            }
            applyMultipleInsert();
            if (!disableDelete) applyBatch();
        }
        Collection<ServiceLinkItem> listServiceLinks = objectsResponse.serviceLinks;
        if (listServiceLinks != null && listServiceLinks.size() > 0) {
            newMultipleInsert(ServiceLinkItem.class);
            if (!disableDelete) newBatch(ServiceLinkItem.class);
            for (ServiceLinkItem linkServices : objectsResponse.serviceLinks) {
                linkServices.synced = linkServices.local = Boolean.TRUE;
                if (!linkServices.deleted) {
                    addToMultipleInsert(linkServices);
                } else {
                    if (!disableDelete) addDeleteToBatch(linkServices);
                }
            }
            applyMultipleInsert();
            if (!disableDelete) applyBatch();
        }
        saveUpdateTime(objectsResponse.updateTime);
    }

    @Override
    protected ObjectsResponse loadFromCache() {
        // There is no cached form of this response, so null is returned.
        return null;
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        return false;
    }

    public void clearAllTables() {
        // Removes every row of the three entity types; the saved server update time is left as it
        // is.
        deleteAllEntity(GeoPoint.class);
        deleteAllEntity(ServiceItem.class);
        deleteAllEntity(ServiceLinkItem.class);
    }

    public void setDisableDelete(boolean disableDelete) {
        this.disableDelete = disableDelete;
    }
}
