/*
 * Checks the monthly agenda against movements written directly to the database before each test.
 * There is income of 1000 on the 15th of last month. This month there is income of 500 on the 3rd,
 * expenses of 120 and 30 on the 10th, and income of 200 on the 20th. The month therefore opens
 * with a carried balance of 1,000.00, and each day cell shows that day's income and expense and
 * the balance up to that day. Cells are found by scanning the grid ids r1c1 to r6c7 and reading
 * their text views, so the tests depend on that id scheme.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * Drawer entry 3: a month of day cells with income, expense and running balance, its list and
 * export, and the records of a day.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    /**
     * Set in setUp to a newly started main activity for each test.
     */
    private ActivityMain activity;
    /**
     * Fixed when the test object is built; the month checked, the list length and today's cell are
     * all derived from it.
     */
    private final Calendar today = Calendar.getInstance();
    /**
     * Indexed by Calendar.MONTH, which is zero-based (0 is January), to build the expected header
     * text.
     */
    private final String[] months = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    @Before
    public void setUp() {
        activity = TestApp.start();
        // One month back, so the income of 1000 on the 15th falls before the month shown and
        // enters only its opening balance.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        write(before, 15, "1000", "+", "Salary");
        write(today, 3, "500", "+", "Salary");
        write(today, 10, "120", "-", "Food");
        write(today, 10, "30", "-", "Fuel");
        write(today, 20, "200", "+", "Salary");
        // The agenda is opened only after the writes, so the movements are in the database when it
        // is shown.
        TestApp.openDrawer(activity, 3);
    }

    @After
    public void tearDown() {
        // Clears the purchase set in dayDetailNeedsTheLicence so the licence does not carry into
        // other tests.
        BillingClient.clearPurchasesForTest();
    }

    private void write(Calendar month, int day, String amount, String sign, String category) {
        Database database = new Database(activity);
        // Builds day/month/year with two-digit day and month; Calendar.MONTH is zero-based, so 1
        // is added. For example, the 3rd of March becomes "03/03/" followed by the year.
        String date = String.format("%02d/%02d/%d", day, month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));
        // Each movement is written to account Cash at 09:00 am. The two writes on the 10th share a
        // date and time, and each gets the index that getUniqueDateIdx returns for that pair.
        database.writeMovement(0, "Cash", category, amount, sign, "", date, "09:00 am",
                database.getUniqueDateIdx(date, "09:00 am"), "", "", true, false);
    }

    /** A view of the agenda (the activity's toolbar has ids of the same names). */
    private <T extends View> T find(int id) {
        // Searching from the fragment's own view keeps the lookup away from the toolbar views that
        // share these ids.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer).requireView().findViewById(id);
    }

    /** The grid cell showing this day. */
    private View cell(int day) {
        // The grid is six rows by seven columns; ids are looked up at run time from names such as
        // "r2c3", because they are built as strings.
        for (int row = 1; row <= 6; row++) {
            for (int column = 1; column <= 7; column++) {
                int id = activity.getResources().getIdentifier("r" + row + "c" + column, "id", activity.getPackageName());
                // Each grid slot is a container whose first child is the day cell.
                View cell = ((ViewGroup) find(id)).getChildAt(0);
                // text1 holds the day number, and the first cell whose text equals it is returned.
                if (text(cell, R.id.text1).equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * text2, text3 and text4 hold income, expense and balance; an empty string means nothing is
     * shown for that figure.
     */
    private void assertDay(int day, String income, String expense, String balance) {
        View cell = cell(day);
        assertEquals(income, text(cell, R.id.text2));
        assertEquals(expense, text(cell, R.id.text3));
        assertEquals(balance, text(cell, R.id.text4));
    }

    @Test
    public void gridShowsDaysWithRunningBalance() {
        // Worked balance: 1,000 carried in plus 500 on the 3rd gives 1,500.00. The 4th has no
        // movement and keeps 1,500.00. The 10th spends 120 + 30 = 150, leaving 1,350.00, and the
        // 20th adds 200 for 1,550.00.
        assertDay(3, "500.00", "", "1,500.00");
        assertDay(4, "", "", "1,500.00");
        assertDay(10, "", "150.00", "1,350.00");
        assertDay(20, "200.00", "", "1,550.00");
        int sunday = ContextCompat.getColor(activity, R.color.theme_sunday);
        Calendar day = (Calendar) today.clone();
        // Every day of the month is checked: the number is in the theme_sunday colour exactly on
        // Sundays, and only today's cell has a GradientDrawable background.
        for (int d = 1; d <= today.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            boolean isSunday = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            assertEquals("day " + d, isSunday, ((TextView) cell(d).findViewById(R.id.text1)).getCurrentTextColor() == sunday);
            boolean isToday = d == today.get(Calendar.DAY_OF_MONTH);
            assertEquals("day " + d, isToday, cell(d).getBackground() instanceof GradientDrawable);
        }

        TextView textMonth = find(R.id.textMonth);
        // One month ahead there are no movements, so the 3rd shows only the balance carried over,
        // 1,550.00.
        find(R.id.buttonRight).performClick();
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.MONTH, 1);
        // The header is the month's English name, a comma and a space, then the year.
        assertEquals(months[next.get(Calendar.MONTH)] + ", " + next.get(Calendar.YEAR), textMonth.getText().toString());
        assertDay(3, "", "", "1,550.00");
        // Two steps back from next month reach last month, where the 15th shows 1,000.00 of income
        // and the same balance.
        find(R.id.buttonLeft).performClick();
        find(R.id.buttonLeft).performClick();
        assertDay(15, "1,000.00", "", "1,000.00");
    }

    @Test
    public void incomeAndExpenseTogglesAndCategory() {
        // Tapping the income icon hides income: the 3rd's income figure becomes invisible while
        // the 10th's expense stays visible.
        find(R.id.imageIncome).performClick();
        assertEquals(View.INVISIBLE, cell(3).findViewById(R.id.text2).getVisibility());
        assertEquals(View.VISIBLE, cell(10).findViewById(R.id.text3).getVisibility());

        // Expense only, category Food; turning income back on shows every category again.
        find(R.id.spinnerCategories).performClick();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The items are ModelCategories. Each one named Food is clicked by its position, with a
        // null view.
        for (int i = 0; i < categories.getCount(); i++) {
            if (((ModelCategories) categories.getItemAtPosition(i)).getCategory().equals("Food")) {
                categories.performItemClick(null, i, i);
            }
        }
        // With only Food selected, the 10th shows 120.00 of its 150.00 in expenses.
        assertEquals("120.00", text(cell(10), R.id.text3));
        find(R.id.imageIncome).performClick();
        // Turning income back on resets the filter to All, so the full 150.00 returns.
        assertEquals("150.00", text(cell(10), R.id.text3));
        assertEquals("All", ((TextView) find(R.id.spinnerCategories)).getText().toString());

        // Both off: neither figure shows.
        find(R.id.imageIncome).performClick();
        find(R.id.imageExpense).performClick();
        assertEquals(View.INVISIBLE, cell(3).findViewById(R.id.text2).getVisibility());
        assertEquals(View.INVISIBLE, cell(10).findViewById(R.id.text3).getVisibility());
    }

    @Test
    public void listShowsTheDaysAndExportsThem() throws Exception {
        // List mode shows one row for each day of the current month.
        find(R.id.imageList).performClick();
        assertEquals(View.VISIBLE, find(R.id.layoutList).getVisibility());
        ListView list = find(R.id.listBalances);
        int days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(days, list.getAdapter().getCount());
        // Position 9 is day 10, because the rows start at day 1.
        View day10 = list.getAdapter().getView(9, null, list);
        assertEquals("10", text(day10, R.id.text1));
        assertEquals("150.00", text(day10, R.id.text3));
        assertEquals("1,350.00", text(day10, R.id.text4));

        // The export is expected to write the workbook to the temporary folder and start an
        // activity; the file is then read back with jxl.
        find(R.id.imageShare).performClick();
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonExcel).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // Expected name: agenda_, the year, an underscore, then the one-based month padded to two
        // digits, then .xls.
        String name = String.format("agenda_%d_%02d.xls", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        Sheet sheet = Workbook.getWorkbook(new File(new FileManager(activity).getFolderTemporary(), name)).getSheet(0);
        // Two rows come before the days, so the sheet has 2 + days rows, and day d sits at
        // zero-based row d + 1: day 10 is row 11.
        assertEquals(2 + days, sheet.getRows());
        assertEquals("10", sheet.getCell(0, 11).getContents());
        // Column 2 holds the expense and column 3 the balance, the same 150 and 1,350 as in the
        // grid.
        assertEquals(150, Double.parseDouble(sheet.getCell(2, 11).getContents()), 0.001);
        assertEquals(1350, Double.parseDouble(sheet.getCell(3, 11).getContents()), 0.001);
    }

    @Test
    public void dayDetailNeedsTheLicence() {
        // Without the licence, tapping a day opens a dialog with textBenefits in place of the
        // day's records.
        cell(10).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textBenefits));

        // Marks the licence SKU as bought on the test billing client, then runs PurchaseManager
        // and idles before the next tap.
        BillingClient.setPurchasedForTest(PurchaseManager.SKU_LICENSE_PRO);
        new PurchaseManager(activity).execute();
        TestApp.idle();
        cell(10).performClick();
        ListView detail = ShadowDialog.getLatestDialog().findViewById(R.id.listDetail);
        // The 10th has two records, the 120 and 30 expenses; textTotal, found through the dialog's
        // decor view, shows that day's balance of 1,350.00.
        assertEquals(2, detail.getAdapter().getCount());
        assertEquals("1,350.00", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textTotal));
    }
}
