package ru.raltenor.schoolmeals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.raltenor.schoolmeals.ui.MainActivity;

/** sm-ui scratch check (temporary, deleted after use). */
public class SmUiScratchRun extends AppRun {
    @Test
    public void login() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.etLogin) != null);
        ((EditText) root.findViewById(R.id.etLogin)).setText("ivanova");
        ((EditText) root.findViewById(R.id.etPassword)).setText("wrong");
        root.findViewById(R.id.btLogin).performClick();
        try { waitUntil(() -> texts(root).toString().contains("арол") && texts(root).size() > 5); } catch (AssertionError e) { }
        System.out.println("WRONG: " + texts(root));
        ((EditText) root.findViewById(R.id.etPassword)).setText("Passw0rd1");
        root.findViewById(R.id.btLogin).performClick();
        try { waitUntil(() -> texts(root).toString().contains("Баланс")); } catch (AssertionError e) { System.out.println("TIMEOUT"); }
        for (int i = 0; i < 30; i++) waitUntil(() -> true);
        Thread.sleep(1000);
        waitUntil(() -> true);
        System.out.println("MAIN: " + texts(root));
        com.google.android.material.navigation.NavigationView nav = root.findViewById(R.id.navigationView);
        for (int id : new int[]{R.id.menuSettings, R.id.menuContacts, R.id.menuNews, R.id.menuPushHistory, R.id.menuOperHistory}) {
            nav.getMenu().performIdentifierAction(id, 0);
            android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            try {
                android.app.Activity second = Robolectric.buildActivity(ru.raltenor.schoolmeals.ui.SecondaryActivity.class, intent).setup().get();
                View r2 = second.getWindow().getDecorView();
                Thread.sleep(1500);
                waitUntil(() -> true);
                System.out.println("SECOND " + intent.getStringExtra("extra_fragment") + ": " + texts(r2));
            } catch (Throwable t) { System.out.println("SECOND FAIL " + intent.getStringExtra("extra_fragment")); t.printStackTrace(System.out); }
        }
        // a day's menu
        View day = null;
        for (View v : root.getTouchables()) if (v.getId() == R.id.menuStolovoi) { day = v; break; }
        if (day != null) {
            day.performClick();
            android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            try {
                android.app.Activity second = Robolectric.buildActivity(ru.raltenor.schoolmeals.ui.SecondaryActivity.class, intent).setup().get();
                Thread.sleep(1500); waitUntil(() -> true);
                System.out.println("SECOND menu: " + texts(second.getWindow().getDecorView()));
            } catch (Throwable t) { System.out.println("SECOND FAIL menu"); t.printStackTrace(System.out); }
        }
        nav.getMenu().performIdentifierAction(R.id.menuExit, 0);
        waitUntil(() -> root.findViewById(R.id.etLogin) != null);
        System.out.println("EXIT: " + texts(root));
    }
}
