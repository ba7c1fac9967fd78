/*
 * Robolectric UI tests that log in, reach a screen through the bottom bar or the navigation
 * drawer, and check that its lists show exactly what the server's data set holds for the user
 * "ivanova" and her first child. Both sides become sorted string lists, so display order does not
 * matter but duplicates and missing rows do. Drawer items and day rows do not open their screen
 * themselves: the test takes the intent the app queued with Robolectric and launches
 * SecondaryActivity with it. Every expected period is counted back from the run's own date, so the
 * rows compared change from day to day.
 */
package ru.raltenor.schoolmeals.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.base.BundleSerializable;
import ru.raltenor.schoolmeals.AppRun;
import ru.raltenor.schoolmeals.LoginTest;
import ru.raltenor.schoolmeals.R;
import ru.raltenor.schoolmeals.viewmodel.SettingsViewModel;
import stubs.schoolmeals.SchoolMealsData;

/** The day menu, checkpoint, education, operations and push history, contacts: from the app's start, against the server's data. */
@Config(qualifiers = "h3000dp") // every row of a week's list is laid out
public class ScreensTest extends AppRun {

    /**
     * Reads the system clock, so each expected week or fortnight is relative to the day the test
     * runs.
     */
    static LocalDate today() {
        return LocalDate.now();
    }

    static SchoolMealsData.User ivanova() {
        return server.data().user("ivanova");
    }

    /**
     * Assumes the user has at least one child; the first in the list is the one every screen shows
     * here.
     */
    static SchoolMealsData.Child petr() {
        return ivanova().children.get(0);
    }

    /** Dated within the last days up to today (the screens' default period is a week). */
    static boolean inDays(SchoolMealsData.Dated d, int days) {
        // Inclusive at both ends: with days 7 and today the 10th, items dated the 3rd through the
        // 10th count, eight dates in all.
        return !d.at.toLocalDate().isBefore(today().minusDays(days)) && !d.at.toLocalDate().isAfter(today());
    }

    /** The texts of the views with this id under a view, in layout order. */
    static List<String> shown(View view, int id) {
        List<String> out = new ArrayList<>();
        // Only a visible view carrying the id is read, and it must be a TextView or the cast
        // throws; a hidden group's children are still walked below.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        // Pre-order, depth-first recursion, so texts come out in the order the views are laid out.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        return out;
    }

    static <T> List<String> sorted(List<T> items, Predicate<T> keep, java.util.function.Function<T, String> text) {
        // Filters, maps to display text and sorts, so it can be compared with a sorted list of
        // what the screen shows.
        return items.stream().filter(keep).map(text).sorted().collect(Collectors.toList());
    }

