/*
 * Robolectric tests that write movements straight into the database, open the date, category and
 * trends reports from the drawer, and check the lists the fragments expose statically, the rows
 * their adapters build and the charts they start. setUp starts the app before every test and reads
 * the current year and the account and category names from resources, so seeded dates land in this
 * year's reports under whatever locale runs. Each test seeds its data first and opens its drawer
 * entry afterwards, so the report is built from the stored rows. Report filters are changed
 * through choose, which taps a view and picks a row of the list dialog it opens. Charts go through
 * drawChart, which draws the graphics activity the report started into a 1280x720 bitmap that
 * count and top then scan.
 */
package mic.app.gastosdiarios;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;

import mic.app.gastosdiarios.activities.ActivityGraphics;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.graphics.ViewGraphics;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.models.ModelTrends;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Reports by date and by category and trends (drawer 7, 8 and 9), with their charts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class ReportsTest {

    private ActivityMain activity;
    private Database database;
    private String year, cash, food, fuel, salary;

    @Before
    public void setUp() {
        activity = TestApp.start();
        database = new Database(activity);
        // The year comes from today's date so that the dd/MM dates the tests write, such as
        // "10/01/" + year, fall inside the current year's report periods.
        year = String.valueOf(new Functions(activity).getYearInteger(new Functions(activity).getDate()));
        cash = activity.getString(R.string.cash);
        // Names are read by index from the resource arrays rather than written out, so comparisons
        // with the report lists hold in any language the resources supply.
        food = activity.getResources().getStringArray(R.array.categories_expense)[2];
        fuel = activity.getResources().getStringArray(R.array.categories_expense)[5];
        salary = activity.getResources().getStringArray(R.array.categories_income)[0];
    }

    @Test
    public void reportByDateGivesEachPeriodsIncomeAndExpense() throws Exception {
        // Seeds January with 1550 of income and 300 of expense and February with 200 of expense,
        // all in the cash account.
        write(cash, salary, "1550", "+", "05/01/" + year);
        write(cash, food, "300", "-", "10/01/" + year);
        write(cash, food, "200", "-", "03/02/" + year);
        TestApp.openDrawer(activity, 7);

        // Period row 1 groups by month, so the report has one row per month with movements: Jan
        // and Feb.
        choose(R.id.spinnerPeriod, 1); // months
        ListView list = activity.findViewById(R.id.listReport);
        assertEquals(2, list.getCount());
        assertEquals(asList("Jan", "Feb"), FragmentReportByDate.getListLabels());
        // February has no income, so its income entry is 0.0 rather than absent.
        assertEquals(asList(1550.0, 0.0), FragmentReportByDate.getListIncomes());
        assertEquals(asList(300.0, 200.0), FragmentReportByDate.getListExpenses());
        // The balance is income minus expense over both months: 1550 - (300 + 200) = 1050, shown
        // with a thousands separator and two decimals.
        assertTrue(text(R.id.textBalance).contains("1,050.00"));

        activity.findViewById(R.id.buttonChart).performClick();
        Bitmap chart = drawChart("chart_bars");
        // The chart must contain pixels of both bar colors, compared exactly in ARGB form.
        assertTrue(count(chart, p -> p == Color.rgb(0, 51, 153)) > 0 && count(chart, p -> p == Color.rgb(185, 41, 38)) > 0);
        // the tallest bar, 1550, stays under the top of the axis
        assertTrue(top(chart, Color.rgb(0, 51, 153)) >= top(chart, Color.BLUE));

        // Back to days with the date spinner on its second entry; only the 03/02 movement remains,
        // labelled by its day number "3".
        choose(R.id.spinnerPeriod, 0); // days
        choose(R.id.spinnerDate, 1); // of February
        assertEquals(1, list.getCount());
        assertEquals(asList("3"), FragmentReportByDate.getListLabels());
        assertEquals(asList(200.0), FragmentReportByDate.getListExpenses());
    }

    @Test
    public void reportByCategoryGivesEachCategorysShare() throws Exception {
        // Movements are dated today so they fall in the report's default period.
        String date = new Functions(activity).getDate();
        write(cash, food, "300", "-", date);
        write(cash, fuel, "100", "-", date);
        write(cash, salary, "1000", "+", date);
        TestApp.openDrawer(activity, 8);

        ListView list = activity.findViewById(R.id.listReport);
        // Only expense categories are listed by default, so the 1000 of salary income is absent
        // from both lists.
        assertEquals(asList(food, fuel), FragmentReportByCategory.getListCategories());
        assertEquals(asList(300.0, 100.0), FragmentReportByCategory.getListAmounts());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is fuel: 100 of the 400 expense total gives 25.0%, shown with one decimal.
        assertEquals("25.0%", ((TextView) row.findViewById(R.id.textColumn3)).getText().toString());

        activity.findViewById(R.id.buttonChart).performClick();
        // The ring covers about 150000 pixels of the white background, the texts far fewer.
        assertTrue(count(drawChart("chart_ring"), p -> p != Color.WHITE) > 100000);

        // Picking fuel in the category dialog narrows the list to that category; the single match
        // carries the "Gas station" detail that write gives every fuel movement.
        activity.findViewById(R.id.spinnerCategory).performClick();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        categories.performItemClick(null, indexOf(categories, fuel), 0);
        assertEquals(fuel, text(R.id.spinnerCategory));
        assertEquals(1, list.getCount());
        assertEquals("Gas station", ((ModelReportSimple) list.getItemAtPosition(0)).getConcept());
    }

    @Test
    public void reportsFollowTheAccountsAndTypeChosen() {
        String date = new Functions(activity).getDate();
        String savings = activity.getString(R.string.account_name_02);
        write(cash, food, "300", "-", date);
        write(savings, food, "50", "-", date);
        write(savings, salary, "700", "+", date);
        TestApp.openDrawer(activity, 8);
        // The report starts on the cash account only, so the 50 spent from savings is not counted.
        assertEquals(asList(300.0), FragmentReportByCategory.getListAmounts());

        // Position -1 picks the last row of the accounts dialog, here the all-accounts entry, so
        // food totals 300 + 50 = 350.
        choose(R.id.textSelectedAccount, -1); // all accounts
        assertEquals(asList(350.0), FragmentReportByCategory.getListAmounts());
        assertEquals(activity.getString(R.string.account_all), text(R.id.textSelectedAccount));

        // Type row 0 switches to income, leaving only the 700 of salary written to savings.
        choose(R.id.spinnerType, 0); // income
        assertEquals(asList(salary), FragmentReportByCategory.getListCategories());
        assertEquals(asList(700.0), FragmentReportByCategory.getListAmounts());
    }

    @Test
    public void trendsGiveTheChosenCategoriesPerMonth() throws Exception {
        // January gets 300 of food and 1000 of salary; February gets only 200 of food.
        write(cash, food, "300", "-", "10/01/" + year);
        write(cash, food, "200", "-", "10/02/" + year);
        write(cash, salary, "1000", "+", "05/01/" + year);
        TestApp.openDrawer(activity, 9);

        activity.findViewById(R.id.spinnerTrendCategories).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView categories = dialog.findViewById(R.id.listView);
        // Each tap toggles the row found by its text; the choice takes effect only once OK is
        // tapped.
        categories.performItemClick(null, indexOf(categories, food), 0);
        categories.performItemClick(null, indexOf(categories, salary), 0);
        dialog.findViewById(R.id.buttonOk).performClick();

        assertEquals(asList(food, salary), FragmentTrends.getListChosenCategories());
        // Each month: food, salary and the balance.
        assertEquals(asList(300f, 1000f, 700f), amounts("Jan"));
        // February has no salary, so its balance is 0 - 200 = -200, against 1000 - 300 = 700 for
        // January.
        assertEquals(asList(200f, 0f, -200f), amounts("Feb"));

        activity.findViewById(R.id.buttonChart).performClick();
        Bitmap chart = drawChart("chart_lines");
        // The line colors are read from resources and compared as exact ARGB values.
        int blue = activity.getColor(R.color.blue_500), red = activity.getColor(R.color.red_500);
        assertTrue(count(chart, p -> p == blue) > 0 && count(chart, p -> p == red) > 0);
    }

    private void write(String account, String category, String amount, String sign, String date) {
        // Every movement gets the time 12:00 and an index from getUniqueDateIdx for that date and
        // time; fuel movements get the detail "Gas station", which the category test finds after
        // filtering, and all others an empty detail.
        database.writeMovement(0, account, category, amount, sign, category.equals(fuel) ? "Gas station" : "",
                date, "12:00", database.getUniqueDateIdx(date, "12:00"), "", "", true, false);
    }

    private static List<Float> amounts(String label) {
        // Looks up the month label in the trends map and keeps only the amounts, in list order; a
        // label with no entry makes get return null and the stream call throw.
        return FragmentTrends.getListDataTrends().get(label).stream().map(ModelTrends::getAmount).collect(Collectors.toList());
    }

    /**
     * Taps the view, then item position (from the end when negative) of the list dialog it opens.
     */
    private void choose(int viewId, int position) {
        activity.findViewById(viewId).performClick();
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // A negative position counts from the end: with 4 rows, -1 becomes 3.
        int item = position < 0 ? listView.getCount() + position : position;
        // The row index is passed as both position and id.
        listView.performItemClick(null, item, item);
        // Running the main looper lets the work the selection posts finish before the caller
        // asserts.
        TestApp.idle();
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private int indexOf(ListView listView, String text) {
        for (int n = 0; n < listView.getCount(); n++) {
            View row = listView.getAdapter().getView(n, null, listView);
            // Rows are built fresh from the adapter and matched on the text of their textItem
            // view; -1 is returned when no row matches.
            if (text.equals(((TextView) row.findViewById(R.id.textItem)).getText().toString())) return n;
        }
        return -1;
    }

    /**
     * Opens the chart the report has just started and draws it into a picture, kept as
     * target/name.png.
     */
    private Bitmap drawChart(String name) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the chart button must have been
        // clicked just before and each call sees the next start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGraphics.class.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands the graphics activity whatever extras the report put
        // on it.
        Activity graphics = Robolectric.buildActivity(ActivityGraphics.class, intent).setup().get();
        View chart = ((ViewGroup) graphics.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(chart instanceof ViewGraphics);
        // The chart view is measured and laid out at exactly 1280x720, so the bitmap and the pixel
        // checks do not depend on the test's screen qualifiers.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // The PNG is written under target relative to the working directory; FileOutputStream
        // throws if that directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    private static int count(Bitmap bitmap, IntPredicate test) {
        // getPixels fills the array row by row, one ARGB int per pixel.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (int) Arrays.stream(pixels).filter(test).count();
    }

    /** The first row of the picture that holds the color. */
    private static int top(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are stored row by row, so the index divided by the width is the row: with
            // width 1280, index 2565 is row 2. -1 means the color is not in the picture.
            if (pixels[i] == color) return i / bitmap.getWidth();
        }
        return -1;
    }
}
