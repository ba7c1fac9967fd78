package ru.raltenor.maps.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.gms.PlayServicesStandIn.at;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.raltenor.maps.MapsRun;
import ru.raltenor.maps.R;
import ru.raltenor.maps.ux.geopoints.GeoPointDashboardActivity;
import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;
import stubs.gms.PlayServicesStandIn;
import stubs.gms.PlayServicesStandIn.FakeMap;
import stubs.gms.PlayServicesStandIn.FakeMarker;
import stubs.maps.MapsData;

/** The maps module's map, from the list's map item, on the stand-in server's points and the Play services stand-in. */
@Config(shadows = {PlayServicesStandIn.MapFragment.class, PlayServicesStandIn.Services.class, PlayServicesStandIn.ApiClient.class,
        PlayServicesStandIn.Fused.class}, instrumentedPackages = "com.google.android.gms")
public class MapsMapTest extends MapsRun {
    @Before
    public void device() {
        // Runs before each test, ahead of any activity, so the map fragment and location client
        // the app creates see a fresh PlayServicesStandIn.
        PlayServicesStandIn.install();
        // Without this permission the app gets no location, so the list can't be ordered by
        // distance and the camera can't start at the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // Depth first through every child fragment manager, because the map fragment sits nested
    // inside other fragments; null until it is attached, which is what openMap's await polls for.
    static GeoPointsMapFragment mapFragment(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof GeoPointsMapFragment) return (GeoPointsMapFragment) f;
            GeoPointsMapFragment inner = mapFragment(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void aLocationChangeReordersTheListByDistance() throws Exception {
        GeoPointDashboardActivity a = openMaps();
        // The list loads from the server in the background; rows(list).get(0) needs at least one
        // row.
        await(() -> a.findViewById(R.id.lv_geopointsList) != null && ((RecyclerView) a.findViewById(R.id.lv_geopointsList)).getAdapter().getItemCount() > 0);
        RecyclerView list = a.findViewById(R.id.lv_geopointsList);
        // Bragino must not already be first, or the wait below would pass without any reordering.
        assertFalse(rows(list).get(0).startsWith("Дополнительный офис «Брагино»"));
        Thread.sleep(5100); // the order follows the device at most every 5 s (GeoPointOrderUpdateService)
        PlayServicesStandIn.setLocation(57.6901, 39.7790); // the device moves to the Bragino office
        await(() -> rows(list).get(0).startsWith("Дополнительный офис «Брагино»"));
        // Two entries start with the Bragino name, so both move to the top together.
        assertTrue(rows(list).get(1).startsWith("Дополнительный офис «Брагино»"));
        // Near the device, the distance is shown in metres.
        assertTrue(rows(list).get(0).endsWith(" м"));
    }

    GeoPointsMapFragment openMap(GeoPointDashboardActivity a) {
        await(() -> a.findViewById(R.id.lv_geopointsList) != null && ((RecyclerView) a.findViewById(R.id.lv_geopointsList)).getAdapter().getItemCount() > 0);
        // The list is awaited first, so the dashboard is fully up before the map is opened from
        // its menu.
        shadowOf(a).clickMenuItem(R.id.menu_geoPointListMap);
        await(() -> mapFragment(a.getSupportFragmentManager()) != null);
        return mapFragment(a.getSupportFragmentManager());
    }

    @Test
    public void theMapShowsThePointsClusteredAndATapOpensThePoint() throws Exception {
        // Set before the screen opens, because the camera's first target is taken from this
        // location.
        PlayServicesStandIn.setLocation(57.6263, 39.8837); // Ярославль, ул. Свободы
        GeoPointDashboardActivity a = openMaps();
        GeoPointsMapFragment fragment = openMap(a);
        FakeMap map = PlayServicesStandIn.map(fragment);
        // The fragment's markers and the markers FakeMap draws fill separately, so both are
        // awaited.
        await(() -> fragment.getExtendedMap().getMarkers().size() > 0 && map.shown().size() > 0);
        // the points the type filters leave (cash-out ATMs are switched off by the app's options), one marker each
        Set<String> expected = new TreeSet<>(), onMap = new TreeSet<>();
        // Positions go into TreeSets as at(...) keys, so order doesn't matter and two points at
        // one position count once.
        for (MapsData.Atm atm : maps.data().atms)
            if (!atm.deleted && (atm.cashIn || "CIT".equals(atm.type))) expected.add(at(Double.parseDouble(atm.latitude), Double.parseDouble(atm.longitude)));
        for (MapsData.Office o : maps.data().offices)
            if (!o.deleted) expected.add(at(Double.parseDouble(o.latitude), Double.parseDouble(o.longitude)));
        fragment.getExtendedMap().getMarkers().forEach(m -> onMap.add(at(m.getPosition().latitude, m.getPosition().longitude)));
        assertEquals(expected, onMap);
        // the camera starts at my location; the renderer shows only what lies in view, close points as one cluster marker
        assertEquals(at(57.6263, 39.8837), at(map.camera.target.latitude, map.camera.target.longitude));
        // in view: 7 points, the two pairs that stand close together (ATM and office) shown as one cluster marker each
        assertEquals(5, map.shown().size());
        // This marker is a cluster of two points at one address, so its balloon names that address
        // twice.
        map.tap(map.marker(57.62628, 39.88381));
        assertEquals(2, Collections.frequency(texts(map.infoWindow), "г. Ярославль, ул. Свободы, 12"));
        // the zoom button and my-location button move the camera
        View zoomIn = a.findViewById(R.id.bt_geoPointZoomIn);
        // DOWN and UP at the same instant make a tap, not a long press.
        long t = SystemClock.uptimeMillis();
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // One press of the zoom button gives zoom 14.
        assertEquals(14f, map.camera.zoom, 0.01);
        // The new location only moves the camera once the find-me button is pressed.
        PlayServicesStandIn.setLocation(57.6636, 39.8497);
        a.findViewById(R.id.bt_geoPointFindMe).performClick();
        assertEquals(at(57.6636, 39.8497), at(map.camera.target.latitude, map.camera.target.longitude));
        // a tap on a single marker shows its balloon, a tap on the balloon opens the point's details
        FakeMarker atm107 = map.marker(57.59631, 39.85014);
        // A single point's balloon lists its address, then its place name, in that order.
        map.tap(atm107);
        assertEquals(Arrays.asList("г. Ярославль, Московский пр-т, 108", "Супермаркет «Перекрёсток»"), texts(map.infoWindow));
        map.tapInfoWindow(atm107);
        // The details screen shows the address after an "Адрес: " prefix.
        await(() -> texts(a.getWindow().getDecorView()).contains("Адрес: г. Ярославль, Московский пр-т, 108"));
    }
}
