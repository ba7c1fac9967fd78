package ru.raltenor.maps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;

import ru.raltenor.maps.ux.geopoints.GeoPointDashboardActivity;
import ru.raltenor.maps.ux.geopoints.list.CursorRecyclerViewAdapter;
import ru.raltenor.schoolmeals.AppRun;
import ru.raltenor.schoolmeals.LoginTest;
import ru.raltenor.schoolmeals.ui.MainActivity;
import stubs.maps.MapsServer;

/** The maps module's runs: the maps stand-in server beside the app's, and the dashboard opened from the bottom bar. */
public abstract class MapsRun extends AppRun {
    /**
     * Static, so the next test's setup can stop the server this test started.
     */
    protected static MapsServer maps;
    private GeoPointDashboardActivity dashboard;

    /** A fresh server for each test, so that no test sees another's changes. */
    @Before
    public void startMaps() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (trust != null) System.setProperty("stubs.tls.keystore", Paths.get(trust).resolveSibling("loopback-tls.p12").toString());
        if (maps != null) maps.stop();
        // Port 0 lets the system choose a free port, so the URLs are set only after start.
        maps = new MapsServer().start(0);
        // Set on every test because each new server has a different port.
        System.setProperty("maps.api.url", maps.baseUrl());
        System.setProperty("maps.images.url", maps.imagesUrl());
    }

    /** Logs in, taps the bottom bar's Map item and starts the activity it asked for, as the host would. */
    protected GeoPointDashboardActivity openMaps() throws Exception {
        MainActivity main = LoginTest.loggedIn();
        ((BottomNavigationView) main.findViewById(ru.raltenor.schoolmeals.R.id.bottomNav)).setSelectedItemId(ru.raltenor.schoolmeals.R.id.menuMap);
        // Selecting the bar item only records the start request, so the intent is taken and
        // launched here; dashboard is kept for leaveAndReturn.
        Intent started = shadowOf(main).getNextStartedActivity();
        return dashboard = launch(GeoPointDashboardActivity.class, started);
    }

    /** The user leaves the screen and comes back: the status timer stops and starts again. */
    protected void leaveAndReturn() {
        // Requires openMaps first; dashboard is null until then.
        controller(dashboard).pause().stop().restart().start().resume();
    }

    /** Like waitUntil, but moves the main looper's clock on, for work the code posts with a delay. */
    protected static void await(BooleanSupplier condition) {
        // Thirty seconds of wall time, whatever looper time has passed.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves looper time by 250 ms for delayed posts, then sleeps 20 ms of real
            // time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** What each row of the list shows, laid out tall enough for every row to be bound as on screen. */
    protected static List<String> rows(RecyclerView list) {
        // 100,000 px tall makes the RecyclerView lay out and bind every row, not just the rows a
        // screen would fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100_000);
        List<String> out = new ArrayList<>();
        // Texts are joined with " | "; names() splits on the same separator.
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join(" | ", texts(list.getChildAt(i))));
        return out;
    }

    /** Taps the row of the point whose table column has that value. */
    protected static void tap(RecyclerView list, String column, String value) {
        // Lays out the rows first so that the view holder for the position exists.
        rows(list);
        Cursor c = ((CursorRecyclerViewAdapter<?>) list.getAdapter()).getCursor();
        // The value must be present: the loop has no end check and would read past the last row.
        for (c.moveToFirst(); !value.equals(c.getString(c.getColumnIndex(column))); ) c.moveToNext();
        list.findViewHolderForAdapterPosition(c.getPosition()).itemView.performClick();
    }
}
