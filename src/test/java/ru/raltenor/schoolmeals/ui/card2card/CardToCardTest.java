/*
 * UI tests of the card-to-card top-up: from the meals screen's Refill button to Card2CardActivity,
 * entering a new or saved card and an amount, the transfer's details, confirmation by SMS code or
 * the pay-system web page, and the status screen. Each payment is also checked in the server's
 * balance, which starts at 520.5 in the data set. main is logged in once per test and reused,
 * while c2c is replaced on each refill. The remaining tests check the input rules for card number,
 * expiry and amount as they are typed.
 */
package ru.raltenor.schoolmeals.ui.card2card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.raltenor.schoolmeals.AppRun;
import ru.raltenor.schoolmeals.LoginTest;
import ru.raltenor.schoolmeals.R;
import ru.raltenor.schoolmeals.ui.MainActivity;
import ru.raltenor.schoolmeals.ui.card2card.activity.Card2CardActivity;
import ru.raltenor.schoolmeals.ui.card2card.fragment.cardpaysystem.CardPaySystemFragment;
import ru.raltenor.schoolmeals.ui.card2card.fragment.transactioninfo.TransactionInfoFragment;
import ru.raltenor.schoolmeals.ui.transactionstatus.TransactionStatusFragment;
import ru.raltenor.schoolmeals.ui.widgets.creditcard.CreditCardWidget;
import stubs.schoolmeals.SchoolMealsData;
import stubs.schoolmeals.SchoolMealsServer;

/** The card-to-card top-up, from the Refill button of the meals screen, on the stand-in server's c2c answers. */
@Config(instrumentedPackages = "io.card") // card.io's classes carry no stack map frames; instrumenting computes them
public class CardToCardTest extends AppRun {
    private MainActivity main;
    private Card2CardActivity c2c;

    @Before
    public void freshData() throws Exception { // each test starts on the data set; the app's address stays
        // The new server listens on the old port, so the base URL the app already uses still
        // reaches it.
        int port = new URL(server.baseUrl()).getPort();
        server.stop();
        server = new SchoolMealsServer().start(port);
    }

    /** Logs in, taps Refill on the meals screen's balance row and starts the activity it asked for, as the host does. */
    private void refill() {
        // Later refills in the same test reuse the logged-in main screen.
        if (main == null) main = LoginTest.loggedIn();
        main.findViewById(R.id.refill).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Card2CardActivity.class.getName(), intent.getComponent().getClassName());
        c2c = launch(Card2CardActivity.class, intent);
        // The progress layout hides once the activity has loaded its initial data.
        waitUntil(() -> c2c.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
    }

    private SchoolMealsData.User ivanova() {
        return server.data().user("ivanova");
    }

    private Fragment screen() {
        // The flow's fragments sit directly in android.R.id.content, so the current screen is
        // found there.
        return c2c.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        // Appends one character at a time so the field's text watchers run per keystroke, as when
        // typing; formatting such as spaces is applied along the way.
        for (char c : text.toCharArray()) edit.append(String.valueOf(c));
    }

    private String text(int id) {
        return ((TextView) c2c.findViewById(id)).getText().toString();
    }

    private String rubles(double value) {
        // Formats through the app's own string resource, so expected amounts match the screen's
        // format.
        return c2c.getString(R.string.transaction_info_rubles, value);
    }

    /** A new card: amount, number, expiry, then Continue; waits for the transfer's details. */
    private void newCard(String amount, String number, String bank) {
        refill();
        c2c.findViewById(R.id.cbNewCard).performClick();
        type(c2c, R.id.amount, amount);
        type(c2c, R.id.card_number, number);
        // The bank name appears only after the number's BIN has been looked up.
        waitUntil(() -> text(R.id.emitent_title).equals(bank)); // the BIN look-up
        // Expiry is month 12 of the year after next, the year zero-padded to two digits, for
        // example 5 becomes "05", giving "1205".
        type(c2c, R.id.card_expiration, String.format("12%02d", (LocalDate.now().getYear() + 2) % 100));
        continueToInfo();
    }

    private void continueToInfo() {
        View confirm = c2c.findViewById(R.id.confirmButton);
        // Continue is enabled only once the entered data passes the screen's checks.
        waitUntil(confirm::isEnabled);
        confirm.performClick();
        // Waits for the details screen and a filled total, since the screen may appear before its
        // values.
        waitUntil(() -> screen() instanceof TransactionInfoFragment && c2c.findViewById(R.id.outcome_total_value) != null
                && !text(R.id.outcome_total_value).isEmpty());
    }

