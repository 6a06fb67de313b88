/*
 * Robolectric tests that change one setting at a time on the settings screen and check the effect
 * on the main activity, the database, shared preferences or the alarm manager. Most tests start
 * the app through openSettings, tap a setting by its title string, then pick a row of the list
 * dialog it opens with choose. Settings that must persist are checked again after a second
 * TestApp.start, which builds a new activity that reads the stored values. The ServerRule points
 * the app's server address at a local server for each test.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelSettings;
import mic.app.gastosdiarios.utils.AlarmNotification;

/**
 * The settings screen (drawer entry 13): each setting changed there is followed by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    private ActivityMain activity;

    /**
     * Each call starts a new main activity and opens drawer entry 13; the field keeps that
     * activity for the other helpers.
     */
    private void openSettings() {
        activity = TestApp.start();
        TestApp.openDrawer(activity, 13);
    }

    private void tapSetting(int title) {
        TestApp.tapSetting(activity, title);
    }

    /** Picks row n of the list dialog just opened. */
    private static void choose(int n) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The row index serves as both position and id, and the looper is run so the choice is
        // applied before the caller asserts.
        list.performItemClick(null, n, n);
        TestApp.idle();
    }

    private static int colorOf(View view) {
        // Throws ClassCastException when the background is not a plain color drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void themeRepaintsToolbarAndDrawerAndStaysAfterRestart() {
        openSettings();
        tapSetting(R.string.setting_theme);
        // Row 4 is the dark theme; its primary color must reach the static toolbar, and its drawer
        // color the drawer layout.
        choose(4);  // Dark
        int primary = activity.getColor(R.color.theme_dark_primary);
        assertEquals(primary, colorOf(ActivityMain.toolbar));
        assertEquals(activity.getColor(R.color.theme_dark_drawer_background), colorOf(activity.findViewById(R.id.layoutDrawer)));

        // The new activity has to read the saved theme, so its toolbar must show the same primary
        // color.
        ActivityMain restarted = TestApp.start();
        assertEquals(primary, colorOf(restarted.findViewById(R.id.toolbar)));
    }

    @Test
    public void chosenLanguageIsAppliedAndKeptAtRestart() {
        openSettings();
        tapSetting(R.string.setting_language);
        choose(2);  // Espanol
        // The locale is read from the activity's resource configuration, where the change has to
        // land for strings to switch.
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        ActivityMain restarted = TestApp.start();
        assertEquals("es", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void floatingButtonMenuOpensTheAddPages() {
        activity = TestApp.start();
        TestApp.openDrawer(activity, 2);    // the movement list binds the single button to one action
        TestApp.openDrawer(activity, 13);
        tapSetting(R.string.setting_floating_button);
        choose(1);  // menu
        // Opening the movement list again makes it bind the button under the new setting.
        TestApp.openDrawer(activity, 2);

        ActivityMain.floatingActionButton.performClick();
        TestApp.idle();
        assertTrue(ActivityMain.actionMenu.isOpen());
        int[] pages = {0, 1, 2};    // income, expense, transfer
        View[] buttons = {ActivityMain.buttonAddIncome, ActivityMain.buttonAddExpense, ActivityMain.buttonTransfer};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            // getNextStartedActivity removes the intent, so every pass sees only the start made by
            // its own tap.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityAddRecords.class.getName(), started.getComponent().getClassName());
            // The page to open is stored as pager_index in store_values; the default -1 would show
            // it was never written.
            assertEquals(pages[i], activity.getSharedPreferences("store_values", 0).getInt("pager_index", -1));
        }
    }

    @Test
    public void chosenCurrencyBecomesTheDefault() {
        openSettings();
        tapSetting(R.string.setting_currency);
        // The currency row is found by ISO code rather than position, and the test fails if the
        // list has no EUR.
        ListAdapter currencies = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < currencies.getCount(); i++) {
            if (((ModelCurrency) currencies.getItem(i)).getIsoCode().equals("EUR")) {
                choose(i);
                // The choice is checked in the database, not only on screen.
                assertEquals("EUR", new Database(activity).getISOCode());
                return;
            }
        }
        fail("no EUR in the list");
    }

    @Test
    public void turningTheReminderOffCancelsTheAlarm() throws Exception {
        activity = ReminderTest.startAndWait();
        TestApp.openDrawer(activity, 13);
        // startAndWait leaves exactly one scheduled alarm; tapping the notifications setting turns
        // the reminder off, which must cancel it.
        assertEquals(1, ReminderTest.alarms().getScheduledAlarms().size());
        tapSetting(R.string.setting_notifications);
        assertTrue(ReminderTest.alarms().getScheduledAlarms().isEmpty());
        assertFalse(new AlarmNotification(activity, false).isSetAlarm());
    }

    @Test
    public void resetEmptiesMovementsAndReseedsDefaults() {
        openSettings();
        Database database = new Database(activity);
        database.writeMovement(0, activity.getString(R.string.cash), "Food", "12.5", "-", "", "05/03/2024",
                "01:00 pm", "20240305130000", "", "", true, false);
        // Emptying categories first makes the reset's reseeding visible.
        database.resetTable(Database.TABLE_CATEGORIES);

        tapSetting(R.string.setting_reset);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOk).performClick();
        TestApp.idle();
        assertTrue(database.isTableEmpty(Database.TABLE_MOVEMENTS));
        assertFalse(database.isTableEmpty(Database.TABLE_CATEGORIES));
        // After the reset the accounts table holds three accounts again.
        assertEquals(3, database.getListAccounts().size());
    }
}
