/*
 * Checks that a fresh MainActivity first shows LoginFragment in flContent, with the login field
 * visible and the voiti string among the visible texts.
 */
package ru.raltenor.schoolmeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import ru.raltenor.schoolmeals.ui.LoginFragment;
import ru.raltenor.schoolmeals.ui.MainActivity;

public class StartTest extends AppRun {
    @Test
    public void appStartsOnTheLoginScreen() {
        MainActivity activity = launch(MainActivity.class);
        // Polls because the fragment may be added only once the main looper runs.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.flContent) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LoginFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etLogin).getVisibility());
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.voiti)));
    }
}
