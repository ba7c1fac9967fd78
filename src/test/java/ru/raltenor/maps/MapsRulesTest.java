/*
 * Feeds JSON answers straight into the maps handlers and reads back what they wrote through the
 * content provider, without any screen. handle() turns the lenient test JSON into strict JSON with
 * Gson and hands it over as a UTF-8 stream; column() reads one column of a table, sorted by that
 * column. ALL is a full first answer, and later answers in a test are diffs applied on top of it.
 * The filter test builds its query with MapLoaderStrategy from five flags and checks which labels
 * match.
 */
package ru.raltenor.maps;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.handlers.BaseHandler;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.impl.AtmStatusHandler;
import ru.raltenor.maps.services.handlers.impl.ObjectsHandler;
import ru.raltenor.maps.services.handlers.impl.OfficeStatusHandler;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkItem;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;
import ru.raltenor.utils.prefs.GeoPointPrefs;

/** The rules the jobs rest on: the diff, the schedule text, the status answers and the filters' query. */
public class MapsRulesTest extends MapsRun {
    /**
     * The Robolectric application, used as the handlers' context and for provider queries.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A full answer: one service linked to offices 10 and 11, two ATMs and one CIT point, office
     * 10 with hours and a one-hour shift, and office 11 with an empty hours list.
     */
    private static final String ALL = "{errorCode:0, updateTime:'5', services:[{id:1,name:'Вклады',groupId:2,deleted:false}],"
            + " serviceLinks:[{serviceId:1,officeId:10,deleted:false},{serviceId:1,officeId:11,deleted:false}],"
            + " atmList:[{id:1,type:'ATM',companyName:'A1',address:'ул. Мира, 1',latitude:'57.6',longitude:'39.8',cashIn:true,deleted:false},"
            + "  {id:2,type:'ATM',companyName:'A2',address:'ул. Мира, 2',latitude:'57.6',longitude:'39.8',cashIn:false,deleted:false},"
            + "  {id:3,type:'CIT',companyName:'T3',address:'ул. Мира, 3',latitude:'57.6',longitude:'39.8',deleted:false}],"
            + " offices:[{id:10,label:'O10',address:'пр. Ленина, 10',latitude:'57.6',longitude:'39.8',timeShiftInHour:1,deleted:false,workTime:["
            + "   {day:1,groupId:2,workTime:'09:00-18:00',lunchTime:'13:00-14:00'},{day:2,groupId:2,workTime:'09:00-18:00',lunchTime:'13:00-14:00'},"
            + "   {day:3,groupId:2,workTime:'09:00-18:00',lunchTime:'13:00-14:00'},{day:6,groupId:2,workTime:'10:00-15:00'},{day:7,groupId:2}]},"
            + "  {id:11,label:'O11',address:'пр. Ленина, 11',latitude:'57.6',longitude:'39.8',deleted:false,workTime:[]}]}";

    private static void handle(BaseHandler<?> handler, Context app, String json) {
        // The context is set before the stream is handled, since handling writes through it.
        handler.setContext(app);
        // Parsing and printing again quotes the bare keys and turns single quotes into double
        // ones, so the handler receives strict JSON.
        String strict = new com.google.gson.JsonParser().parse(json).toString();
        handler.remoteInputHandle(new ByteArrayInputStream(strict.getBytes(StandardCharsets.UTF_8)));
    }

