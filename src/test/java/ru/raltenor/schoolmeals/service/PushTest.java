/*
 * Feeds data messages to SMMessagingService and token refreshes to SMFirebaseIdService by calling
 * their callbacks directly on services that Robolectric builds, then reads the shown notification
 * from the NotificationManager shadow. open launches MainActivity with the notification's intent,
 * and tab and screen read the fragment and texts that result. Most tests first log in through
 * LoginTest.loggedIn so a stored session exists; pushRules runs without one.
 */
package ru.raltenor.schoolmeals.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.List;

import app.fragment.base.BundleSerializable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.raltenor.schoolmeals.AppRun;
import ru.raltenor.schoolmeals.LoginTest;
import ru.raltenor.schoolmeals.R;
import ru.raltenor.schoolmeals.ui.CheckpointFragment;
import ru.raltenor.schoolmeals.ui.MainActivity;
import ru.raltenor.schoolmeals.ui.MealFragment;
import ru.raltenor.schoolmeals.ui.SecondaryActivity;
import ru.raltenor.schoolmeals.ui.SelectedFragment;
import ru.raltenor.schoolmeals.ui.UserParams;
import stubs.schoolmeals.SchoolMealsData;

/** Push messages as Firebase's delivery service hands them in, and the token that Google Play services issues. */
public class PushTest extends AppRun {

    /** What Google Play services leaves in Firebase's token store when it issues the app's token. */
    public static void firebaseIssuesToken(String token) {
        // Writes the preferences file the token is read from. The key wraps the sender id from the
        // app's resources, and commit writes synchronously, so the service sees it at once.
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", token).commit();
    }

    /** Hands a data message to the service; returns the notification it shows, or null. */
    static Notification push(String... data) {
        Bundle bundle = new Bundle();
        // Arguments are key, value pairs: (type, payment, learner_id, 1002) gives type=payment and
        // learner_id=1002; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        Robolectric.buildService(SMMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The list holds every notification posted so far in the test; the last entry is taken as
        // this push's, and an empty list gives null.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    static MainActivity open(Notification notification) {
        // getSavedIntent gives the intent inside the notification's PendingIntent, so this starts
        // MainActivity as a tap on the notification would.
        return launch(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
    }

    static Fragment tab(MainActivity main) {
        Fragment nav = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        return nav.getChildFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.flLists);
    }

    static String screen(MainActivity main) {
        return String.join(" | ", texts(main.getWindow().getDecorView()));
    }

    @Test
    public void aPaymentRefreshesTheBalanceAndOpensThatChildsMeals() {
        MainActivity main = LoginTest.loggedIn();
        // Changes the balance on the server only, so 777 can reach the screen only after the app
        // fetches again.
        server.data().user("ivanova").balance = 777.25;
        Notification n = push("type", "payment", "learner_id", "1002", "title", "Пополнение", "body", "Счёт пополнен");
        assertEquals("Пополнение", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Счёт пополнен", n.extras.getString(Notification.EXTRA_TEXT));
        waitUntil(() -> screen(main).contains("777"));
        MainActivity opened = open(n);
        // The notification's intent must select the child with learner_id 1002 and open the meals
        // tab.
        waitUntil(() -> screen(opened).contains("Иванова Анна Андреевна") && tab(opened) instanceof MealFragment);
    }

    @Test
    public void aCheckpointOpensTheCheckpointTab() {
        LoginTest.loggedIn();
        MainActivity opened = open(push("type", "checkpoint", "learner_id", "1001", "title", "Проходная", "body", "Пётр вошёл в школу"));
        waitUntil(() -> tab(opened) instanceof CheckpointFragment);
        // idleFor advances the main looper's clock and runs whatever falls due, so a delayed
        // switch to another tab would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tab stays
        assertTrue(tab(opened) instanceof CheckpointFragment);
        assertEquals(R.id.menuCheckpoint, ((BottomNavigationView) opened.findViewById(R.id.bottomNav)).getSelectedItemId());
    }

    @Test
    public void aNewsPushOpensTheNewsItem() {
        LoginTest.loggedIn();
        open(push("type", "sf_news", "news_id", "3", "title", "Новость", "body", "Каникулы"));
        Intent[] started = new Intent[1];
        // Robolectric records activity starts instead of creating the activities; the array
        // carries the popped intent out of the lambda, and launch then builds the activity from
        // it.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        SecondaryActivity news = launch(SecondaryActivity.class, started[0]);
        waitUntil(() -> String.join(" ", texts(news.getWindow().getDecorView())).contains("В дни каникул столовые не работают."));
        assertTrue(server.data().user("ivanova").readNews.contains(3));
    }

    @Test
    public void aNewsPushWithoutANewsIdStillShowsItsNotification() {
        LoginTest.loggedIn();
        Notification n = push("type", "sf_news", "title", "Новость", "body", "Каникулы");
        // n must not be null: without news_id the push still posts its notification.
        assertEquals("Каникулы", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aRefreshedTokenIsSubscribed() {
        LoginTest.loggedIn();
        SchoolMealsData.User user = server.data().user("ivanova");
        assertNull(user.pushToken);
        firebaseIssuesToken("token-2");
        // Calls onTokenRefresh directly after seeding the store, then polls, since the server
        // receives the token only later.
        Robolectric.buildService(SMFirebaseIdService.class).create().get().onTokenRefresh();
        waitUntil(() -> "token-2".equals(user.pushToken));
        assertEquals(server.data().pushTopics, user.pushTopics);
    }

    @Test
    public void pushRules() {
        // logged out: a news push shows nothing, a checkpoint push still does
        assertNull(push("type", "sf_news", "news_id", "3"));
        Notification n = push("type", "checkpoint", "learner_id", "x");
        // No title was pushed, so the title comes from the nazhmite_chtobi_posmotret string
        // resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nazhmite_chtobi_posmotret), n.extras.getString(Notification.EXTRA_TITLE));
        // The extras are decoded back into UserParams to check which tab and which child the
        // intent selects.
        UserParams params = BundleSerializable.fromBundle(shadowOf(n.contentIntent).getSavedIntent().getExtras(), UserParams.class);
        assertEquals(SelectedFragment.Checkpoint.INSTANCE, params.selectedFragment);
        assertNull(params.child); // a learner_id that is not a number names no child
    }
}
