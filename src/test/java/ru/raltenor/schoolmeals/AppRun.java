package ru.raltenor.schoolmeals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.schoolmeals.SchoolMealsServer;

/** What the app's tests and its start share: the stand-in server on loopback, the keystore stand-in, waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected static SchoolMealsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        AndroidKeyStoreStandIn.install();
        if (server != null) server.stop();
        server = new SchoolMealsServer().start(0);
        System.setProperty("schoolmeals.api.url", server.baseUrl());
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity as the host does; it is closed after the test, so that no screen outlives its test. */
    public static <T extends Activity> T launch(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void closeActivities() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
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
