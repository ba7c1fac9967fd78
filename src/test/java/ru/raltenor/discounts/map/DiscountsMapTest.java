/*
 * Checks the discounts map and the order of discounts by distance, with the Play services classes
 * replaced by the shadows in @Config and the job scheduler's enqueue intercepted by Jobs. Before
 * each test, device() installs those fakes, clears the recorded work, grants both location
 * permissions and sets the device's location. Marker checks turn positions into strings with at(),
 * so sets of points and sets of markers can be compared directly. The reorder test runs the latest
 * recorded DiscountOrderUpdateService work by hand through reflection, then reopens the category
 * to see the new order.
 */
package ru.raltenor.discounts.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.gms.PlayServicesStandIn.at;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.annotation.Config;

import ru.raltenor.discounts.DiscountsRun;
import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.DiscountOrderUpdateService;
import ru.raltenor.discounts.utils.PrefsOptions;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsMapFragment;
import stubs.discounts.DiscountsData;
import stubs.gms.PlayServicesStandIn;
import stubs.gms.PlayServicesStandIn.FakeMap;
import stubs.gms.PlayServicesStandIn.FakeMarker;

/** The discounts map from the categories' map item, on the stand-in server's points and the Play services stand-in. */
@Config(shadows = {PlayServicesStandIn.MapFragment.class, PlayServicesStandIn.Services.class, PlayServicesStandIn.ApiClient.class,
        PlayServicesStandIn.Fused.class, DiscountsMapTest.Jobs.class}, instrumentedPackages = "com.google.android.gms")
public class DiscountsMapTest extends DiscountsRun {
    @Before
    public void device() {
        // The fakes are installed before any screen asks for Play services.
        PlayServicesStandIn.install();
        // The work list is static and shared across tests, so it is cleared to leave only the
        // current test's work.
        Jobs.work.clear();
        // Both location permissions are granted, so the app takes its location path rather than
        // the denied one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PlayServicesStandIn.setLocation(55.7525, 37.62); // Москва, центр
    }

