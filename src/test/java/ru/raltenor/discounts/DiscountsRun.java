package ru.raltenor.discounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import androidx.collection.LruCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.schoolmeals.AppRun;
import ru.raltenor.schoolmeals.LoginTest;
import ru.raltenor.schoolmeals.ui.MainActivity;
import stubs.discounts.DiscountsServer;

/** The discounts module's runs: its stand-in server, the way in from the app's bottom bar, and the host's part (started services and activities). */
public abstract class DiscountsRun extends AppRun {
    protected static DiscountsServer discounts;

    @BeforeClass
    public static void startDiscountsServer() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        // Only when a trust store is set is the server's keystore taken from the file beside it.
        if (trust != null) System.setProperty("stubs.tls.keystore", Paths.get(trust).resolveSibling("loopback-tls.p12").toString());
        // A server left running from an earlier test class is stopped before the new one starts.
        if (discounts != null) discounts.stop();
        discounts = new DiscountsServer().start(0);
        // Code that reads these properties is pointed at this run's server.
        System.setProperty("discounts.api.url", discounts.baseUrl());
        System.setProperty("discounts.icons.url", discounts.iconsUrl());
    }

    /** A new process starts with RemoteService's executor cache empty (its executors keep the first service as context); Robolectric keeps statics between tests. */
    @Before
    public void emptyExecutorCache() throws Exception {
        // The nested class is found by name. executors is static, so it is read with get(null).
        Field executors = Class.forName(RemoteService.class.getName() + "$RequestMethod").getDeclaredField("executors");
        executors.setAccessible(true);
        ((LruCache<?, ?>) executors.get(null)).evictAll();
    }

    /** LoginTest.loggedIn(), then the bottom bar's Discounts: the database check starts with its progress dialog. */
    protected static MainActivity tapDiscounts() throws Exception {
        MainActivity main = LoginTest.loggedIn();
        main.findViewById(ru.raltenor.schoolmeals.R.id.menuDiscount).performClick();
        return main;
    }

    /** From the app's start to the category screen, with the database check and the download run as the host would. */
    protected Activity categories() throws Exception {
        MainActivity main = tapDiscounts();
        runService(LocalService.class);
        Activity cat = next(main);
        runService(RemoteService.class);
        waitUntil(() -> texts(cat.getWindow().getDecorView()).contains(cat.getString(R.string.skidki_obnovleni)));
        return cat;
    }

    /** Runs the next started service of that class, as the host would (its work runs on the service's own thread). */
    protected static void runService(Class<? extends Service> cls) {
        // A one-element array lets the lambda keep what it found.
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Started services of other classes are taken off the queue and dropped while this
            // waits.
            if (i != null && i.getComponent().getClassName().equals(cls.getName())) next[0] = i;
            return next[0] != null;
        });
        // Only create and startCommand are run. The service is not destroyed here.
        Robolectric.buildService(cls, next[0]).create().startCommand(0, 1);
    }

    /** Opens the activity that this one started, as the host would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The activity is launched with the same intent, so its extras arrive.
        return (T) launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    /** A user's pull down over the view; Robolectric draws no frames, so the view animations it starts are run to their end. */
    protected static void pullDown(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All events share one time. The finger goes down at y 10 and moves to y 1000 in steps of
        // 50, with x at 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1000; y += 50) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // onAnimationEnd is not public, so it is called through reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Only direct children are checked. Animations further down are left as they are.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            if (((ViewGroup) view).getChildAt(i).getAnimation() != null) end.invoke(((ViewGroup) view).getChildAt(i));
    }

    /** A user's pull down on the category screen and the download it starts, run until the new update time is kept. */
    protected static void refresh(Activity cat) throws Exception {
        SharedPreferences prefs = cat.getSharedPreferences("PREFS", 0);
        String before = prefs.getString("discounts_update_time", null);
        // The gesture goes to the list's parent.
        pullDown((View) cat.findViewById(R.id.lv_discountsCategory).getParent());
        runService(RemoteService.class);
        // before must not be null, so an earlier download must already have stored a time.
        waitUntil(() -> !before.equals(prefs.getString("discounts_update_time", before)));
    }

    /** The texts of a list's rows, one string per row (header rows included). */
    protected static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Each row's view is built anew, and its texts are joined with spaces.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }
}
