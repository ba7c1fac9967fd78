/*
 * Robolectric tests of how downloaded changes land in the discounts content provider. Each test
 * reaches the category screen through categories() and edits the server's data. It stamps the
 * chosen entries with touch so they count as changes, then reads the results back through
 * content-resolver queries.
 */
package ru.raltenor.discounts;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.raltenor.discounts.provider.DiscountsProvider;
import stubs.discounts.DiscountsData;

/** The download handler's rules and the provider's queries, on the data the app downloaded from the stand-in. */
public class DiscountsDataTest extends DiscountsRun {

    /**
     * Moves to the first row so that value() can read it directly. The callers that only check
     * getCount work with any number of rows.
     */
    static Cursor query(Uri uri, String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        c.moveToFirst();
        return c;
    }

    static String value(Uri uri, String column, String selection, String... args) {
        Cursor c = query(uri, selection, args);
        // The selection must match a row, and the column must be in the default projection, or
        // this read throws.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    @Test
    public void aRefreshAppliesTheChangesSinceTheLastDownloadAndDropsADeletedCompanyWithItsPointsAndDiscounts() throws Exception {
        android.app.Activity cat = categories();
        DiscountsData.Company cinema = DiscountsData.byId(discounts.data().companies, 5);
        cinema.deleted = true; // only the company comes deleted: its points and discounts are the client's to drop
        discounts.touch(cinema);
        DiscountsData.Discount sport = DiscountsData.byId(discounts.data().discounts, 1003);
        sport.discount = "9%";
        discounts.touch(sport);
        DiscountsData.byId(discounts.data().cardTypes, 2).name = "Мир Золотая"; // changed without a stamp: not part of the changes
        refresh(cat);
        // Each table is checked through its own company-id column. A count of 0 in all three means
        // the client removed the company's rows.
        assertEquals(0, query(DiscountsProvider.Company.URI_CONTENT, "c_company_id = 5").getCount());
        assertEquals(0, query(DiscountsProvider.CompanyPoint.URI_CONTENT, "cp_company_id = 5").getCount());
        assertEquals(0, query(DiscountsProvider.Discount.URI_CONTENT, "d_company_id = 5").getCount());
        assertEquals("9%", value(DiscountsProvider.Discount.URI_CONTENT, "d_discount", "d_discount_id = 1003"));
        // The old name is expected because the download asks only for entries changed since the
        // last update time.
        assertEquals("Мир Премиальная", value(DiscountsProvider.CardType.URI_CONTENT, "ct_name", "ct_card_type_id = 2"));
    }

    @Test
    public void aCompanyWithoutANameKeepsItsPointsAndTheRestOfTheChangesStillApply() throws Exception {
        android.app.Activity cat = categories();
        DiscountsData.Company shoes = DiscountsData.byId(discounts.data().companies, 4);
        // Company 4 is sent with a null name. The test expects the other stamped change to apply
        // anyway.
        shoes.name = null;
        discounts.touch(shoes);
        DiscountsData.Discount clothes = DiscountsData.byId(discounts.data().discounts, 1006);
        clothes.discount = "6%";
        discounts.touch(clothes);
        refresh(cat);
        assertEquals("6%", value(DiscountsProvider.Discount.URI_CONTENT, "d_discount", "d_discount_id = 1006"));
        // The expected count is the server's own point list for company 4, so the check follows
        // whatever the data set holds.
        assertEquals(shoes.points.size(), query(DiscountsProvider.CompanyPoint.URI_CONTENT, "cp_company_id = 4").getCount());
    }

    @Test
    public void aCategorysCompaniesCountOnlyTheDiscountsInForce() throws Exception {
        categories();
        // This view is grouped per company. Category 23 is bound as a string selection argument.
        Cursor beauty = query(DiscountsProvider.CompanyWithLengthView.URI_CONTENT_FILTER_BY_CATEGORIES, "d_category_id = ?", "23");
        assertEquals(1, beauty.getCount()); // 1004 (15%, card 2) in force, 1005 (20%, card 1) ended in 2024
        // If the ended discount were counted, the maximum would read 20 instead of 15.
        assertEquals(15, beauty.getInt(beauty.getColumnIndexOrThrow("d_max_d")));
        // The card type ids come back as one string. With only the discount in force counted, the
        // test expects no "1" in it.
        assertEquals(false, beauty.getString(beauty.getColumnIndexOrThrow("d_card_type_ids")).contains("1"));
    }
}
