/*
 * Exercises the maps dashboard end to end, opened from the bottom bar against the test server's
 * data held in maps. list(count) opens the dashboard once per test and waits until the list holds
 * count items, so it also serves as the wait after any action that changes the set of points.
 * Expected names come from maps.data(), and maps.lastForm gives the form of the latest request to
 * a path, which is how the tests check what the app sent. Tests that depend on opening hours fix
 * the server's clock with maps.at, and location tests set a last GPS fix before the list opens.
 */
package ru.raltenor.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.preferences.InitializationPreferences;
import ru.raltenor.maps.ux.geopoints.GeoPointDashboardActivity;
import stubs.maps.MapsData;

/** The maps module's jobs, from the bottom bar's Map item on the stand-in server's data. */
public class MapsTest extends MapsRun {
    /**
     * Opened by the first list() call of a test; JUnit makes a new instance for each test, so it
     * starts out null.
     */
    private GeoPointDashboardActivity a;

    private RecyclerView list(int count) throws Exception {
        // Opens the dashboard only once per test; later calls just wait.
        if (a == null) a = openMaps();
        // await moves the looper's clock, so work posted with a delay runs while waiting for the
        // exact count.
        await(() -> a.findViewById(R.id.lv_geopointsList) != null && ((RecyclerView) a.findViewById(R.id.lv_geopointsList)).getAdapter().getItemCount() == count);
        return a.findViewById(R.id.lv_geopointsList);
    }

    /** The first text of each row: the point's name. */
    private static List<String> names(RecyclerView list) {
        // rows() joins a row's texts with " | ", so the part before the first separator is the
        // name.
        return rows(list).stream().map(r -> r.split(" \\| ")[0]).collect(Collectors.toList());
    }

    /** The live points the list shows: offices, cash-in ATMs and terminals (NavFragment hides cash-out ATMs). */
    private static List<String> served() { // sorted
        // Live offices by label and live ATMs that take cash in or are of type CIT by company
        // name, sorted together.
        MapsData d = maps.data();
        return Stream.concat(d.offices.stream().filter(o -> !o.deleted).map(o -> o.label),
                d.atms.stream().filter(t -> !t.deleted && (t.cashIn || t.type.equals("CIT"))).map(t -> t.companyName)).sorted().collect(Collectors.toList());
    }

    @Test
    public void firstRunPreparesTheDatabaseAndDownloadsEveryPoint() throws Exception {
        // Ten points on the first run.
        RecyclerView list = list(10);
        // After the first run the initialisation flag no longer asks for an update.
        assertFalse(InitializationPreferences.isNeedUpdate(a));
        assertEquals(served(), names(list).stream().sorted().collect(Collectors.toList()));
        assertTrue(rows(list).contains("Операционная касса «Красная площадь» | Ярославль ул. Республиканская 3"));
        // The first request carries no date, so the server sends every point.
        assertFalse(maps.lastForm("/bank_objects/2.0").containsKey("date"));
        // The stored update time ends up equal to the server's.
        await(() -> maps.updateTime().equals(GeoPointPreferences.getGeoPointsServerUpdateTimeSync(a)));
        Menu bar = shadowOf(a).getOptionsMenu(); // the custom menu puts the fragment's search into the action bar, "more" stays hidden
        assertTrue(bar.findItem(R.id.menu_geo_point_search).isVisible());
        assertFalse(bar.findItem(R.id.menu_more).isVisible());
    }

    @Test
    public void pullToRefreshFetchesOnlyTheChanges() throws Exception {
        list(10);
        // The server's update time after the first download.
        String before = maps.updateTime();
        await(() -> before.equals(GeoPointPreferences.getGeoPointsServerUpdateTimeSync(a))); // prefs are written async
        // Office 202 is renamed and touched so the next diff carries it, and ATM 109 is deleted.
        maps.office(202).label = "Офис «Заволжье»";
        maps.touch(maps.office(202));
        maps.delete(maps.atm(109));
        pullToRefresh();
        // The deletion leaves nine points.
        RecyclerView list = list(9);
        assertEquals(served(), names(list).stream().sorted().collect(Collectors.toList()));
        assertTrue(names(list).contains("Офис «Заволжье»"));
        // The refresh sent the earlier update time as date, so only changes since then were asked
        // for.
        assertEquals(List.of(before), maps.lastForm("/bank_objects/2.0").get("date"));
    }

