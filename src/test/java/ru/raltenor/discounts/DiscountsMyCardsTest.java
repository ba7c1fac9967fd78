/*
 * Robolectric test of the card filter. The app is opened through RaltenorDiscounts.showDiscounts,
 * a card type is chosen on the settings screen, and the company list is checked pin by pin against
 * the server data. The test then opens the options screen and renames a category on the server. It
 * drives the check-update and download buttons and expects the new name in the provider. Every
 * service start is run by hand, and stopRunning handles the stop request the screen sends before
 * each new request.
 */
package ru.raltenor.discounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsOptionsDashboardActivity;
import ru.raltenor.schoolmeals.LoginTest;
import ru.raltenor.schoolmeals.ui.MainActivity;
import stubs.discounts.DiscountsData;

/** A caller that enables the my-cards filter: the cards chosen are kept and marked in the lists; the options screen shows them and downloads an update. */
public class DiscountsMyCardsTest extends DiscountsRun {

    @After
    public void filterOff() {
        // The flag is static and Robolectric keeps statics between tests, so it is reset after
        // every test, whatever the outcome.
        RaltenorDiscounts.Options.cardFilterEnabled = false;
    }

    @Test
    public void myCardsMarkTheListAndTheOptionsScreenDownloadsAnUpdate() throws Exception {
        MainActivity main = LoginTest.loggedIn();
        // The base URL points at the test's DiscountsServer, so the module's downloads reach it.
        RaltenorDiscounts.showDiscounts(main, new RaltenorDiscounts.Options(false, discounts.baseUrl(), "uid-1",
                "ru.raltenor.schoolmeals.discounts", true, R.style.Theme_Raltenor_ActionBar));
        // This follows the same order as categories(): the database check runs, the category
        // screen opens, and its download runs.
        runService(LocalService.class);
        Activity cat = next(main);
        runService(RemoteService.class);
        waitUntil(() -> texts(cat.getWindow().getDecorView()).contains(cat.getString(R.string.skidki_obnovleni)));
        // the settings item opens the choice of card types; a tap keeps it
        shadowOf(cat).clickMenuItem(R.id.menu_settings);
        Activity select = next(cat);
        ListView cards = select.findViewById(R.id.lv_cardTypes);
        DiscountsData.CardType card = DiscountsData.byId(discounts.data().cardTypes, 2);
        // Waits until every card type not marked deleted is listed, so the tap index below points
        // into a filled list.
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == discounts.data().cardTypes.stream().filter(t -> !t.deleted).count());
        shadowOf(cards).performItemClick(DiscountsTest.indexOf(rows(cards), card.name));
        // The stored choice for card type 2 alone is expected as "[2]".
        waitUntil(() -> "[2]".equals(cat.getSharedPreferences("OPTIONS_PREFS", 0).getString("selected_cards_ids", null)));
        select.finish();
        // the category's list marks the companies with a discount for that card
        ListView categories = cat.findViewById(R.id.lv_discountsCategory);
        shadowOf(categories).performItemClick(DiscountsTest.indexOf(rows(categories), "Одежда и обувь"));
        // The company list is the activity that the category tap starts; the test waits for more
        // than one row.
        ListView list = next(cat).findViewById(R.id.listView1);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = rows(list).get(i);
            // A row counts as mine when some live discount in category 12 belongs to a company
            // whose name starts the row text and lists card type 2.
            boolean mine = discounts.data().discounts.stream().anyMatch(d -> d.categoryId == 12 && !d.deleted
                    && name.startsWith(DiscountsTest.company(d.companyId).name) && d.cardTypes.stream().anyMatch(t -> t.cardTypeId == 2));
            ImageView mark = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_myDiscountIndicator);
            // A green pin is expected for mine and an orange one otherwise. The row text is the
            // assertion message, so a failure names the company.
            assertEquals(name, mine ? R.drawable.ic_pin_green : R.drawable.ic_pin_orange, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        // the options screen (nothing in the module opens it; started as a caller would): the chosen card, an update checked and downloaded
        Activity options = launch(DiscountsOptionsDashboardActivity.class);
        TextView chosen = options.findViewById(R.id.textView_listOfCards);
        waitUntil(() -> card.name.equals(chosen.getText().toString()));
        DiscountsData.Category sport = DiscountsData.byId(discounts.data().categories, 17);
        sport.name = "Спорт и отдых";
        discounts.touch(sport);
        while (shadowOf(options.getApplication()).getNextStartedService() != null) ; // the screens' own downloads, not run here
        // The check first sends a stop request. stopRunning handles it, and then the check request
        // itself is run.
        options.findViewById(R.id.button_check_update).performClick();
        stopRunning();
        runService(RemoteService.class);
        Button update = options.findViewById(R.id.button_update);
        waitUntil(() -> update.getVisibility() == View.VISIBLE);
        // The button text is used as the message, so a failure shows what was shown instead.
        assertTrue(update.getText().toString(), update.getText().toString().startsWith("Скачать"));
        // This is the update time before the download. The wait below defaults to it, so a missing
        // key cannot end the wait early.
        String before = cat.getSharedPreferences("PREFS", 0).getString("discounts_update_time", null);
        update.performClick();
        stopRunning();
        runService(RemoteService.class);
        // Ends when the check button is visible again and the stored update time has changed.
        waitUntil(() -> options.findViewById(R.id.button_check_update).getVisibility() == View.VISIBLE
                && !before.equals(cat.getSharedPreferences("PREFS", 0).getString("discounts_update_time", before)));
        boolean renamed = false;
        // Scans every category row for the new name. Try-with-resources closes the cursor.
        try (Cursor c = cat.getContentResolver().query(DiscountsProvider.DiscountCat.URI_CONTENT, null, null, null, null)) {
            while (c.moveToNext()) renamed |= sport.name.equals(c.getString(c.getColumnIndexOrThrow(DiscountsProvider.DiscountCatColumns.NAME)));
        }
        assertTrue(renamed);
    }

    /** The host runs the screen's stop request; stopped, the service is destroyed and answers the screen, which then starts its request. */
    static void stopRunning() {
        // The next started service must be the stop request, flagged by extra_stop_action.
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(stop.getBooleanExtra("extra_stop_action", false));
        // Create, start and destroy run in a row on a fresh RemoteService. Destroying it is what
        // answers the screen.
        Robolectric.buildService(RemoteService.class, stop).create().startCommand(0, 1).destroy();
    }
}
