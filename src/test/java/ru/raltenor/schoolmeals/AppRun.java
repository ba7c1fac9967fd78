package ru.raltenor.schoolmeals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.schoolmeals.SchoolMealsServer;

/** What the app's tests and its start share: the stand-in server on loopback, the keystore stand-in, waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /**
     * Static, so one server serves every test of a class; LoginTest may replace it with a
     * restarted one.
     */
    protected static SchoolMealsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        AndroidKeyStoreStandIn.install();
        // A server left by an earlier test class in the same JVM is stopped before a new one
        // starts.
        if (server != null) server.stop();
        // Port 0 takes any free port; the app learns it only through the property set next.
        server = new SchoolMealsServer().start(0);
        // Must be set before any activity starts, since the app reads the server's URL from this
        // property.
        System.setProperty("schoolmeals.api.url", server.baseUrl());
    }

    /** The host creates the manifest's providers when the process starts (Robolectric only on first use): FirebaseInitProvider
     *  initialises FirebaseApp. Each test is a new process, so the FirebaseApp and firebase-iid's token store of the last are dropped. */
    @Before
    public void startFirebase() throws Exception {
        // Order matters: the old FirebaseApp and the static field named zzb are both cleared
        // before the provider runs, so the provider initialises Firebase afresh and the next token
        // read doesn't see the previous test's store.
        FirebaseApp.clearInstancesForTest();
        Field tokenStore = FirebaseInstanceId.class.getDeclaredField("zzb");
        tokenStore.setAccessible(true);
        tokenStore.set(null, null);
        // The provider runs last, recreating FirebaseApp over the cleared state.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.raltenor.schoolmeals.firebaseinitprovider");
    }

    /**
     * Kept in launch order, so closeActivities can close them newest first; emptied after each
     * test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity as the host does; it is closed after the test, so that no screen outlives its test. */
    public static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, null);
    }

    /** The same with the intent the app started it with. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() drives the activity through create, start and resume, so it is shown when
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The controller of an activity that launch started, to move it through its lifecycle as the host would. */
    public static ActivityController<?> controller(Activity activity) {
        // Matched by identity; an activity not started through launch has no controller and fails
        // here.
        for (ActivityController<?> controller : started) if (controller.get() == activity) return controller;
        throw new AssertionError("not launched: " + activity);
    }

    /** The host's part when a screen started over this activity is closed: this one is paused and resumed. */
    public static void comeBackTo(Activity activity) {
        controller(activity).pause().resume();
    }

    @After
    public void closeActivities() {
        // Newest first, so a screen is closed before the one it was started over; one the app
        // already finished is skipped, so its lifecycle isn't driven a second time.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // Wall-clock deadline, independent of Robolectric's paused main-looper clock.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idling runs tasks posted to the main thread, so replies from background work reach
            // the UI before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The pause lets background threads, such as requests to the server, make progress
                // between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The hint counts only when the text is empty, so empty input fields still show up by
            // their hint.
            if (text != null && text.length() > 0) out.add(text.toString());
            else if (hint != null && hint.length() > 0) out.add(hint.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