    private void pullToRefresh() throws Exception {
        // Walks up the parents from the list to its SwipeRefreshLayout.
        View swipe = a.findViewById(R.id.lv_geopointsList);
        while (!(swipe instanceof SwipeRefreshLayout)) swipe = (View) swipe.getParent();
        ((SwipeRefreshLayout) swipe).setRefreshing(true); // the user's pull
        // The refresh listener sits in the private field mListener, so it is read by reflection
        // and called as a pull would call it.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    @Test
    public void searchTypedInTheActionBarFiltersByNameOrAddress() throws Exception {
        list(10);
        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_geo_point_search).getActionView();
        // Types three growing prefixes one after another, as a user would.
        for (String typed : new String[] {"Т", "Ту", "Тут"}) search.setQuery(typed, false);
        // Two rows are expected, both with the same name and address.
        assertEquals(List.of("Дополнительный офис «Заволжский» | Ярославль Тутаевское ш. 31", "Дополнительный офис «Заволжский» | Ярославль Тутаевское ш. 31"),
                rows(list(2)));
    }

    @Test
    public void typeFiltersLeaveTheirPointsAndOneStaysOn() throws Exception {
        list(10);
        // Turning the office filter off leaves six points.
        a.findViewById(R.id.tb_officeFilter).performClick();
        RecyclerView list = list(6);
        a.findViewById(R.id.tb_atmCashIn).performClick();
        // Turning cash-in off as well leaves two points.
        assertEquals(List.of("Супермаркет «Перекрёсток»", "ТРЦ «Альтаир»"), names(list(2)).stream().sorted().collect(Collectors.toList()));
        a.findViewById(R.id.tb_atmTerm).performClick();
        // Turning terminals off too would leave no type on, so the toggle stays checked.
        assertTrue(((android.widget.ToggleButton) a.findViewById(R.id.tb_atmTerm)).isChecked());
    }

    /** The device's last GPS fix, by the Bragino office, to the given metres. */
    private static void lastFixByBragino(float accuracy) {
        // A GPS fix at the given coordinates, with the given accuracy and the current time.
        Location near = new Location(LocationManager.GPS_PROVIDER);
        near.setLatitude(57.6901);
        near.setLongitude(39.7790);
        near.setAccuracy(accuracy);
        near.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and the fix set as its last known location, so the app can read
        // it without waiting for an update.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, near);
    }

    @Test
    public void pointsAreOrderedByDistanceFromTheUser() throws Exception {
        // A 50 m fix.
        lastFixByBragino(50);
        RecyclerView list = list(10);
        // The order can arrive after the list itself, so the test waits for the nearest office to
        // come first.
        await(() -> names(list).get(0).endsWith("«Брагино»"));
        List<String> rows = rows(list);
        assertTrue(rows.get(1).startsWith("Дополнительный офис «Брагино»"));
        // The last of the ten rows is the farthest point.
        assertTrue(rows.get(9), rows.get(9).startsWith("Супермаркет «Перекрёсток»"));
    }

    @Test
    public void aPreciseFixOrdersThePointsToo() throws Exception {
        // A 10 m fix must order the list the same way.
        lastFixByBragino(10);
        RecyclerView list = list(10);
        await(() -> names(list).get(0).endsWith("«Брагино»"));
    }

    private static long requestThreads() {
        // Counts the live threads named IntentService.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("IntentService")).count();
    }

    @Test
    public void finishedRequestsLeaveNoThreadBehind() throws Exception {
        list(10);
        long before = requestThreads();
        // Three refreshes, each waited out until the list has ten points again.
        for (int i = 0; i < 3; i++) {
            pullToRefresh();
            list(10);
        }
        // Once the requests finish, no more such threads remain than there were before.
        await(() -> requestThreads() <= before);
    }

