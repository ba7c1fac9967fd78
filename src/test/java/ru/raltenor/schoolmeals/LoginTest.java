/*
 * Runs MainActivity's login flows against the server AppRun starts, and checks the results both on
 * screen and in the server's data. start launches through AppRun.launch, so the activity is
 * destroyed after its test; screen reads the fragment in flContent; login waits for the form,
 * fills it and taps the button. loggedIn chains these and waits for loaded rows, and PushTest
 * reuses it.
 */
package ru.raltenor.schoolmeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.raltenor.schoolmeals.ui.ChangeCredentialsFragment;
import ru.raltenor.schoolmeals.ui.LoginFragment;
import ru.raltenor.schoolmeals.ui.MainActivity;
import ru.raltenor.schoolmeals.ui.MealFragment;
import ru.raltenor.schoolmeals.ui.NavFragment;
import stubs.schoolmeals.SchoolMealsData;
import stubs.schoolmeals.SchoolMealsServer;

/** Login, the forced credential change, logout and the stored session, through MainActivity and the stand-in server. */
public class LoginTest extends AppRun {

    static MainActivity start() {
        return launch(MainActivity.class);
    }

    /**
     * Null until a fragment is committed to flContent; transactions run on the main looper, so
     * callers poll this through waitUntil.
     */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /**
     * Waits first because the form's fields exist only once the login fragment is attached;
     * findViewById would return null before that.
     */
    public static void login(MainActivity activity, String login, String password) {
        waitUntil(() -> screen(activity) instanceof LoginFragment);
        ((EditText) activity.findViewById(R.id.etLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btLogin).performClick();
    }

    /** Logs in as the user with two children and waits for the meals of the chosen range. */
    public static MainActivity loggedIn() {
        MainActivity activity = start();
        login(activity, "ivanova", "Passw0rd1");
        // Done only when NavFragment is shown and its list holds more than one row, so the tests
        // start with loaded data.
        waitUntil(() -> screen(activity) instanceof NavFragment && activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1);
        return activity;
    }

    @Test
    public void loginShowsTheMainScreenWithTheChildsMealDays() {
        MainActivity activity = loggedIn();
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("Иванов Пётр Андреевич"));
        // The meals fragment sits two levels down: the first child of NavFragment, then the
        // fragment in flLists; get(0) throws if that child is not added yet.
        MealFragment meals = (MealFragment) screen(activity).getChildFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.flLists);
        assertTrue(meals != null);
        waitUntil(() -> String.join(" ", texts(activity.findViewById(R.id.recyclerView))).contains("520"));
    }

    @Test
    public void theOtherChildIsChosenFromTheToolbar() {
        MainActivity activity = loggedIn();
        TextView name = activity.findViewById(R.id.tvTitle);
        // Also waits for the click listener, since a click before it is set would open no dialog.
        waitUntil(() -> "Иванов Пётр Андреевич".contentEquals(name.getText()) && name.hasOnClickListeners());
        name.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        waitUntil(() -> "Иванова Анна Андреевна".contentEquals(name.getText()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        MainActivity activity = start();
        login(activity, "ivanova", "wrong-password");
        TextInputLayout til = activity.findViewById(R.id.tilPassword);
        waitUntil(() -> til.getError() != null);
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void forcedCredentialChangeThenMainScreen() {
        MainActivity activity = start();
        login(activity, "novikova", "Start123");
        waitUntil(() -> screen(activity) instanceof ChangeCredentialsFragment);
        ((EditText) activity.findViewById(R.id.newLogin)).setText("novikova.e");
        ((EditText) activity.findViewById(R.id.newPass)).setText("NewPass77");
        ((EditText) activity.findViewById(R.id.newPassAgain)).setText("NewPass77");
        activity.findViewById(R.id.btLogin).performClick();
        waitUntil(() -> screen(activity) instanceof NavFragment);
        // The record is looked up by the new login, and it must hold the new password with the
        // change flag cleared.
        SchoolMealsData.User user = server.data().user("novikova.e");
        assertEquals("NewPass77", user.password);
        assertFalse(user.loginChangeRequired);
    }

    @Test
    public void exitLogsOutAndAStartAfterLoginKeepsTheSession() {
        loggedIn();
        MainActivity second = start();
        waitUntil(() -> screen(second) instanceof NavFragment);
        NavigationView drawer = second.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menuExit, 0);
        waitUntil(() -> screen(second) instanceof LoginFragment);
        // A third activity started after logout stays on the login screen, so the stored session
        // was removed.
        waitUntil(() -> screen(start()) instanceof LoginFragment);
    }

    @Test
    public void aSessionErrorBringsTheLoginScreenBack() throws Exception {
        loggedIn();
        // Keeps the digits between a colon and the next slash: for a base URL ending in
        // :43125/path/ the result is 43125. With no match the URL stays whole and parseInt throws.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        // Reusing the port keeps the URL in the schoolmeals.api.url property valid; the static
        // field now holds the new server, which the next class's startServer stops.
        server = new SchoolMealsServer().start(port); // a restarted server knows no ticket
        MainActivity activity = start();
        waitUntil(() -> screen(activity) instanceof LoginFragment);
    }
}
