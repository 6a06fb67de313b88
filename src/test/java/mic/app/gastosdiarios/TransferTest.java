/*
 * Drives a transfer between two accounts through the add-records page. The static helpers are
 * shared steps: openTransferPage sets the floating button to transfer mode and can give the
 * account_name_01 account another currency; enterAmount fills the amount dialog; transfers reads
 * the saved rows; balance reads the accounts screen. The tests then check that one save writes two
 * legs of equal amount, that a foreign currency needs a rate before saving, that changing the
 * account pair empties the rate, and that a refused rate request shows the service's message.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

/**
 * J6: a transfer between two accounts, from the floating menu's transfer button.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * The rates the tests expect, 0.92 for EUR and a refusal for BTC, come from the service behind
     * this rule.
     */
    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    /**
     * Starts a fresh app, for tests that need no balances read first.
     */
    static ActivityAddRecords openTransferPage(String targetIsoCode) {
        return openTransferPage(TestApp.start(), targetIsoCode);
    }

    static ActivityAddRecords openTransferPage(ActivityMain main, String targetIsoCode) {
        // The value 2 under floating_button selects the transfer button; commit writes
        // synchronously, so the setting is stored before the page opens.
        main.getSharedPreferences("store_values", 0).edit().putInt("floating_button", 2).commit();
        if (targetIsoCode != null) {
            // Null leaves every account's currency as it is, so both sides match and no rate is
            // asked for; "EUR" makes the account_name_01 account a euro account.
            new Database(main).getWritableDatabase().execSQL("UPDATE table_accounts SET iso_code='" + targetIsoCode
                    + "' WHERE account='" + main.getString(R.string.account_name_01) + "'");
        }
        return AddRecordsTest.openAddRecords(main, ActivityMain.buttonTransfer);
    }

    static void enterAmount(View page, String amount) {
        // The tap opens the amount dialog, so the latest dialog is the one the text and OK go to.
        page.findViewById(R.id.textAmount).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editAmount)).setText(amount);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Runs the work that OK posted to the main looper before the caller checks the page.
        TestApp.idle();
    }

    /** The transfer movements, newest first: the target's income, then the origin's expense. */
    static Cursor transfers(ActivityAddRecords activity) {
        // The filter keeps only transfer legs; with _id descending, the last-written leg comes
        // first.
        return new Database(activity).getCursor("SELECT * FROM table_movements WHERE transfer='1' ORDER BY _id DESC");
    }

    /** The balance the accounts screen (drawer 4) shows for the account. */
    static double balance(ActivityMain main, String account) {
        // Opens the accounts screen on every call, so it leaves whatever screen was showing.
        TestApp.openDrawer(main, 4);
        ListView list = main.findViewById(R.id.listAccounts);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row for each position, so rows that are off screen
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textAccount)).getText().toString().equals(account)) {
                // Removes all but digits, '.' and '-': "$1,234.50" becomes "1234.50", which parses
                // to 1234.5.
                return Double.parseDouble(((TextView) row.findViewById(R.id.textBalance)).getText().toString().replaceAll("[^0-9.-]", ""));
            }
        }
        throw new AssertionError("no account " + account);
    }

    @Test
    public void transferWritesTwoEqualLegs() {
        ActivityMain main = TestApp.start();
        String origin = main.getString(R.string.cash);
        String target = main.getString(R.string.account_name_01);
        // Both balances are read before the transfer page opens, because balance navigates through
        // the drawer.
        double originBalance = balance(main, origin);
        double targetBalance = balance(main, target);
        ActivityAddRecords activity = openTransferPage(main, null);
        View page = AddRecordsTest.page(activity);
        assertEquals(origin, ((TextView) page.findViewById(R.id.spinnerAccount)).getText().toString());
        assertEquals(target, ((TextView) page.findViewById(R.id.spinnerTarget)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.layoutRate).getVisibility());
        // Counts existing transfer rows so that earlier ones do not affect the check.
        int before = transfers(activity).getCount();

        enterAmount(page, "150");
        activity.findViewById(R.id.actionButtonSave).performClick();
        TestApp.idle();

        Cursor legs = transfers(activity);
        // One save writes two rows.
        assertEquals(before + 2, legs.getCount());
        legs.moveToFirst();
        String dateIdx = legs.getString(legs.getColumnIndex("date_idx"));
        assertEquals("+", legs.getString(legs.getColumnIndex("sign")));
        assertEquals(target, legs.getString(legs.getColumnIndex("account")));
        assertEquals(150.0, legs.getDouble(legs.getColumnIndex("amount")), 0.001);
        legs.moveToNext();
        assertEquals("-", legs.getString(legs.getColumnIndex("sign")));
        assertEquals(origin, legs.getString(legs.getColumnIndex("account")));
        assertEquals(150.0, legs.getDouble(legs.getColumnIndex("amount")), 0.001);
        assertEquals(dateIdx, legs.getString(legs.getColumnIndex("date_idx")));
        // With an origin balance of 1000, the accounts screen must show 850 for the origin and 150
        // more for the target.
        assertEquals(originBalance - 150, balance(main, origin), 0.001);
        assertEquals(targetBalance + 150, balance(main, target), 0.001);
    }

    @Test
    public void otherCurrencyTakesTheRateFromTheService() throws InterruptedException {
        ActivityAddRecords activity = openTransferPage("EUR");
        View page = AddRecordsTest.page(activity);
        page.findViewById(R.id.spinnerTarget).performClick();
        // Picks the first entry of the target list, the EUR account, so the rate row appears.
        AddRecordsTest.pickFromList(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutRate).getVisibility());
        int before = transfers(activity).getCount();

        enterAmount(page, "170");
        page.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();
        // Without a rate, saving gives this toast and writes no row.
        assertEquals(activity.getString(R.string.message_rate_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(before, transfers(activity).getCount());

        EditText editRate = page.findViewById(R.id.editRate);
        page.findViewById(R.id.imageRate).performClick();
        // idleUntil is true only if the rate field filled before it stopped waiting.
        assertTrue(ServerRule.idleUntil(() -> !editRate.getText().toString().isEmpty()));
        assertEquals("0.92", editRate.getText().toString());
        page.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();
        Cursor legs = transfers(activity);
        assertTrue(legs.moveToFirst());
        // The newest leg is the target's income: 170 × 0.92 = 156.4, stored in the target's
        // currency.
        assertEquals(156.4, legs.getDouble(legs.getColumnIndex("amount")), 0.001);
        assertEquals("EUR", legs.getString(legs.getColumnIndex("iso_code")));
    }

    @Test
    public void anotherPairOfCurrenciesClearsTheRate() throws InterruptedException {
        ActivityAddRecords activity = openTransferPage("JPY");
        View page = AddRecordsTest.page(activity);
        EditText editRate = page.findViewById(R.id.editRate);
        page.findViewById(R.id.imageRate).performClick();
        assertTrue(ServerRule.idleUntil(() -> !editRate.getText().toString().isEmpty()));
        int before = transfers(activity).getCount();

        // Credit card (JPY) -> Savings (USD)
        page.findViewById(R.id.spinnerAccount).performClick();
        AddRecordsTest.pickFromList(1);
        page.findViewById(R.id.spinnerTarget).performClick();
        // Picks the second target entry; with the first origin entry this gives a JPY-to-USD pair,
        // which the rate just fetched does not cover.
        AddRecordsTest.pickFromList(2);
        assertEquals("", editRate.getText().toString());
        enterAmount(page, "2");
        page.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();
        assertEquals(activity.getString(R.string.message_rate_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(before, transfers(activity).getCount());
    }

    @Test
    public void failedRateRequestShowsItsMessage() throws InterruptedException {
        // The rates service knows no BTC: it refuses with its own message.
        ActivityAddRecords activity = openTransferPage("BTC");
        View page = AddRecordsTest.page(activity);
        int before = transfers(activity).getCount();
        enterAmount(page, "170");

        page.findViewById(R.id.imageRate).performClick();
        // The rate button becoming enabled again is the sign that the request has ended.
        assertTrue(ServerRule.idleUntil(() -> page.findViewById(R.id.imageRate).isEnabled()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first line is the app's own message and the second is the text the service refused
        // with.
        assertEquals(activity.getString(R.string.message_rate_failed), ((TextView) dialog.findViewById(R.id.textLine1)).getText().toString());
        assertEquals("No rate for USD to BTC", ((TextView) dialog.findViewById(R.id.textLine2)).getText().toString());
        // The field stays empty after a failed request, so nothing is saved.
        assertEquals("", ((EditText) page.findViewById(R.id.editRate)).getText().toString());
        assertEquals(before, transfers(activity).getCount());
    }
}