    private static int indicator(RecyclerView list, int row) {
        // The resource id the row's indicator image was created from, or 0 when the indicator is
        // not visible.
        ImageView iv = list.getChildAt(row).findViewById(R.id.iv_geoPointIndicator);
        return iv.getVisibility() == View.VISIBLE ? shadowOf(iv.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void liveStatusComesAfterARefreshAndWhenOlderThanFiveMinutes() throws Exception {
        maps.at(LocalDateTime.of(2026, 12, 11, 13, 30)); // a Friday: 202's lunch begins within the hour, 204 is closed
        list(10); // the first download, from the app's start: nothing asks for the status after it; a refresh does
        pullToRefresh();
        // After a refresh, both status requests reach the server.
        await(() -> maps.lastForm("/atm_status/1.1") != null && maps.lastForm("/office_status/1.0") != null);
        RecyclerView list = list(10);
        List<String> names = names(list);
        // rows() is called on each poll so that rows are rebound with the new status.
        await(() -> { rows(list); return indicator(list, names.indexOf("Операционная касса «Красная площадь»")) != 0; });
        assertEquals(R.drawable.maps_ic_dont_work, indicator(list, names.indexOf("Операционная касса «Красная площадь»")));
        assertEquals(R.drawable.maps_ic_15_min, indicator(list, names.lastIndexOf("Дополнительный офис «Заволжский»")));
        assertEquals(R.drawable.maps_ic_work, indicator(list, names.indexOf("Вокзал Ярославль-Главный")));
        // ATM 103 is marked as not alive on the server.
        maps.atm(103).alive = false;
        // The same form object later means no new request was made.
        Object asked = maps.lastForm("/atm_status/1.1");
        leaveAndReturn(); // within five minutes: no request
        await(() -> true);
        assertSame(asked, maps.lastForm("/atm_status/1.1"));
        pullToRefresh(); // a refresh asks again at once
        // The refresh brings the not-alive status, shown as the dont_work indicator.
        await(() -> { rows(list); return indicator(list, names.indexOf("Вокзал Ярославль-Главный")) == R.drawable.maps_ic_dont_work; });
        // ATM 103 is alive again, but only a new status request can show it.
        maps.atm(103).alive = true;
        // Both status times are set six minutes back, past the five-minute limit.
        long sixMinutesAgo = System.currentTimeMillis() - 6 * 60_000;
        GeoPointPreferences.setAtmUpdateTime(a, sixMinutesAgo);
        GeoPointPreferences.setOfficeUpdateTime(a, sixMinutesAgo);
        // The preferences are written asynchronously, so the test waits until both read back the
        // new time.
        await(() -> GeoPointPreferences.getAtmUpdateTimeSync(a) == sixMinutesAgo && GeoPointPreferences.getOfficeUpdateTimeSync(a) == sixMinutesAgo);
        // Returning to the screen now asks for the status again, and the indicator turns back to
        // work.
        leaveAndReturn();
        await(() -> { rows(list); return indicator(list, names.indexOf("Вокзал Ярославль-Главный")) == R.drawable.maps_ic_work; });
    }

    @Test
    public void officeDetailsShowStatusHoursRatesPhotosAndServices() throws Exception {
        maps.at(LocalDateTime.of(2026, 12, 11, 10, 30));
        // Taps the row whose label column is that office's label.
        tap(list(10), "label", "Центральный офис");
        // The services list is what the test waits for before reading the screen.
        await(() -> String.join(" ", texts(a.getWindow().getDecorView())).contains("Вклады"));
        String shown = String.join(" ", texts(a.getWindow().getDecorView()));
        for (String s : new String[] {"Адрес: г. Ярославль, ул. Свободы, 12", "Офис открыт", "09:00-18:00", "Обед:13:00-14:00", "USD", "91,3500", "101,7500", "-Расчётно-кассовое обслуживание", "-Обмен валюты"})
            assertTrue(s, shown.contains(s));
        // The office status request asked for images.
        assertEquals(List.of("1"), maps.lastForm("/office_status/1.0").get("show_images"));
        ViewGroup photos = a.findViewById(R.id.ll_officePhotosList);
        // Three photos are listed.
        assertEquals(3, photos.getChildCount());
        ImageView first = photos.getChildAt(0).findViewById(R.id.iv_image);
        await(() -> first.getDrawable() != null); // fetched from the stand-in's photos
        // Tapping the second photo opens the images dialog.
        photos.getChildAt(1).performClick();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("OfficeImagesDialogFragment") != null);
        Fragment dialog = a.getSupportFragmentManager().findFragmentByTag("OfficeImagesDialogFragment");
        ViewPager pager = dialog.getView().findViewById(R.id.vp_images);
        assertEquals(3, pager.getAdapter().getCount());
        // The dialog's pager has all three images and starts at the one tapped, index 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void atmDetailsShowAddressScheduleStateAndRoute() throws Exception {
        maps.at(LocalDateTime.of(2026, 12, 11, 10, 30));
        // Taps the row whose companyName column matches.
        tap(list(10), "companyName", "Вокзал Ярославль-Главный");
        // The state text is what the test waits for before reading the screen.
        await(() -> texts(a.getWindow().getDecorView()).contains("работает"));
        List<String> shown = texts(a.getWindow().getDecorView());
        assertTrue(shown.contains("Адрес: г. Ярославль, ул. Ухтомского, 1"));
        assertTrue(shown.contains("круглосуточно"));
        // The route item is visible in the options menu for an ATM.
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_officeRoute).isVisible());
    }
}
