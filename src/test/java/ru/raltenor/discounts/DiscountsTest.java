/*
 * Drives the discounts screens of the app in Robolectric and checks what the views show against
 * the server data held in discounts. Each test reaches the category list through the base class's
 * helpers, then taps rows, clicks buttons and menu items or types text, and waits with waitUntil
 * until adapters, images or texts have filled. Expected values are always recomputed from
 * discounts.data(), so tests that rename or delete entries compare against the changed data.
 * openCategory and cafeDetail chain taps so that several tests can start deeper in the navigation.
 */
package ru.raltenor.discounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.utils.location.LocationConstants;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsDetailDashboardActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsDetailFragment;
import ru.raltenor.schoolmeals.ui.MainActivity;
import stubs.discounts.DiscountsData;

/** The discounts jobs from the app's bottom bar, on the stand-in server's data. */
public class DiscountsTest extends DiscountsRun {

    /**
     * Names of the categories not flagged deleted, in sorted order, so the comparison ignores the
     * order the screen uses; the screen's rows are sorted the same way with sorted.
     */
    static List<String> liveCategories() {
        return discounts.data().categories.stream().filter(c -> !c.deleted).map(c -> c.name).sorted().collect(Collectors.toList());
    }

    static List<String> sorted(List<String> l) {
        return l.stream().sorted().collect(Collectors.toList());
    }

    static DiscountsData.Company company(long id) {
        return DiscountsData.byId(discounts.data().companies, id);
    }

    /**
     * Puts every text that texts finds under the window's decor view on its own line, so one
     * contains check covers the whole window.
     */
    static String shown(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    /**
     * Matches by substring because a row can hold more than the searched text (company rows start
     * with the name). When nothing matches, the AssertionError lists all rows, so a failed lookup
     * shows the data that was on screen; the loops further down call it only for this check.
     */
    static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        throw new AssertionError(text + " not in " + rows);
    }

