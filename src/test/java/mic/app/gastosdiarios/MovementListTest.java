/*
 * Robolectric tests of the movement list opened from drawer entry 2. setUp writes five "Cash"
 * movements dated the 10th of the current month: income 1000, expenses 200 and 50, a transfer of
 * 100 (all this year), and a Food expense of 70 last year. The current month's balance is
 * therefore 1000 - 200 - 50 - 100 = 650, last year's is -70 and all years give 580. assertList
 * waits for the balance text and then checks the row count. pick taps a row by its label in any
 * ListView, and menuItem and popupItem tap entries of the popup menu shown last.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Drawer entry 2: records of two years listed by month and year with their balance, the filters,
 * the search, the record menu and the export.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementListTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    private ActivityMain activity;
    private Database database;
    private ListView list;
    private String month, year, lastYear;

    @Before
    public void setUp() {
        activity = TestApp.start();
        database = new Database(activity);
        String today = new Functions(activity).getDate();
        // The substrings assume getDate returns day/month/year with two-digit fields: "10/03/2024"
        // gives month "03" and year "2024", and lastYear becomes "2023".
        month = today.substring(3, 5);
        year = today.substring(6);
        lastYear = String.valueOf(Integer.parseInt(year) - 1);
        write("1000", "+", "Salary", "pay", year, "", false);
        write("200", "-", "Food", "lunch", year, "", false);
        write("50", "-", "Fuel", "gas", year, "p1.jpg", false);
        write("100", "-", "Savings", "to savings", year, "", true);
        write("70", "-", "Food", "dinner", lastYear, "", false);
        // Changes one time directly in SQL so the export can show how a past-midnight time is
        // written.
        database.getWritableDatabase().execSQL("UPDATE table_movements SET time='12:30 am' WHERE detail='pay'");
        // Opens the list only after all rows exist, so its first load contains them.
        TestApp.openDrawer(activity, 2);
        list = activity.findViewById(R.id.listMovements);
    }

    private void write(String amount, String sign, String category, String detail, String year, String photos, boolean transfer) {
        // Fixing the day at 10 keeps every record inside the shown month whatever today's date is.
        String date = "10/" + month + "/" + year;
        database.writeMovement(0, "Cash", category, amount, sign, detail, date, "10:00 am",
                database.getUniqueDateIdx(date, "10:00 am"), photos, "", true, transfer);
    }

    private void assertList(int rows, String balance) throws InterruptedException {
        TextView text = activity.findViewById(R.id.textBalance);
        // The balance is recomputed asynchronously, so it is polled first; the row count is read
        // once it matches.
        assertTrue("balance " + text.getText(), ServerRule.idleUntil(() -> text.getText().toString().equals(balance)));
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** Taps the row showing item: a text, a category or a record's detail. */
    private static void pick(ListView listView, String item) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // Rows may be database cursors (matched by their detail column), category models
            // (matched by category name) or plain values such as year and month names.
            String label = row instanceof Cursor ? ((Cursor) row).getString(((Cursor) row).getColumnIndexOrThrow("detail"))
                    : row instanceof ModelCategories ? ((ModelCategories) row).getCategory() : String.valueOf(row);
            if (label.equals(item)) {
                // Child indexes count from the first visible row; a row that is off screen gets a
                // view built by the adapter instead.
                View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                listView.performItemClick(view != null ? view : adapter.getView(i, null, listView), i, adapter.getItemId(i));
                TestApp.idle();
                return;
            }
        }
        // Reaching this point means no row had the label, which fails the test.
        throw new AssertionError(item + " not listed");
    }

    private static ListView dialogList() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    /** Taps entry position of the popup menu shown last. */
    private static void menuItem(int position) {
        // The latest popup window's content view is expected to be a ListView of menu entries.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, position, position);
        TestApp.idle();
    }

    private static void popupItem(View button, int position) {
        button.performClick();
        TestApp.idle();
        menuItem(position);
    }

    @Test
    public void listsByMonthAndYearWithBalance() throws Exception {
        // Current month and year: the four rows written this year, balance 650.00.
        assertList(4, "650.00");
        activity.findViewById(R.id.spinnerYear).performClick();
        pick(dialogList(), lastYear);
        // Last year shows only the 70 dinner, as a negative balance.
        assertList(1, "-70.00");
        activity.findViewById(R.id.spinnerYear).performClick();
        pick(dialogList(), "All");
        // All years: all five rows, 650 - 70 = 580.
        assertList(5, "580.00");
        activity.findViewById(R.id.spinnerMonth).performClick();
        // Picks a month other than the current one, so the list must come out empty.
        pick(dialogList(), month.equals("01") ? "February" : "January");
        assertList(0, "0.00");

        // The single floating button opens the page used last.
        new Functions(activity).getSharedPreferences().edit().putInt("pager_index", 1).commit();
        ActivityMain.floatingActionButton.performClick();
        assertEquals(ActivityAddRecords.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, new Functions(activity).getSharedPreferences().getInt("pager_index", 0));
    }

    @Test
    public void filtersAndSearchNarrowListAndTotal() throws Exception {
        // Menu entry 4 leaves the three outflows of this month (200 + 50 + 100), with a balance
        // shown as a positive 350.00, and makes the share button visible.
        popupItem(ActivityMain.actionButtonMenu, 4);
        assertList(3, "350.00");
        assertEquals(View.VISIBLE, ActivityMain.actionButtonShare.getVisibility());
        ActivityMain.spinnerCategories.performClick();
        // Narrowing to Food leaves only the 200 lunch, because last year's dinner is outside the
        // chosen year.
        pick(dialogList(), "Food");
        assertList(1, "200.00");
        ActivityMain.imageCancelFilter.performClick();
        assertList(4, "650.00");
        // Menu entry 5 leaves only the transfer row, balance -100.00; the cancel icon restores the
        // full month each time.
        popupItem(ActivityMain.actionButtonMenu, 5);
        assertList(1, "-100.00");
        ActivityMain.imageCancelFilter.performClick();
        assertList(4, "650.00");

        // Entering search mode empties the list until something is typed.
        ActivityMain.actionButtonSearch.performClick();
        assertList(0, "0.00");
        ActivityMain.editSearch.setText("lunch");
        // Unlike the filters, the search shows the matched expense with its sign, as -200.00.
        assertList(1, "-200.00");
        ActivityMain.imageCancelSearch.performClick();
        assertList(4, "650.00");
    }

    @Test
    public void balanceFollowsTheLastOfTwoQuickSearches() throws Exception {
        ActivityMain.actionButtonSearch.performClick();
        assertList(0, "0.00");
        ActivityMain.editSearch.setText("lunch");
        // The second text is set before the first search settles, so the balance must end at the
        // result for "pay" and not be overwritten by the one for "lunch".
        ActivityMain.editSearch.setText("pay");
        assertList(1, "1,000.00");
        ActivityMain.imageCancelSearch.performClick(); // search mode is static, so the next test starts without it
    }

    @Test
    public void comingBackLeavesOneSearchWatcher() {
        // editSearch is static and the list fragment attaches a watcher to it, so leaving entry 2
        // and coming back must leave the watcher count unchanged.
        int watchers = shadowOf(ActivityMain.editSearch).getWatchers().size();
        TestApp.openDrawer(activity, 1);
        TestApp.openDrawer(activity, 2);
        assertEquals(watchers, shadowOf(ActivityMain.editSearch).getWatchers().size());
    }

    @Test
    public void recordMenuDeletesAndEdits() throws Exception {
        assertList(4, "650.00");
        // Tapping a record opens its menu; entry 1 followed by OK deletes the 200 lunch, raising
        // the balance to 650 + 200 = 850.
        pick(list, "lunch");
        menuItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertList(3, "850.00");

        pick(list, "gas");
        // Entry 0 opens the editor; the "gas" record carries p1.jpg, so the photo area is shown.
        menuItem(0);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutPhotos).getVisibility());
        ((EditText) editor.findViewById(R.id.editAmount)).setText("75");
        editor.findViewById(R.id.spinnerCategory).performClick();
        pick(dialogList(), "Food");
        // The amount changes from 50 to 75, lowering the balance to 850 - 25 = 825, and the stored
        // row must keep its picture after its category changes.
        editor.findViewById(R.id.buttonSave).performClick();
        assertList(3, "825.00");
        Cursor cursor = database.getCursorWhere("table_movements", "*", "detail='gas'", "");
        assertTrue(cursor.moveToFirst());
        assertEquals(75.0, database.getDouble(cursor, "amount"), 0.001);
        assertEquals("Food", database.getString(cursor, "category"));
        assertEquals("p1.jpg", database.getString(cursor, "picture"));
        cursor.close();
    }

    @Test
    public void shareWritesTheListedRows() throws Exception {
        assertList(4, "650.00");
        // Menu entry 0 followed by the Excel button sends a chooser wrapping an ACTION_SEND intent
        // for a file named after the shown year and month.
        popupItem(ActivityMain.actionButtonMenu, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonExcel).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("movements_" + year + "_" + month + ".xls"));

        File file = new File(new FileManager(activity).getFolderTemporary(), "movements_" + year + "_" + month + ".xls");
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // Two header rows plus the four listed records; in the rows that follow, column 5 is the
        // detail, 2 the time, 6 the income and 7 the expense.
        assertEquals(2 + 4, sheet.getRows());
        HashSet<String> details = new HashSet<>();
        double income = 0, expense = 0;
        for (int row = 2; row < sheet.getRows(); row++) {
            details.add(sheet.getCell(5, row).getContents());
            if (sheet.getCell(5, row).getContents().equals("pay"))  // saved at 12:30 am
                assertEquals("12:30 AM", sheet.getCell(2, row).getContents());
            income += Double.parseDouble(sheet.getCell(6, row).getContents());
            expense += Double.parseDouble(sheet.getCell(7, row).getContents());
        }
        assertEquals(new HashSet<>(Arrays.asList("pay", "lunch", "gas", "to savings")), details);
        assertEquals(1000, income, 0.001);
        // The expense column sums 200 + 50 + 100 = 350, so the transfer counts as an expense.
        assertEquals(350, expense, 0.001);
    }
}
