/*
 * UI tests for the settings screen, the login and password change screens and the child's profile,
 * checked against the server's record for "ivanova". Each test gets a new server first, since the
 * tests change stored credentials, tokens, topics and the loyalty status. Screens reached by a
 * click are launched from the intent the app queued; dialog() waits for the latest dialog to be
 * showing. relogin logs out from the drawer and logs back in, showing that changed credentials are
 * accepted.
 */
package ru.raltenor.schoolmeals.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.raltenor.schoolmeals.AppRun;
import ru.raltenor.schoolmeals.LoginTest;
import ru.raltenor.schoolmeals.R;
import ru.raltenor.schoolmeals.ResourceIds;
import ru.raltenor.schoolmeals.service.PushTest;
import ru.raltenor.schoolmeals.ui.news.NewsTest;
import stubs.schoolmeals.SchoolMealsData;

/** Settings from the drawer, the login and password change screens, and the child's profile from the avatar button. */
public class SettingsTest extends AppRun {

    @Before
    public void freshServer() throws Exception {
        startServer(); // the tests change the user's login and password
    }

    static SecondaryActivity next() {
        // Launches the activity the app most recently asked Robolectric to start, consuming that
        // intent.
        return launch(SecondaryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static AlertDialog dialog() {
        // Waits until a dialog is recorded and showing, then casts it; a dialog that is not an
        // AlertDialog would throw here.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the view that holds an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int layout) {
        // getError is null while no error is set, which the tests wait on after server answers.
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    /** Logs out through the drawer and logs in again with these credentials. */
    static void relogin(MainActivity main, String login, String password) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuExit, 0);
        LoginTest.login(main, login, password);
        // A NavFragment on screen again means the login succeeded.
        waitUntil(() -> LoginTest.screen(main) instanceof NavFragment);
    }

    static int mealRows(MainActivity main) {
        // The count includes the balance row at the top.
        return ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void settingsShowTheLoginAndSwitchEmptyDaysPushAndMirLoyalty() {
        // The token is issued before login, so the app can register it for the user and the wait
        // below can see it.
        PushTest.firebaseIssuesToken("token-1");
        MainActivity main = LoginTest.loggedIn();
        SchoolMealsData.User user = server.data().user("ivanova");
        waitUntil(() -> "token-1".equals(user.pushToken));
        SecondaryActivity settings = NewsTest.fromDrawer(main, R.id.menuSettings);
        assertTrue(texts(settings.getWindow().getDecorView()).contains("ivanova"));

        // empty days: the week's meal list loses its days without meals (the weekend)
        int weekdays = 0;
        // Counts Monday to Friday among today and the seven days before it; for a Wednesday the
        // eight days hold one weekend pair, so weekdays is 6 and 7 rows are expected.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 8; i++, day.add(Calendar.DAY_OF_MONTH, -1)) {
            int d = day.get(Calendar.DAY_OF_WEEK);
            if (d != Calendar.SATURDAY && d != Calendar.SUNDAY) weekdays++;
        }
        assertEquals(1 + 8, mealRows(main));
        // Turns the empty-days setting off, so days without meals drop out of the list.
        settings.findViewById(R.id.switchDays).performClick();
        int expected = 1 + weekdays;
        waitUntil(() -> mealRows(main) == expected);

        // push: off unsubscribes every topic, on subscribes them again
        SwitchCompat push = settings.findViewById(R.id.switchPush);
        // Push starts on, since the app registered the token at login.
        assertTrue(push.isChecked());
        push.performClick();
        // Turning push off clears the server's token and unchecks the switch; both are waited for
        // because the answer is asynchronous.
        waitUntil(() -> user.pushToken == null && !push.isChecked());
        assertTrue(user.pushTopics.isEmpty());
        push.performClick();
        waitUntil(() -> "token-1".equals(user.pushToken) && push.isChecked());
        // Turning it back on restores every topic the data set offers.
        assertEquals(server.data().pushTopics, user.pushTopics);

        // Mir loyalty: confirm, then the SMS text
        SwitchCompat mir = settings.findViewById(ResourceIds.switchMirLoyalty);
        // The loyalty switch is only tapped once it is enabled.
        waitUntil(mir::isEnabled);
        mir.performClick();
        AlertDialog confirm = dialog();
        assertTrue(message(confirm).startsWith("Подключить программу лояльности «Мир»"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation dialog is replaced by the result dialog, which dialog() then returns.
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals("Программа лояльности подключена. SMS с подтверждением отправлено на номер +7 (916) ***-**-67.", message(dialog()));
        assertEquals(1, user.loyaltyStatus);
        // Once the program is connected, the switch stays on and can no longer be changed.
        assertTrue(mir.isChecked() && !mir.isEnabled());
    }

    @Test
    public void theMirRulesWithoutABrowserShowAnErrorMessage() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when nothing
        // handles an intent; the test expects the app to show error_unknown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing opens the rules' address
        SecondaryActivity settings = NewsTest.fromDrawer(LoginTest.loggedIn(), R.id.menuSettings);
        SwitchCompat mir = settings.findViewById(ResourceIds.switchMirLoyalty);
        waitUntil(mir::isEnabled);
        mir.performClick();
        AlertDialog confirm = dialog();
        confirm.findViewById(ResourceIds.btnRules).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(settings.getString(R.string.error_unknown)));
    }

    @Test
    public void aChangedLoginWorksAtTheNextLogin() {
        MainActivity main = LoginTest.loggedIn();
        NewsTest.fromDrawer(main, R.id.menuSettings).findViewById(R.id.changeLogin).performClick();
        SecondaryActivity change = next();
        type(change, R.id.newLogin, "petrov");
        type(change, R.id.password, "Passw0rd1");
        change.findViewById(R.id.btDone).performClick();
        // The server refuses the login "petrov", and the error lands on newLoginLayout.
        waitUntil(() -> error(change, R.id.newLoginLayout) != null); // taken by another user
        type(change, R.id.newLogin, "ivanova.e");
        change.findViewById(R.id.btDone).performClick();
        assertEquals("Логин успешно изменён", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the change screen.
        waitUntil(change::isFinishing);
        relogin(main, "ivanova.e", "Passw0rd1");
    }

    @Test
    public void aChangedPasswordWorksAtTheNextLogin() {
        MainActivity main = LoginTest.loggedIn();
        NewsTest.fromDrawer(main, R.id.menuSettings).findViewById(R.id.changePassword).performClick();
        SecondaryActivity change = next();
        type(change, R.id.oldPass, "wrong");
        type(change, R.id.newPass, "NewPass1");
        type(change, R.id.newPassAgain, "NewPass2");
        change.findViewById(R.id.btDone).performClick();
        // Mismatched new passwords are refused locally: the error is read at once, without waiting
        // for a request.
        assertEquals("Пароли не совпадают", String.valueOf(error(change, R.id.newPassAgainLayout)));
        type(change, R.id.newPassAgain, "NewPass1");
        change.findViewById(R.id.btDone).performClick();
        waitUntil(() -> error(change, R.id.newPassLayout) != null); // the server's message for the wrong current password
        // The server still has the old password after the refused change.
        assertEquals("Passw0rd1", server.data().user("ivanova").password);
        type(change, R.id.oldPass, "Passw0rd1");
        change.findViewById(R.id.btDone).performClick();
        // Confirms the success dialog before logging in with the new password.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        relogin(main, "ivanova", "NewPass1");
    }

    @Test
    public void passwordAndLoginRules() {
        MainActivity main = LoginTest.loggedIn();
        SecondaryActivity settings = NewsTest.fromDrawer(main, R.id.menuSettings);
        settings.findViewById(R.id.changePassword).performClick();
        SecondaryActivity pass = next();
        // All three empty-field errors appear at once, before any request.
        pass.findViewById(R.id.btDone).performClick(); // every field is needed
        assertEquals(pass.getString(R.string.neobhodimo_vvesti_tek_parol), String.valueOf(error(pass, R.id.oldPassLayout)));
        assertEquals(pass.getString(R.string.neobhodimo_vvesti_novii_parol), String.valueOf(error(pass, R.id.newPassLayout)));
        assertEquals(pass.getString(R.string.neobhodimo_vvesti_novii_parol_eshe), String.valueOf(error(pass, R.id.newPassAgainLayout)));
        type(pass, R.id.oldPass, "Passw0rd1");
        type(pass, R.id.newPass, "abc");
        type(pass, R.id.newPassAgain, "abc");
        // "abc" passes the local checks, since the fields are filled and match, so only the
        // server's answer can set this error.
        pass.findViewById(R.id.btDone).performClick(); // shorter than the server allows
        waitUntil(() -> error(pass, R.id.newPassLayout) != null);
        assertEquals("Passw0rd1", server.data().user("ivanova").password);

        // The settings activity is still there under the password screen, so its button starts the
        // login change screen.
        settings.findViewById(R.id.changeLogin).performClick();
        SecondaryActivity login = next();
        // The new-login field is filled with the current login asynchronously.
        waitUntil(() -> "ivanova".equals(((EditText) login.findViewById(R.id.newLogin)).getText().toString()));
        login.findViewById(R.id.btDone).performClick(); // the password is needed
        assertEquals(login.getString(R.string.neobhodimo_vvesti_novii_parol), String.valueOf(error(login, R.id.passwordLayout)));
        type(login, R.id.password, "Passw0rd1");
        // A login equal to the current one is refused locally.
        login.findViewById(R.id.btDone).performClick(); // the current login is no change
        assertEquals(login.getString(R.string.novii_login_new_otlichaetsya), String.valueOf(error(login, R.id.newLoginLayout)));
    }

    @Test
    public void theChildsNicknameAndAvatarAreKeptAndTheAvatarRemoved() {
        // Granting storage access lets the photo picker open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = LoginTest.loggedIn();
        main.findViewById(R.id.avatar).performClick();
        SecondaryActivity profile = next();
        // Waits until the profile has loaded the child's full name.
        waitUntil(() -> texts(profile.getWindow().getDecorView()).contains("Иванов Пётр Андреевич"));
        SchoolMealsData.Child child = server.data().user("ivanova").children.get(0);
        assertTrue(texts(profile.getWindow().getDecorView()).containsAll(Arrays.asList(child.schoolName, child.cls)));

        profile.findViewById(R.id.changeNickname).performClick();
        AlertDialog nickname = dialog();
        ((EditText) nickname.findViewById(R.id.text)).setText("Петя");
        nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> texts(profile.findViewById(R.id.nickname)).contains("Петя"));
        // The new nickname also reaches the title on the main screen.
        waitUntil(() -> texts(main.findViewById(R.id.tvTitle)).contains("Петя"));

        profile.findViewById(R.id.changePhoto).performClick();
        // Choosing a photo starts a picker for a result, recorded by the shadow.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's answer carries a media URI, handed back as if a picture were chosen.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        profile.findViewById(R.id.avatar).performClick(); // with a picture: it is shown with a delete button
        AlertDialog picture = dialog();
        picture.findViewById(R.id.delete).performClick();
        // Deleting asks for a second confirmation, whose positive button removes the picture.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !picture.isShowing());
        profile.findViewById(R.id.avatar).performClick(); // without: the picker again
        // With no picture, tapping the avatar opens the picker instead of the preview.
        assertEquals(Intent.ACTION_PICK, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
    }
}
