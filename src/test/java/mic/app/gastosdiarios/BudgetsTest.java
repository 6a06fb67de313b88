/*
 * Checks the budgets screen, starting from the three budgets a first run shows: Food, Fuel and
 * Health, all monthly and for all accounts. Expenses are written directly to the database. Each
 * visible budget row is read as one string of its texts, separated by "|", of the form name,
 * period, accounts, spent against the budget, and the amount left or over. The tall screen
 * qualifier matters because the rows helper reads only the list's child views that exist.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The budgets screen (drawer entry 5): spent amounts, the budget dialog, edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BudgetsTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    private static void addExpense(ActivityMain activity, String category, String amount, String date) {
        Database database = new Database(activity);
        // Every expense goes to account Cash at 10:00 am, with the index getUniqueDateIdx gives
        // for that date and time.
        database.writeMovement(0, "Cash", category, amount, "-", "", date, "10:00 am",
                database.getUniqueDateIdx(date, "10:00 am"), "", "", true, false);
    }

    /** The texts of each budget row. */
    private static List<String> rows(ActivityMain activity) {
        ListView listView = activity.findViewById(R.id.listBudgets);
        List<String> rows = new ArrayList<>();
        // Reads child views only, that is, the rows currently laid out; the h2000dp height leaves
        // room for all of them.
        for (int i = 0; i < listView.getChildCount(); i++) {
            rows.add(HomeTest.texts(listView.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void firstRunBudgetsFollowTheMonthsExpenses() {
        ActivityMain activity = TestApp.start();
        TestApp.openDrawer(activity, 5);
        assertEquals("[Food|Monthly|All accounts|Spent 0.00 of 1,900.00|1,900.00 left|, "
                + "Fuel|Monthly|All accounts|Spent 0.00 of 2,500.00|2,500.00 left|, "
                + "Health|Monthly|All accounts|Spent 0.00 of 1,000.00|1,000.00 left|]", rows(activity).toString());

        // Today's date from Functions, so these expenses fall within the current month and week.
        String today = new Functions(activity).getDate();
        addExpense(activity, "Food", "250", today);
        addExpense(activity, "Health", "1200", today);
        // Dated 01/01/2001, outside the current month, so Food shows 250.00 spent and not 349.00.
        addExpense(activity, "Food", "99", "01/01/2001");
        TestApp.openDrawer(activity, 5);
        List<String> rows = rows(activity);
        assertEquals("Food|Monthly|All accounts|Spent 250.00 of 1,900.00|1,650.00 left|", rows.get(0));
        assertEquals("Fuel|Monthly|All accounts|Spent 0.00 of 2,500.00|2,500.00 left|", rows.get(1));
        // 1,200 spent against a budget of 1,000 puts Health 200.00 over instead of left.
        assertEquals("Health|Monthly|All accounts|Spent 1,200.00 of 1,000.00|200.00 over|", rows.get(2));
    }

    @Test
    public void newBudgetFromTheDialogIsListed() {
        ActivityMain activity = TestApp.start();
        TestApp.openDrawer(activity, 5);
        ActivityMain.actionButtonAdd.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // No category yet: a warning, nothing written.
        ((EditText) dialog.findViewById(R.id.editBudget)).setText("300");
        dialog.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();
        assertEquals(3, rows(activity).size());

        dialog.findViewById(R.id.spinnerAccount).performClick();
        AddRecordsTest.pickFromList(0);                     // Cash
        dialog.findViewById(R.id.spinnerCategory).performClick();
        AddRecordsTest.pickFromList(1);                     // Drinks
        dialog.findViewById(R.id.spinnerPeriod).performClick();
        AddRecordsTest.pickFromList(1);                     // Weekly
        dialog.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();
        // The 40 spent on Drinks is dated today and filed under Cash, so it counts against the new
        // weekly Cash budget: 300 − 40 leaves 260.00.
        addExpense(activity, "Drinks", "40", new Functions(activity).getDate());
        TestApp.openDrawer(activity, 5);
        // Index 3: the new budget is listed after the three from the first run.
        assertEquals("Drinks|Weekly|Cash|Spent 40.00 of 300.00|260.00 left|", rows(activity).get(3));
    }

    @Test
    public void aTappedBudgetIsEditedOrDeleted() {
        ActivityMain activity = TestApp.start();
        TestApp.openDrawer(activity, 5);
        ListView listView = activity.findViewById(R.id.listBudgets);

        listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editBudget)).setText("150.5");
        dialog.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();
        assertEquals("Food|Monthly|All accounts|Spent 0.00 of 150.50|150.50 left|", rows(activity).get(0));

        listView.performItemClick(listView.getChildAt(1), 1, listView.getItemIdAtPosition(1));
        // Delete asks for confirmation, and OK on that newer dialog completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        TestApp.idle();
        List<String> rows = rows(activity);
        assertEquals(2, rows.size());
        // Removing row 1, Fuel, leaves Food and Health, so Health moves up to index 1.
        assertEquals("Health", rows.get(1).split("\\|")[0]);
    }
}