    /** A tap on the category's row: the app opens the category's list of discounts. */
    ListView openCategory(Activity cat, String name) throws Exception {
        ListView categories = cat.findViewById(R.id.lv_discountsCategory);
        shadowOf(categories).performItemClick(indexOf(rows(categories), name));
        ListView list = next(cat).findViewById(R.id.listView1);
        // The adapter must exist and hold at least one row before callers read rows; for a
        // category with no discounts this wait never succeeds.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The detail of the café, whose category holds two of its discounts. */
    Activity cafeDetail() throws Exception {
        ListView list = openCategory(categories(), "Рестораны и кафе");
        // The row is picked by the name of company 1, the café.
        shadowOf(list).performItemClick(indexOf(rows(list), company(1).name));
        return next((Activity) list.getContext());
    }

    @Test
    public void downloadThenCategoriesWithIcons() throws Exception {
        MainActivity main = tapDiscounts();
        // The dialog shown by the tap is taken here, while LocalService has not yet run; it must
        // be closed once the category screen has opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        runService(LocalService.class);
        Activity cat = next(main);
        assertFalse(progress.isShowing());
        runService(RemoteService.class);
        // RemoteService runs only after the screen has opened, and the rows are compared only once
        // the window shows R.string.skidki_obnovleni, so the sync has finished first.
        waitUntil(() -> texts(cat.getWindow().getDecorView()).contains(cat.getString(R.string.skidki_obnovleni)));
        ListView list = cat.findViewById(R.id.lv_discountsCategory);
        assertEquals(liveCategories(), sorted(rows(list)));
        ImageView icon = list.getChildAt(0).findViewById(R.id.imageView);
        waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
        // The first row's category is found by name, because the list's order is not assumed.
        DiscountsData.Category first = discounts.data().categories.stream().filter(c -> rows(list).get(0).equals(c.name)).findFirst().get();
        // The loaded icon's top-left pixel must be exactly the colour that the category's color
        // string parses to.
        assertEquals(Color.parseColor(first.color), ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void swipeRefreshBringsTheChangeAndDropsTheDeleted() throws Exception {
        Activity cat = categories();
        DiscountsData.Category sport = DiscountsData.byId(discounts.data().categories, 17);
        // touch and delete change the served data, so the refresh must bring both the new name of
        // category 17 and the removal of category 27.
        sport.name = "Спорт и отдых";
        discounts.touch(sport);
        discounts.delete(DiscountsData.byId(discounts.data().categories, 27));
        ListView list = cat.findViewById(R.id.lv_discountsCategory);
        refresh(cat);
        // The wait is on the new name rather than on the row count, because the count alone does
        // not show that the rename has arrived.
        waitUntil(() -> rows(list).contains("Спорт и отдых"));
        assertEquals(liveCategories(), sorted(rows(list)));
    }

    @Test
    public void aCategorysDiscountsByDistanceWithMyCardMarks() throws Exception {
        Activity cat = categories();
        cat.getSharedPreferences("OPTIONS_PREFS", 0).edit().putString("selected_cards_ids", "[2]").commit(); // as the my-cards screen keeps them
        ListView list = openCategory(cat, "Одежда и обувь");
        List<DiscountsData.Discount> inCategory = discounts.data().discounts.stream().filter(d -> d.categoryId == 12 && !d.deleted).collect(Collectors.toList());
        // Each company in category 12 appears once, ordered by how far its nearest point is from
        // the default location, which is the order the screen is expected to use.
        List<DiscountsData.Company> expected = inCategory.stream().map(d -> company(d.companyId)).distinct()
                .sorted(Comparator.comparingDouble(DiscountsTest::nearest)).collect(Collectors.toList());
        waitUntil(() -> list.getAdapter().getCount() == expected.size());
        List<String> rows = rows(list);
        for (int i = 0; i < expected.size(); i++) {
            DiscountsData.Company c = expected.get(i);
            assertTrue(rows.get(i), rows.get(i).startsWith(c.name));
            // A company counts as mine when one of its discounts in this category accepts card
            // type 2, the id saved as selected above.
            boolean mine = inCategory.stream().anyMatch(d -> d.companyId == c.id && d.cardTypes.stream().anyMatch(ct -> ct.cardTypeId == 2));
            // getView with a null convertView builds a fresh row for position i, so rows that are
            // not laid out on screen are checked as well.
            ImageView mark = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_myDiscountIndicator);
            // getCreatedFromResId tells which drawable resource the mark was built from: green pin
            // for mine, orange otherwise.
            assertEquals(mine ? R.drawable.ic_pin_green : R.drawable.ic_pin_orange, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
    }

    /** The distance from the app's fallback location (Robolectric gives no fix) to the company's nearest point. */
    static double nearest(DiscountsData.Company c) {
        float[] d = new float[1];
        double best = Double.MAX_VALUE;
        for (DiscountsData.Point p : c.points) {
            // distanceBetween writes the distance in metres into d[0]. best starts at
            // Double.MAX_VALUE, so a company with no points sorts after all others.
            Location.distanceBetween(LocationConstants.DEFAULT_LAT, LocationConstants.DEFAULT_LON, p.latitude, p.longitude, d);
            best = Math.min(best, d[0]);
        }
        return best;
    }

    @Test
    public void aDeniedLocationOffersTheAppsSettings() throws Exception {
        Activity cat = categories();
        ShadowActivity.PermissionsRequest asked = shadowOf(cat).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The denial is delivered straight to the activity as if the user had answered the
        // system's request.
        cat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        comeBackTo(cat); // the system's permission dialog closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the snackbar is posted a second after the answer
        waitUntil(() -> shown(cat).contains(cat.getString(R.string.dostup_otkl_location)));
    }

    @Test
    public void aDiscountsDetailWithItsPagerOfTwoDiscounts() throws Exception {
        Activity detail = cafeDetail();
        ViewPager pager = detail.findViewById(R.id.vp_discounts);
        // The count of two shows that the adapter holds both discounts; the pages themselves are
        // laid out later.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(company(1).name, ((TextView) detail.findViewById(R.id.tv_companyName)).getText().toString());
        // ViewPager keeps one page on each side by default, so with two discounts both pages
        // become children and both captions can be read.
        waitUntil(() -> pager.getChildCount() == 2);
        String pages = String.join("\n", texts(pager));
        for (DiscountsData.Discount d : discounts.data().discounts)
            if (d.companyId == 1) assertTrue(pages, pages.contains(d.caption));
    }

    @Test
    public void aDetailOpenedWithAPointNotOfTheCompanyShowsItsFirstPoint() throws Exception {
        Activity cat = categories();
        DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
        params.companyId = 1L;
        // Point 201 is passed with company 1, and the screen is expected to show the address of
        // the company's first point instead.
        params.companyPointId = 201L;
        params.showAllPoints = true;
        DiscountsDetailDashboardActivity.start(cat, params);
        TextView nearest = next(cat).findViewById(R.id.tv_nearestAddress);
        waitUntil(() -> nearest.getText().length() > 0);
        assertEquals(company(1).points.get(0).address, nearest.getText().toString());
    }

    @Test
    public void aCompanysPointsAndAPointsDetailWithRouteAndMap() throws Exception {
        Activity detail = cafeDetail();
        detail.findViewById(R.id.ll_allPoints).performClick();
        Activity all = next(detail);
        ListView points = all.findViewById(R.id.lv_companyPoints);
        DiscountsData.Company cafe = company(1);
        // Rows counts headers as well, so the wait ends only once every point of the café is in
        // the list.
        waitUntil(() -> points.getAdapter() != null && points.getAdapter().getCount() == points.getHeaderViewsCount() + cafe.points.size());
        for (DiscountsData.Point p : cafe.points) indexOf(rows(points), p.address);
        DiscountsData.Point p = cafe.points.get(1);
        shadowOf(points).performItemClick(indexOf(rows(points), p.address));
        Activity point = next(all);
        String shown = shown(point);
        for (String s : new String[]{p.address, p.workSchedule, p.contacts.phones.get(0)}) assertTrue(shown, shown.contains(s));
        point.findViewById(R.id.bt_showRoute).performClick();
        // The started intent wraps the real target under EXTRA_INTENT, the way
        // Intent.createChooser does. The route's URI must end with the destination point as
        // daddr=lat,lon.
        Intent route = shadowOf(point).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(route.getDataString(), route.getDataString().endsWith("daddr=" + p.latitude + "," + p.longitude));
        point.findViewById(R.id.bt_showInTheMap).performClick();
        Intent map = shadowOf(point).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:" + p.latitude + "," + p.longitude));
    }

    @Test
    public void searchFromTheCategoryScreen() throws Exception {
        Activity cat = categories();
        shadowOf(cat).clickMenuItem(R.id.menu_search);
        ((EditText) cat.findViewById(R.id.editText_filter)).setText("арбат");
        // Advancing the main looper by 700 ms runs the work that the app posts with a delay after
        // the text changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The query is typed in lower case while addresses are matched in capitals, so the check
        // expects the search to ignore case.
        List<String> expected = discounts.data().companies.stream().filter(c -> c.points.stream().anyMatch(p -> p.address.contains("Арбат")))
                .map(c -> c.name).sorted().collect(Collectors.toList());
        waitUntil(() -> {
            // The list is looked up again on each poll, because the results appear inside
            // fragment_Content after the search starts.
            ListView found = cat.findViewById(R.id.fragment_Content).findViewById(R.id.listView1);
            return found != null && found.getAdapter() != null && found.getAdapter().getCount() == expected.size();
        });
        List<String> rows = rows(cat.findViewById(R.id.fragment_Content).findViewById(R.id.listView1));
        for (String name : expected) indexOf(rows, name);
    }

    @Test
    public void theImageCacheIsCleanedWhenTheTasksRootStops() throws Exception {
        Activity cat = categories();
        File cache = AQUtility.getCacheDir(cat);
        // Four files of 1,000,000 bytes each put 4,000,000 bytes into the image cache.
        for (int i = 0; i < 4; i++) Files.write(new File(cache, "old" + i).toPath(), new byte[1_000_000]);
        // Pausing and stopping the task's root activity starts the cleanup, and LocalService then
        // does the work. Success means at most 2,000,000 bytes remain and the time of the clearing
        // has been stored in PREFS.
        controller(cat).pause().stop();
        runService(LocalService.class);
        waitUntil(() -> size(cache) <= 2_000_000);
        assertTrue(cat.getSharedPreferences("PREFS", 0).contains("last_time_clear_aq_cache"));
    }

    static long size(File dir) {
        long total = 0;
        // Only files directly inside the directory are summed; subdirectories count only with
        // their own length.
        for (File f : dir.listFiles()) total += f.length();
        return total;
    }
}
