/*
 * Robolectric test on a landscape sw720dp configuration, where the discounts module opens
 * DiscountsTabletActivity with a left pane and a map in the main pane. The map, location and
 * client classes of Play services are shadowed by PlayServicesStandIn. Map markers are compared as
 * sets of position strings built by at(). The test walks the left pane from categories through a
 * search, a category, a company, its points and one point. After each step it awaits markers equal
 * to the points expected from the server data.
 */
package ru.raltenor.discounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.gms.PlayServicesStandIn.at;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.raltenor.discounts.map.DiscountsMapTest;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsMapFragment;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsTabletActivity;
import stubs.discounts.DiscountsData;
import stubs.gms.PlayServicesStandIn;

/** Discounts on a tablet: the left pane leads from categories to a point, the map fills the main pane, the search field filters it. */
@Config(qualifiers = "sw720dp-land", shadows = {PlayServicesStandIn.MapFragment.class, PlayServicesStandIn.Services.class,
        PlayServicesStandIn.ApiClient.class, PlayServicesStandIn.Fused.class, DiscountsMapTest.Jobs.class}, instrumentedPackages = "com.google.android.gms")
public class DiscountsTabletTest extends DiscountsRun {

    @Test
    public void categoriesListDetailAndPointsBesideTheMapThatTheSearchFilters() throws Exception {
        // PlayServicesStandIn is installed and the location set before the module starts, so the
        // map and location lookups find them.
        PlayServicesStandIn.install();
        // Both location permissions are granted, so location access is allowed during the run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlayServicesStandIn.setLocation(55.7525, 37.62);
        Activity start = tapDiscounts();
        runService(LocalService.class);
        FragmentActivity tablet = next(start);
        // Under the @Config qualifiers the started activity must be the tablet one.
        assertTrue(tablet instanceof DiscountsTabletActivity);
        runService(RemoteService.class);
        ListView categories = tablet.findViewById(R.id.fl_leftContent).findViewById(R.id.lv_discountsCategory);
        // The category list sits inside fl_leftContent. It counts as filled when its size equals
        // DiscountsTest.liveCategories().
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == DiscountsTest.liveCategories().size());
        Fragment main = tablet.getSupportFragmentManager().findFragmentById(R.id.fl_mainContent);
        assertTrue(String.valueOf(main), main instanceof DiscountsMapFragment);
        DiscountsMapFragment map = (DiscountsMapFragment) main;
        // These expected marker sets come from the server data. One holds every point; the other
        // holds the points whose address, or lowercased company name, contains "арбат".
        Set<String> all = new TreeSet<>(), arbat = new TreeSet<>();
        for (DiscountsData.Company c : discounts.data().companies)
            for (DiscountsData.Point p : c.points) {
                all.add(at(p.latitude, p.longitude));
                if (p.address.contains("Арбат") || c.name.toLowerCase().contains("арбат")) arbat.add(at(p.latitude, p.longitude));
            }
        // await advances the main looper's clock, which the map needs before its markers change.
        await(() -> markers(map).equals(all));
        // the search field: the map keeps only the points that match, the breadcrumbs show the search
        ((EditText) tablet.findViewById(R.id.cet_textFilter)).setText("арбат");
        await(() -> markers(map).equals(arbat));
        assertTrue(DiscountsTest.shown(tablet), DiscountsTest.shown(tablet).contains(tablet.getString(R.string.poisk)));
        // back to the categories, then a category's list, a company's detail, its points and a point, with breadcrumbs
        tablet.onBackPressed();
        ListView cats = await(() -> tablet.findViewById(R.id.fl_leftContent).findViewById(R.id.lv_discountsCategory));
        runService(RemoteService.class); // the category pane, shown again, downloads again
        // Once the category list is back, the markers must return to every point.
        await(() -> cats.getAdapter().getCount() > 0 && markers(map).equals(all));
        shadowOf(cats).performItemClick(DiscountsTest.indexOf(rows(cats), "Рестораны и кафе"));
        // Company 1 is expected to be listed under "Рестораны и кафе".
        DiscountsData.Company cafe = DiscountsTest.company(1);
        ListView list = await(() -> tablet.findViewById(R.id.fl_leftContent).findViewById(R.id.listView1));
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(DiscountsTest.shown(tablet), DiscountsTest.shown(tablet).contains("Рестораны и кафе"));
        shadowOf(list).performItemClick(DiscountsTest.indexOf(rows(list), cafe.name));
        // Waits until the company detail has its all-points row and the row is actually shown.
        await(() -> tablet.findViewById(R.id.fl_leftContent).findViewById(R.id.ll_allPoints) != null
                && tablet.findViewById(R.id.fl_leftContent).findViewById(R.id.ll_allPoints).isShown());
        tablet.findViewById(R.id.fl_leftContent).findViewById(R.id.ll_allPoints).performClick();
        ListView points = await(() -> tablet.findViewById(R.id.fl_leftContent).findViewById(R.id.lv_companyPoints));
        // The adapter count includes the header rows, so a full list is the headers plus the
        // company's points.
        waitUntil(() -> points.getAdapter() != null && points.getAdapter().getCount() == points.getHeaderViewsCount() + cafe.points.size());
        Set<String> cafePoints = new TreeSet<>();
        for (DiscountsData.Point p : cafe.points) cafePoints.add(at(p.latitude, p.longitude));
        await(() -> markers(map).equals(cafePoints));
        // The second point is chosen, so the check does not depend on the first row.
        DiscountsData.Point p = cafe.points.get(1);
        shadowOf(points).performItemClick(DiscountsTest.indexOf(rows(points), p.address));
        await(() -> DiscountsTest.shown(tablet).contains(p.workSchedule));
        String shown = DiscountsTest.shown(tablet);
        // The detail must show the points breadcrumb, the company, the address and the first
        // phone; the shown text is the failure message.
        for (String s : new String[]{tablet.getString(R.string.tochki_kompanii), cafe.name, p.address, p.contacts.phones.get(0)}) assertTrue(shown, shown.contains(s));
        // With one point chosen, the map keeps only that point's marker.
        await(() -> markers(map).equals(Set.of(at(p.latitude, p.longitude))));
    }

    // Returns an empty set until the extended map exists, so await keeps polling instead of
    // failing on null.
    static Set<String> markers(DiscountsMapFragment map) {
        Set<String> out = new TreeSet<>();
        if (map.getExtendedMap() != null) map.getExtendedMap().getMarkers().forEach(m -> out.add(at(m.getPosition().latitude, m.getPosition().longitude)));
        return out;
    }

    /** Waits with the main looper's clock moving on (the search field and the map act after a delay). */
    static <T> T await(java.util.function.Supplier<T> value) {
        // This one-element array carries the last polled value out of the lambda.
        Object[] got = new Object[1];
        waitUntil(() -> {
            // Each poll moves the main looper on by 200 ms, so delayed posts get to run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            got[0] = value.get();
            // Done on any value except null and Boolean.FALSE: a view lookup waits for the view,
            // and a boolean condition waits for true.
            return got[0] != null && !Boolean.FALSE.equals(got[0]);
        });
        // The cast is unchecked, so T must match what the supplier returns.
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }
}