    static List<String> sorted(List<String> texts) {
        return texts.stream().sorted().collect(Collectors.toList());
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** A tap on a bottom bar tab; waits for its list. */
    static RecyclerView tab(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Waits until the adapter has more than one item; a list that holds one item or none keeps
        // the wait going.
        waitUntil(() -> list(activity).getAdapter().getItemCount() > 1);
        return list(activity);
    }

    /** A drawer item: the screen the app starts, opened as the host would. */
    static Activity drawer(Activity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(id, 0);
        // Robolectric records the started intent instead of starting the activity;
        // getNextStartedActivity takes it off the queue, so each call consumes one intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return launch(SecondaryActivity.class, intent);
    }

    @Test
    public void aDaysRowOpensItsMenu() {
        MainActivity main = LoginTest.loggedIn();
        Intent intent;
        LocalDate day;
        // Row 0 is the balance row, so days start at row 1; getChildAt only sees rows that are
        // laid out, which the tall screen configuration ensures.
        int row = 1;
        // Each click queues one intent, which is read at once; the loop stops at the first day
        // whose ISO weekday is 1 to 5, Monday to Friday.
        do { // the first day with a menu (there is none at weekends)
            list(main).getChildAt(row++).findViewById(R.id.menuStolovoi).performClick();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The row passes its day as epoch milliseconds in a ValueParams, serialized into the
            // EXTRA_PARAMS bundle.
            long millis = BundleSerializable.fromBundle(intent.getBundleExtra(SecondaryActivity.EXTRA_PARAMS), ValueParams.class).value;
            // java.sql.Date converts the milliseconds in the default time zone, giving the
            // calendar day the app meant.
            day = new java.sql.Date(millis).toLocalDate();
        } while (day.getDayOfWeek().getValue() > 5);
        Activity menu = launch(SecondaryActivity.class, intent);
        int weekday = day.getDayOfWeek().getValue();
        // Mirrors a mealName row: the dish name, a newline, then its composition joined with ", ".
        List<String> expected = sorted(petr().menu, m -> m.weekday == weekday, m -> m.name + "\n" + String.join(", ", m.composition));
        // The menu loads asynchronously, so this waits for the first mealName before comparing.
        waitUntil(() -> !shown(menu.getWindow().getDecorView(), R.id.mealName).isEmpty());
        assertEquals(expected, sorted(shown(menu.getWindow().getDecorView(), R.id.mealName)));
    }

    /**
     * Walks every date from from to to inclusive and adds each checkpoint with that weekday, so a
     * weekday that occurs twice in the range adds its passes twice.
     */
    static List<String> checkpointTimes(LocalDate from, LocalDate to) {
        List<String> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            for (SchoolMealsData.Pass p : petr().checkpoints) if (p.weekday == d.getDayOfWeek().getValue()) out.add(p.time.substring(0, 5));
        return sorted(out);
    }

    @Test
    public void checkpointTabShowsTheWeeksPasses() {
        RecyclerView list = tab(LoginTest.loggedIn(), R.id.menuCheckpoint);
        waitUntil(() -> !shown(list, R.id.tvTime).isEmpty());
        // Today minus 7 through today is eight dates, the screen's default period.
        assertEquals(checkpointTimes(today().minusDays(7), today()), sorted(shown(list, R.id.tvTime)));
    }

    @Test
    public void educationTabShowsTheWeeksLessons() {
        RecyclerView list = tab(LoginTest.loggedIn(), R.id.additionalEducation);
        waitUntil(() -> !shown(list, R.id.name).isEmpty());
        assertEquals(sorted(petr().education, e -> inDays(e, 7), e -> e.uslName), sorted(shown(list, R.id.name)));
    }

    /** The date-range picker, opened from the start date: a new start, OK. */
    static void pickStart(Activity activity, LocalDate start) {
        activity.findViewById(R.id.dateStart).performClick();
        // The date-range dialog is an AlertDialog; waiting on its type skips any earlier dialog
        // still recorded as latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = first(dialog.getWindow().getDecorView(), DatePicker.class);
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof test sits in the loop condition, so a plain view falls straight through
        // to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void operationsHistoryShowsItsPeriodAndTheChosenTypes() {
        Activity history = drawer(LoginTest.loggedIn(), R.id.menuOperHistory);
        waitUntil(() -> !shown(list(history), R.id.secondaryTitle).isEmpty());
        assertEquals(sorted(ivanova().operations, o -> inDays(o, 7), o -> o.text), sorted(shown(list(history), R.id.secondaryTitle)));

        pickStart(history, today().minusDays(14));
        // After the start moves 14 days back, the list reloads; the wait compares until it equals
        // the fortnight's operations.
        List<String> fortnight = sorted(ivanova().operations, o -> inDays(o, 14), o -> o.text);
        waitUntil(() -> sorted(shown(list(history), R.id.secondaryTitle)).equals(fortnight));

        filter(history, R.id.foodCheckText);
        List<String> food = sorted(ivanova().operations, o -> inDays(o, 14) && o.type.equals("FOOD"), o -> o.text);
        waitUntil(() -> sorted(shown(list(history), R.id.secondaryTitle)).equals(food));
        // The filter opens again and ticks income; the returned dialog must still show food
        // ticked, so the earlier choice is kept between openings.
        assertTrue(filter(history, R.id.incomeCheckText).<CheckedTextView>findViewById(R.id.foodCheckText).isChecked()); // kept
        // With food and income ticked, the expectation keeps every operation in the fortnight
        // whose type is not EDUC.
        List<String> foodOrIncome = sorted(ivanova().operations, o -> inDays(o, 14) && !o.type.equals("EDUC"), o -> o.text);
        waitUntil(() -> sorted(shown(list(history), R.id.secondaryTitle)).equals(foodOrIncome));
    }

    /** The type filter from the toolbar: these types ticked, applied. */
    static View filter(Activity history, int... types) {
        shadowOf(history).clickMenuItem(R.id.menuFilter);
        // The filter dialog is a child fragment of the screen fragment in fl_container, found by
        // its tag once shown.
        Fragment screen = ((SecondaryActivity) history).getSupportFragmentManager().findFragmentById(R.id.fl_container);
        waitUntil(() -> screen.getChildFragmentManager().findFragmentByTag("OperTypeFilterDialog") != null);
        View dialog = screen.getChildFragmentManager().findFragmentByTag("OperTypeFilterDialog").requireView();
        // Each click toggles a type's tick, so passing an id that is already ticked unticks it.
        for (int type : types) dialog.findViewById(type).performClick();
        dialog.findViewById(R.id.apply_button).performClick();
        return dialog;
    }

    @Test
    public void pushHistoryShowsTheWeeksMessages() {
        Activity history = drawer(LoginTest.loggedIn(), R.id.menuPushHistory);
        waitUntil(() -> !shown(list(history), R.id.secondarySubtitle).isEmpty());
        assertEquals(sorted(ivanova().pushes, e -> inDays(e, 7), p -> p.message), sorted(shown(list(history), R.id.secondarySubtitle)));
    }

    @Test
    public void contactsShowTheUsersPhone() {
        Activity contacts = drawer(LoginTest.loggedIn(), R.id.menuContacts);
        // Waits until the phone text equals the data set's localPhone exactly.
        waitUntil(() -> ivanova().localPhone.equals(((TextView) contacts.findViewById(R.id.tvPhone)).getText().toString()));
    }

    /** The days of the last week whose weekday passes the test. */
    static long daysOfWeek(Predicate<Integer> weekday) {
        // datesUntil excludes its end, so today + 1 makes the range today minus 7 through today,
        // eight dates, counted by ISO weekday.
        return today().minusDays(7).datesUntil(today().plusDays(1)).filter(d -> weekday.test(d.getDayOfWeek().getValue())).count();
    }

    @Test
    public void emptyDaysShowOnlyWhenTheSettingIsOn() {
        MainActivity main = LoginTest.loggedIn();
        // With empty days shown, the list has the balance row plus one row for each of the eight
        // dates.
        assertEquals(1 + 8, list(main).getAdapter().getItemCount()); // the balance, then every day of the week
        RecyclerView checkpoints = tab(main, R.id.menuCheckpoint);
        // The checkpoint list has no balance row, so eight rows means every date is shown.
        waitUntil(() -> checkpoints.getAdapter().getItemCount() == 8);
        new ViewModelProvider(main).get(SettingsViewModel.class).setPushEnabled(false); // the Settings screen's empty-days switch
        // With empty days hidden, only dates whose weekday has a checkpoint remain.
        waitUntil(() -> checkpoints.getAdapter().getItemCount() == daysOfWeek(w -> petr().checkpoints.stream().anyMatch(p -> p.weekday == w)));
        RecyclerView meals = tab(main, R.id.menuMeal);
        // The meals list keeps its balance row plus the dates whose weekday has meals.
        waitUntil(() -> meals.getAdapter().getItemCount() == 1 + daysOfWeek(w -> petr().meals.stream().anyMatch(m -> m.weekday == w)));
    }
}
