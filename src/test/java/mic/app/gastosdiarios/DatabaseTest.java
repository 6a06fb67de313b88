/*
 * Checks the data layer right after the app's first start: the seeded row counts, the columns
 * derived when a movement is written, the initial-balance sum and the free date index. setUp
 * starts the app before each test, so every test begins with a freshly seeded database and a
 * Database bound to that activity. query() returns the first column of the first row as text,
 * which is why counts are compared as strings.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

/**
 * The data layer as the app uses it: seeded by ActivityMain's first start, then written and read by
 * the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private ActivityMain activity;
    private Database database;

    @Before
    public void setUp() {
        activity = TestApp.start();
        database = new Database(activity);
    }

    private String query(String sql) {
        // The try-with-resources closes the cursor; a query that returns no rows would fail on
        // getString after moveToFirst.
        try (Cursor cursor = database.getCursor(sql)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void firstStartSeedsEveryTable() {
        assertEquals("19", query("SELECT COUNT(*) FROM table_categories"));
        assertEquals("3", query("SELECT COUNT(*) FROM table_accounts"));
        assertEquals(activity.getString(R.string.cash), query("SELECT account FROM table_accounts WHERE selected=1"));
        assertEquals("3", query("SELECT COUNT(*) FROM table_budgets"));
        assertEquals("9", query("SELECT COUNT(*) FROM table_cardviews"));
        // The subquery orders the shown card ids, so group_concat joins them in that order.
        assertEquals("2,3,4,7", query("SELECT group_concat(id_card) FROM (SELECT id_card FROM table_cardviews"
                + " WHERE show='1' ORDER BY id_card)"));
        assertEquals("73", query("SELECT COUNT(*) FROM table_currencies"));
        assertEquals("USD", database.getISOCode());
        // All three seeded accounts take the default USD code.
        assertEquals("3", query("SELECT COUNT(*) FROM table_accounts WHERE iso_code='USD'"));
    }

    @Test
    public void movementTakesItsPeriodsFromTheDateAndItsCurrencyFromTheAccount() {
        String cash = activity.getString(R.string.cash);
        // The date is day/month/year, and the next argument is its index written year to second.
        database.writeMovement(0, cash, "Food", "12.5", "-", "", "17/03/2026", "08:30 am",
                "20260317083000", "", "", true, false);
        // 17 March 2026 is a Tuesday in the third week of a month that starts on a Sunday.
        assertEquals("17|3|2|3|2026|USD", query("SELECT day||'|'||week||'|'||fortnight||'|'||month||'|'||year"
                + "||'|'||iso_code FROM table_movements"));
    }

    @Test
    public void initialBalanceCountsNonRealAccountsAgainstTheTotal() {
        database.delete("table_accounts", "");
        // Wallet has 50 with "+" and Card has 100 with "-", and they also differ in the first
        // boolean. The expected total is 50 − 100 = −50.
        database.writeAccount(0, "Wallet", "", 50, "+", "USD", 1, "cash", 0, 0, 50, 0, 0, true, true, true);
        database.writeAccount(0, "Card", "", 100, "-", "USD", 1, "credicard_blue", 0, 0, 100, 0, 0, false, true, true);
        assertEquals(-50, database.getInitialBalance(), 0.001);
    }

    @Test
    public void uniqueDateIndexSkipsEveryStoredOne() {
        String cash = activity.getString(R.string.cash);
        for (int second = 0; second < 60; second++) {
            if (second != 42) {
                // Stores an index for every second of 08:30 except second 42.
                database.writeMovement(0, cash, "Food", "1", "-", "", "17/03/2026", "08:30 am",
                        String.format("2026031708%02d%02d", 30, second), "", "", true, false);
            }
        }
        String index = database.getUniqueDateIdx("17/03/2026", "08:30 am");
        // The only free second is 42, so the method must skip every stored index, not just the
        // first one it meets.
        assertEquals("20260317083042", index);
    }
}
