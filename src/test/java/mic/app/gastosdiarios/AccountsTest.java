/*
 * Drives the accounts screen of a started ActivityMain under Robolectric, acting only through
 * clicks on views and dialog list entries. Results are read back by building each adapter row into
 * a "name balance" string. TestApp starts the app and opens drawer entries by position, and
 * ServerRule.idleUntil waits on results that arrive later. The first test covers add, duplicate
 * refusal, the balance after a movement written straight to the Database, rename and delete. The
 * second covers choosing a currency, the rate button and a transfer.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCurrency;

/**
 * The accounts screen (drawer 4): accounts with their balances, the account dialog, the rate
 * button and the transfer between two accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * JUnit builds a new test object for each method, so each test gets its own rule instance.
     */
    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    @Test
    public void addRefuseSpendAndDeleteAccount() {
        ActivityMain activity = TestApp.start();
        // Drawer position 4 is the accounts screen; opening it again later reloads the list from
        // the database.
        TestApp.openDrawer(activity, 4);
        Dialog form = addAccount("Bank", "500");
        // Balances show as ISO code plus two decimals, so 500 in the default currency reads "USD
        // 500.00".
        assertTrue(rows(activity).contains("Bank USD 500.00"));

        // The same name again is refused with its message and the dialog stays
        form = addAccount("Bank", "1");
        // The refusal message is read from the newest dialog, which sits over the form that is
        // still open.
        assertEquals(activity.getString(R.string.message_exist_account), text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertTrue(form.isShowing());

        // An expense written as the add-expense page writes it lowers the balance
        Database database = new Database(activity);
        // Written straight through the Database with the arguments the add-expense page uses; "-"
        // marks an expense, so 500 − 120 leaves 380.
        database.writeMovement(0, "Bank", "Food", "120", "-", "", "01/01/2026", "10:00 am",
                database.getUniqueDateIdx("01/01/2026", "10:00 am"), "", "", true, false);
        // Opening the entry again makes the list read the new balance from the database.
        TestApp.openDrawer(activity, 4);
        assertTrue(rows(activity).contains("Bank USD 380.00"));

        // Renamed, it keeps its records
        tapAccount(activity, "Bank", 0); // Edit
        // After the menu choice, the edit form is the newest dialog.
        form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.editAccount)).setText("Main bank");
        form.findViewById(R.id.buttonSave).performClick();
        // 380.00 under the new name shows the movement followed the account through the rename.
        assertTrue(rows(activity).contains("Main bank USD 380.00"));

        tapAccount(activity, "Main bank", 1); // Delete
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(rows(activity).stream().noneMatch(row -> row.startsWith("Main bank")));
        // Deleting the account also removes its movements; this is checked directly in
        // table_movements.
        assertEquals(0, database.getCursorWhere("table_movements", "*", "account='Main bank'", "").getCount());
    }

    @Test
    public void rateButtonAndTransferUseTheRatesService() throws Exception {
        ActivityMain activity = TestApp.start();
        TestApp.openDrawer(activity, 4);
        ActivityMain.actionButtonAdd.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.editAccount)).setText("Euros");
        // The rate field stays hidden while the account uses the default currency and only appears
        // once another currency is picked.
        assertEquals(View.GONE, form.findViewById(R.id.layoutRate).getVisibility());
        form.findViewById(R.id.spinnerCurrency).performClick();
        ListView currencies = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // EUR is found by ISO code rather than by a fixed position in the currency list.
        for (int i = 0; i < currencies.getCount(); i++)
            if (((ModelCurrency) currencies.getItemAtPosition(i)).getIsoCode().equals("EUR"))
                currencies.performItemClick(null, i, i);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutRate).getVisibility());
        TextView editRate = form.findViewById(R.id.editRate);
        form.findViewById(R.id.imageRate).performClick();
        // The rate button fills the field later, so the test waits for it. The value fits the
        // transfer below: 100 / 1.08696 ≈ 92.00.
        assertTrue(ServerRule.idleUntil(() -> editRate.getText().toString().equals("1.08696")));
        form.findViewById(R.id.buttonSave).performClick();
        // With no balance typed, a new account starts at 0.00.
        assertTrue(rows(activity).contains("Euros EUR 0.00"));

        // Cash to Euros: a wrong amount is refused, then 100 USD arrive as 92 EUR
        tapAccount(activity, "Cash", 2); // Transfer
        // The transfer entry first shows a list of target accounts, and the target is picked by
        // name.
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < targets.getCount(); i++)
            if (((ModelAccounts) targets.getItemAtPosition(i)).getAccount().equals("Euros"))
                targets.performItemClick(null, i, i);
        Dialog transfer = ShadowDialog.getLatestDialog();
        ((TextView) transfer.findViewById(R.id.editAmount)).setText("-5");
        transfer.findViewById(R.id.buttonSave).performClick();
        assertEquals(activity.getString(R.string.message_attention_01), text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        ((TextView) transfer.findViewById(R.id.editAmount)).setText("100");
        transfer.findViewById(R.id.buttonSave).performClick();
        List<String> rows = rows(activity);
        // Passing rows.toString() as the message shows every row if the check fails. Cash goes
        // from 0.00 to −100.00, and Euros gains 100 / 1.08696 = 92.00.
        assertTrue(rows.toString(), rows.contains("Cash USD -100.00") && rows.contains("Euros EUR 92.00"));
    }

    /**
     * Returns the form even after saving, so a caller can check whether a refused form is still
     * showing.
     */
    private static Dialog addAccount(String name, String balance) {
        ActivityMain.actionButtonAdd.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.editAccount)).setText(name);
        ((TextView) form.findViewById(R.id.editBalance)).setText(balance);
        form.findViewById(R.id.buttonSave).performClick();
        // Lets queued main-thread work finish before the caller reads the list.
        TestApp.idle();
        return form;
    }

    /** Taps the account's row and then the menu entry at position. */
    private static void tapAccount(ActivityMain activity, String account, int position) {
        ListView list = activity.findViewById(R.id.listAccounts);
        // Matches the name followed by a space, so a name does not match a longer name that starts
        // with it; get() fails the test when no row matches.
        int row = rows(activity).indexOf(rows(activity).stream().filter(r -> r.startsWith(account + " ")).findFirst().get());
        // A row view is built from the adapter to pass as the clicked view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        menu.performItemClick(null, position, position);
        TestApp.idle();
    }

    /** Each row as "name balance". */
    private static List<String> rows(ActivityMain activity) {
        ListView list = activity.findViewById(R.id.listAccounts);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew from the adapter, so it reflects the adapter's current data
            // without a layout pass.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.textAccount) + " " + text(row, R.id.textBalance));
        }
        return rows;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