    private List<String> column(Class<?> table, String column, String selection, String[] args) {
        List<String> out = new ArrayList<>();
        // A null projection returns all columns, and sorting by the column gives the lists in
        // ascending order of its value; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(DbGeoPoints.createUri(table), null, selection, args, column)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndex(column)));
        }
        return out;
    }

    @Test
    public void theDiffUpsertsTheChangedDropsTheDeletedAndWritesTheScheduleText() {
        // The full answer applied to an empty table.
        handle(new ObjectsHandler(true), app, ALL);
        // The ATMs' and CIT's companyName is stored in the label column alongside the offices'
        // labels. For office 10's schedule below, 09:00-18:00 shifted by one hour becomes
        // 10:00-19:00 and lunch 13:00-14:00 becomes 14:00-15:00; days 1 to 3 share these, so they
        // join as ПН-СР; day 6 becomes 11:00-16:00; day 7 has no hours and is shown as выходной.
        assertEquals(List.of("A1", "A2", "O10", "O11", "T3"), column(GeoPoint.class, "label", null, null));
        // office 10: Moscow hours shifted by its hour, days with the same hours joined, a day off named
        assertEquals("ПН-СР/10:00-19:00/14:00-15:00\nСБ/11:00-16:00\nВС/выходной\n",
                column(GeoPoint.class, "clerkSchedule", "office_id=10", null).get(0));
        // Diff with update time 6: ATM 2 renamed, ATM 3 and office 11 deleted, and service 1's
        // link to office 11 deleted.
        handle(new ObjectsHandler(true), app, "{errorCode:0, updateTime:'6', services:[], serviceLinks:[{serviceId:1,officeId:11,deleted:true}],"
                + " atmList:[{id:2,type:'ATM',companyName:'A2 new',address:'ул. Мира, 2',latitude:'57.6',longitude:'39.8',deleted:false},{id:3,deleted:true}],"
                + " offices:[{id:11,deleted:true,workTime:[]}]}");
        // T3 and O11 are gone, A2 carries its new name, and A1 and O10 are untouched.
        assertEquals(List.of("A1", "A2 new", "O10"), column(GeoPoint.class, "label", null, null));
        // Only office 10's link to the service remains.
        assertEquals(List.of("10"), column(ServiceLinkItem.class, "officeId", null, null));
        await(() -> "6".equals(ru.raltenor.maps.preferences.GeoPointPreferences.getGeoPointsServerUpdateTimeSync(app))); // written async
    }

    @Test
    public void anOfficeWithoutHoursIsKeptAndAnEarlyHourIsShiftedPastMidnight() {
        // Office 12 has no workTime field at all; office 13 has a two-hour shift.
        handle(new ObjectsHandler(true), app, "{errorCode:0, updateTime:'5', services:[], serviceLinks:[], atmList:[], offices:["
                + " {id:12,label:'O12',address:'пр. Ленина, 12',latitude:'57.6',longitude:'39.8',deleted:false},"
                + " {id:13,label:'O13',address:'пр. Ленина, 13',latitude:'57.6',longitude:'39.8',timeShiftInHour:2,deleted:false,workTime:[{day:1,groupId:2,workTime:'9:00-23:00'}]}]}");
        // An office without hours is still stored.
        assertEquals(List.of("O12", "O13"), column(GeoPoint.class, "label", null, null));
        // 23:00 plus two hours is 25:00, which is written as 1:00; 9:00 becomes 11:00, and hours
        // keep the single digit they were given.
        assertEquals("ПН/11:00-1:00\n", column(GeoPoint.class, "clerkSchedule", "office_id=13", null).get(0));
    }

    @Test(expected = ReasonException.class)
    public void anErrorAnswerWithoutACodeIsTheServersError() {
        // An answer with only an error description and no error code is raised as a
        // ReasonException.
        handle(new ObjectsHandler(true), app, "{errorDesc:'Сервис недоступен'}");
    }

    private List<String> shown(boolean offices, boolean cashOut, boolean cashIn, boolean terminals, boolean openNow) {
        // The five flags are copied onto the option fields as set below; openNow sets both
        // useBackground and useCompass.
        GeoPointPrefs.GeoPointOptions o = new GeoPointPrefs.GeoPointOptions();
        o.useLocation = offices;
        o.useAltitude = cashOut;
        o.useSensors = cashIn;
        o.useGps = terminals;
        o.useBackground = o.useCompass = openNow;
        // The strategy builds the selection and its arguments from these options.
        MapLoaderStrategy s = new MapLoaderStrategy.GeoPointOptionsStrategy(o);
        return column(GeoPoint.class, "label", s.getSelectionString(), s.getSelectionArgs());
    }

    @Test
    public void statusAnswersAreStoredAndTheFiltersQueryTheTypesAndOpenNow() {
        // Statuses attach to the rows the full answer created, so it is applied first.
        handle(new ObjectsHandler(true), app, ALL);
        // ATM 1 is not alive and carries notes info; ATMs 2 and 3 are alive.
        handle(new AtmStatusHandler(), app, "{states:[{id:1,alive:false,notesInfo:[{amountType:1,currency:'RUR',value:100}]},{id:2,alive:true},{id:3,alive:true}]}");
        // Office 10 has status 2 and closes in 45; office 11 has status 4.
        handle(new OfficeStatusHandler(), app, "{states:[{id:10,status:2,closeInTime:45},{id:11,status:4}]}");
        // Sorted by alive, the values come out as 0 for ATM 1 and then 1 and 1.
        assertEquals(List.of("0", "1", "1"), column(GeoPoint.class, "alive", "atm_id>0", null));
        assertEquals(List.of("2", "4"), column(GeoPoint.class, "officeStatus", "office_id>0", null));
        assertEquals("45", column(GeoPoint.class, "officeCloseInTime", "office_id=10", null).get(0));
        // The notes info is stored as its JSON array text.
        assertEquals("[{\"amountType\":1,\"currency\":\"RUR\",\"value\":100}]", column(GeoPoint.class, "notesInfo", "atm_id=1", null).get(0));
        // All four types on gives all five points.
        assertEquals(List.of("A1", "A2", "O10", "O11", "T3"), shown(true, true, true, true, false));
        // Offices alone give both offices.
        assertEquals(List.of("O10", "O11"), shown(true, false, false, false, false));
        // With the third and fourth flags on, A1, the cash-in ATM, and T3, the CIT point, are
        // shown.
        assertEquals(List.of("A1", "T3"), shown(false, false, true, true, false));
        // With open now, A2 and T3 are alive and O10 has status 2; A1 is not alive and O11 has
        // status 4.
        assertEquals(List.of("A2", "O10", "T3"), shown(true, true, true, true, true)); // open now: offices closing soon count, broken ATMs don't
        // No type on gives no points.
        assertEquals(List.of(), shown(false, false, false, false, false));
    }

    @Test
    public void statusAnswersAreReadWhateverFieldComesFirst() {
        handle(new ObjectsHandler(true), app, ALL);
        // Here errorCode comes before states, unlike the answers above.
        handle(new AtmStatusHandler(), app, "{errorCode:0, states:[{id:2,alive:true}]}");
        handle(new OfficeStatusHandler(), app, "{errorCode:0, states:[{id:11,status:4}]}");
        assertEquals("1", column(GeoPoint.class, "alive", "atm_id=2", null).get(0));
        assertEquals("4", column(GeoPoint.class, "officeStatus", "office_id=11", null).get(0));
    }
}