    /** The saved card of the list, then the amount and Continue. */
    private void savedCard(String amount) {
        refill();
        LinearLayout cards = c2c.findViewById(R.id.llSavedCards);
        // The data set holds exactly one saved card for this user.
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).findViewById(R.id.tvCardName).performClick();
        type(c2c, R.id.amount, amount);
        continueToInfo();
    }

    /** Asks for the SMS code and sends it, or a wrong one. */
    private void sms(boolean right) {
        c2c.findViewById(R.id.send_confirm).performClick();
        waitUntil(() -> c2c.findViewById(R.id.confirm_group).getVisibility() == View.VISIBLE);
        ((EditText) c2c.findViewById(R.id.input_code)).setText(server.lastSmsCode() + (right ? "" : "0"));
        c2c.findViewById(R.id.confirm).performClick();
    }

    private void waitForSuccess() {
        waitUntil(() -> screen() instanceof TransactionStatusFragment && c2c.findViewById(R.id.resultText).getVisibility() == View.VISIBLE);
        assertEquals(c2c.getString(R.string.finish_transaction_success), text(R.id.resultText));
    }

    @Test
    public void aNewCardPaidWithTheSmsCodeRaisesTheBalanceOnTheMealsScreen() throws Exception {
        newCard("300", "4276001234567890", "Тест-Банк");
        assertEquals("Тест-Банк", text(R.id.outcome_bank));
        assertEquals("427600******7890", text(R.id.outcome_card_number));
        assertEquals(ivanova().account, text(R.id.income_card_number));
        assertEquals(rubles(300), text(R.id.outcome_sum_value));
        // 1 % of 300 is 3, which is below the minimum, so the fee is 10 and the total 310.
        assertEquals(rubles(10), text(R.id.outcome_fee_value)); // 1 %, at least 10
        assertEquals(rubles(310), text(R.id.outcome_total_value));
        // The balance after the transfer: 520.5 + 300 = 820.5.
        assertEquals(rubles(820.5), text(R.id.income_available_value));
        sms(true);
        waitForSuccess();
        assertEquals(820.5, ivanova().balance, 0.001);

        c2c.findViewById(R.id.close).performClick();
        assertTrue(c2c.isFinishing());
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field, read by reflection so
        // onRefresh can be called as a pull-down would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh(); // the user pulls the list down
        waitUntil(() -> ((TextView) main.findViewById(R.id.tvBalance)).getText().toString().contains("820"));
    }

    @Test
    public void aSavedCardPaysAndCanBeDeleted() {
        savedCard("100");
        assertEquals("427600******7890", text(R.id.outcome_card_number));
        sms(true);
        waitForSuccess();
        // 520.5 + 100 = 620.5.
        assertEquals(620.5, ivanova().balance, 0.001);
        c2c.findViewById(R.id.close).performClick();

        refill();
        LinearLayout cards = c2c.findViewById(R.id.llSavedCards);
        cards.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> cards.getChildCount() == 0);
        assertTrue(ivanova().savedCards.isEmpty());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        savedCard("100");
        sms(false);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A wrong code leaves the user on the details screen with attempts counted down, and the
        // balance stays at 520.5.
        assertEquals("Неверный код. Осталось попыток: 2", message.getText().toString());
        assertTrue(screen() instanceof TransactionInfoFragment);
        assertEquals(520.5, ivanova().balance, 0.001);
    }

    @Test
    public void thePaySystemPageEndsAtTheAppsAddress() throws Exception {
        newCard("200", "5469001234567890", "Банк Пример");
        c2c.findViewById(R.id.pay_system).performClick();
        waitUntil(() -> screen() instanceof CardPaySystemFragment && c2c.findViewById(R.id.webView) != null);
        WebView web = c2c.findViewById(R.id.webView);
        // Requests the URL the WebView was given over real HTTP, with redirects not followed.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false); // the page, as the browser loads it, pays and sends it on
        // The redirect target is the address the page would send the browser to after paying.
        String end = page.getHeaderField("Location");
        assertTrue(end.startsWith("raltenor-mobile://"));
        // Handing that address to the app's WebViewClient lets it take the payment to the status
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, end);
        waitForSuccess();
        // 520.5 + 200 = 720.5.
        assertEquals(720.5, ivanova().balance, 0.001);
    }

    @Test
    public void aCardIoScanFillsTheNumberAndExpiry() {
        refill();
        c2c.findViewById(R.id.cbNewCard).performClick();
        c2c.findViewById(R.id.scan_card_button).performClick();
        Intent scan = shadowOf(c2c).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        int year = LocalDate.now().getYear() + 2;
        // A scan result for month 5 of the year after next, delivered as card.io would return it.
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("5469001234567890", 5, year, "123", null, null));
        shadowOf(c2c).receiveResult(scan, Activity.RESULT_OK, result);
        waitUntil(() -> text(R.id.emitent_title).equals("Банк Пример"));
        assertEquals("5469 0012 3456 7890", text(R.id.card_number));
        // Expiry is shown as MM/YY.
        assertEquals(String.format("05/%02d", year % 100), text(R.id.card_expiration));
        // The widget keeps the full four-digit year, not the two shown digits.
        assertEquals(year, ((CreditCardWidget) c2c.findViewById(R.id.credit_card_widget)).getCard().getExpiry().getYear());
    }

    /** Digits grouped by four, at most 16; a BIN listed in card_codes_info (676454, 18 digits) in two halves; expiry MM/YY. */
    @Test
    public void cardNumberAndExpiryRules() {
        refill();
        c2c.findViewById(R.id.cbNewCard).performClick();
        type(c2c, R.id.amount, "100");
        View confirm = c2c.findViewById(R.id.confirmButton);
        EditText number = c2c.findViewById(R.id.card_number);
        // Seventeen digits are typed; the 17th is dropped, as a number is capped at 16.
        type(c2c, R.id.card_number, "42760012345678901");
        assertEquals("4276 0012 3456 7890", text(R.id.card_number));
        type(c2c, R.id.card_expiration, "7");
        // A single digit that cannot begin a two-digit month gets a leading zero.
        assertEquals("07", text(R.id.card_expiration));
        ((EditText) c2c.findViewById(R.id.card_expiration)).setText("");
        type(c2c, R.id.card_expiration, "13");
        // "3" after "1" is refused, since there is no month 13.
        assertEquals("1", text(R.id.card_expiration)); // no month 13
        assertFalse(confirm.isEnabled());
        type(c2c, R.id.card_expiration, "230");
        // "230" after "1" makes month 12, a slash, and year 30.
        assertEquals("12/30", text(R.id.card_expiration));
        // Amount, full number and expiry are all valid now, so Continue is enabled.
        assertTrue(confirm.isEnabled());

        while (number.length() > 0) number.getText().delete(number.length() - 1, number.length()); // backspace
        assertFalse(confirm.isEnabled());
        type(c2c, R.id.card_number, "676454123456789012");
        // 18 digits split into two halves of nine.
        assertEquals("676454123 456789012", text(R.id.card_number));
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void aListedBinOfOddLengthIsSplitIntoTwoHalves() {
        SchoolMealsData.CardBin bin = new SchoolMealsData.CardBin();
        bin.bin = "639002";
        bin.length = "15";
        bin.cardType = "MAESTRO";
        bin.bankName = "Банк Пример";
        bin.authMethod = "PAY_SYSTEM";
        // The BIN is added to the server's data before refill, so the lookup finds it.
        server.data().cardBins.add(bin);
        refill();
        c2c.findViewById(R.id.cbNewCard).performClick();
        type(c2c, R.id.card_number, "639002123456789");
        // 15 digits split into halves of eight and seven.
        assertEquals("63900212 3456789", text(R.id.card_number));
    }

    /** The amount: not blank, at most two decimals; the server's limit comes back as a message. */
    @Test
    public void amountRules() {
        refill();
        ((LinearLayout) c2c.findViewById(R.id.llSavedCards)).getChildAt(0).findViewById(R.id.tvCardName).performClick();
        View confirm = c2c.findViewById(R.id.confirmButton);
        assertFalse(confirm.isEnabled());
        type(c2c, R.id.amount, "10.555");
        // The third decimal is refused as it is typed.
        assertEquals("10.55", text(R.id.amount));
        assertTrue(confirm.isEnabled());
        ((EditText) c2c.findViewById(R.id.amount)).setText("20000");
        confirm.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Сумма не может быть больше 15000 руб.", message.getText().toString());
        assertFalse(screen() instanceof TransactionInfoFragment);
    }
}