    /** Waits with the main looper's clock moving on (the map adds its markers 600 ms after a camera move). */
    static void await(java.util.function.BooleanSupplier condition) {
        waitUntil(() -> {
            // Each poll moves the looper's clock on by 200 ms, so the 600 ms marker delay has
            // passed after three polls.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void thePointsAsClusteredMarkersGreenForMyCards() throws Exception {
        // Card type 3 is written as the selected card before categories() opens, so the map sees
        // it from the start.
        PrefsOptions.getExchanger().writeString(RuntimeEnvironment.getApplication(), PrefsOptions.SELECTED_CARDS_IDS, "[3]");
        Activity cat = categories();
        shadowOf(cat).clickMenuItem(R.id.menu_map);
        Fragment[] found = new Fragment[1];
        // The lambda stores each lookup in found[0], so the fragment it finds can be used after
        // the wait; it waits until the content fragment is the map fragment.
        waitUntil(() -> (found[0] = ((FragmentActivity) cat).getSupportFragmentManager().findFragmentById(R.id.fragment_Content)) instanceof DiscountsMapFragment);
        DiscountsMapFragment fragment = (DiscountsMapFragment) found[0];
        // The fake map behind the fragment, which records the markers it shows.
        FakeMap map = PlayServicesStandIn.map(fragment);
        await(() -> map.shown().size() > 0);
        // every point of the data set is a marker; green where the company has a discount for my card (type 3)
        Set<String> all = new TreeSet<>(), green = new TreeSet<>(), onMap = new TreeSet<>(), greenOnMap = new TreeSet<>();
        for (DiscountsData.Company c : discounts.data().companies) {
            // A company counts as mine when any of its non-deleted discounts lists card type 3.
            boolean mine = discounts.data().discounts.stream().anyMatch(d -> !d.deleted && d.companyId == c.id && d.cardTypes.stream().anyMatch(t -> t.cardTypeId == 3));
            for (DiscountsData.Point p : c.points) {
                // Positions are keyed by at(), so points and markers compare as equal strings.
                all.add(at(p.latitude, p.longitude));
                if (mine) green.add(at(p.latitude, p.longitude));
            }
        }
        // The markers the fragment's extended map holds must sit at exactly the set of point
        // positions.
        fragment.getExtendedMap().getMarkers().forEach(m -> onMap.add(at(m.getPosition().latitude, m.getPosition().longitude)));
        assertEquals(all, onMap);
        // The green pin is decoded from the resource, and marker icons are compared with it pixel
        // by pixel through sameAs.
        Bitmap greenPin = BitmapFactory.decodeResource(cat.getResources(), R.drawable.ic_atm_marker_green);
        for (FakeMarker m : map.shown()) if (((Bitmap) m.getIcon()).sameAs(greenPin)) greenOnMap.add(at(m.getPosition().latitude, m.getPosition().longitude));
        // Only points whose markers are currently shown can be seen as green, so the expected set
        // is cut down to those.
        green.retainAll(shownAt(map));
        assertEquals(green, greenOnMap);
        // zoomed out, the points close together become cluster markers
        map.googleMap.moveCamera(CameraUpdateFactory.zoomTo(10));
        // Fewer shown markers than points means some markers have become clusters.
        await(() -> map.shown().size() < all.size());
        // The marker at this position is the cluster of the two points whose names the info window
        // shows below.
        FakeMarker pair = map.marker(55.75175, 37.5895);
        // The cluster takes the green pin when any one of its points has the user's card.
        assertTrue("green when one of its points is", ((Bitmap) pair.getIcon()).sameAs(greenPin));
        // Tapping the cluster opens an info window listing the names of its points.
        map.tap(pair);
        List<String> cluster = texts(map.infoWindow);
        assertTrue(cluster.toString(), cluster.contains("Салон «Гармония»") && cluster.contains("Кинотеатр «Октябрь»"));
        // on a phone a tap on a point's balloon opens its discount
        FakeMarker sport = map.marker(55.768, 37.601);
        // Tapping a single point's marker shows its company in the info window.
        map.tap(sport);
        assertTrue(texts(map.infoWindow).contains("Спортмастер Плюс"));
        // A tap on that info window starts the company's detail activity.
        map.tapInfoWindow(sport);
        Activity detail = next(cat);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("Спортмастер Плюс"));
    }

    @Test
    public void aLocationChangeReordersTheDiscountsByDistance() throws Exception {
        Activity cat = categories();
        ListView list = category(cat, "Одежда и обувь");
        // In the starting location, the first row is of the shoe shop's point.
        assertTrue(rows(list).get(0).startsWith("Обувь Форум Москва, ул. Маросейка, 7"));
        PlayServicesStandIn.setLocation(55.7076, 37.5851); // the device moves to the sports shop on Leninsky
        // The service is built and created by Robolectric, but its work is not run automatically.
        DiscountOrderUpdateService service = Robolectric.buildService(DiscountOrderUpdateService.class).create().get();
        // onHandleWork is not public, so it is reached through reflection.
        Method work = DiscountOrderUpdateService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // The intent the location change enqueued, as recorded by Jobs.
        work.invoke(service, Jobs.work.get(Jobs.work.size() - 1)); // the host runs the latest work enqueued
        // the list shown again: the sports shop's point there comes first, then the shoe shop's nearest point
        List<String> rows = rows(category(cat, "Одежда и обувь"));
        // The first row's text includes the distance shown, here 12 m from the new location.
        assertTrue(rows.toString(), rows.get(0).startsWith("Спортмастер Плюс Москва, Ленинский пр-т, 30 12 м"));
        assertTrue(rows.toString(), rows.get(1).startsWith("Обувь Форум Москва, ул. Профсоюзная, 56"));
    }

    ListView category(Activity cat, String name) throws Exception {
        // Clicks each row whose text contains the name; the rows are read again on each pass.
        ListView categories = cat.findViewById(R.id.lv_discountsCategory);
        for (int i = 0; i < categories.getAdapter().getCount(); i++)
            if (rows(categories).get(i).contains(name)) shadowOf(categories).performItemClick(i);
        ListView list = next(cat).findViewById(R.id.listView1);
        // The wait lasts until at least two rows are there, since the order checks read the first
        // two.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /** The host's job scheduler, keeping the work that JobIntentService enqueues so that a test can run it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the shadow instance and the test share the recorded intents.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded first, then the shadow's usual enqueue goes ahead.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    // The at() keys of the markers currently shown, in a sorted set.
    static Set<String> shownAt(FakeMap map) {
        Set<String> out = new TreeSet<>();
        for (FakeMarker m : map.shown()) out.add(at(m.getPosition().latitude, m.getPosition().longitude));
        return out;
    }
}
