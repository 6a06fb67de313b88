/*
 * Checks ActivityMain as a whole. It covers the drawer contents and the screen each entry opens,
 * and the prompt to choose a default currency when none is selected. It also covers the
 * double-back exit and the location saved on start. Each test starts the app through TestApp.
 * ServerRule is built with Monterrey, MX, and startSavesTheLocationTheServiceGives expects exactly
 * those values in the preferences.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityStore;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    private static TextView title(ActivityMain activity) {
        // The title is read from the textTitle view, which Theme also colours inside the toolbar.
        return activity.findViewById(R.id.textTitle);
    }

    @Test
    public void firstStartShowsHomeAndTheDrawerEntriesOpenTheirScreens() {
        ActivityMain activity = TestApp.start();
        // A first start leaves USD as the default currency.
        assertEquals("USD", new Database(activity).getISOCode());
        assertEquals(activity.getString(R.string.title_home), title(activity).getText().toString());
        ListView drawer = activity.findViewById(R.id.listSliderMenu);
        int items = 0;
        int lines = 0;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            ModelDrawer row = (ModelDrawer) drawer.getAdapter().getItem(i);
            items += row.isItem() ? 1 : 0;
            lines += row.isLine() ? 1 : 0;
        }
        // 11 items and 3 lines add up to 14, the length of SCREENS.
        assertEquals(11, items);
        assertEquals(3, lines);

        // Opening position 6 leaves the title on home.
        TestApp.openDrawer(activity, 6);
        assertEquals(activity.getString(R.string.title_home), title(activity).getText().toString());
        // Positions 0, 6, 10 and 11 are left out, and SCREENS holds null at 0, 6 and 10; home (1)
        // is visited last.
        for (int position : new int[]{2, 3, 4, 5, 7, 8, 9, 12, 13, 1}) {
            TestApp.openDrawer(activity, position);
            ModelDrawer row = (ModelDrawer) drawer.getAdapter().getItem(position);
            assertEquals(activity.getString(row.getItem()), title(activity).getText().toString());
            // frameContainer holds the current fragment, and its class must match SCREENS at the
            // same position.
            assertEquals(SCREENS[position], activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getClass());
        }
        // Position 11 starts ActivityStore instead of swapping the fragment.
        TestApp.openDrawer(activity, 11);
        assertEquals(ActivityStore.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Indexed by drawer position; null marks positions with no fragment to check.
     */
    private static final Class<?>[] SCREENS = {null, FragmentHome.class, FragmentMovementList.class, FragmentAgenda.class,
            FragmentAccounts.class, FragmentBudgets.class, null, FragmentReportByDate.class, FragmentReportByCategory.class,
            FragmentTrends.class, null, null, FragmentFrequentRecords.class, FragmentSettings.class};

    @Test
    public void withoutDefaultCurrencyTheChosenOneIsSetOnAccountsWithout() throws Exception {
        ActivityMain first = TestApp.start();
        Database database = new Database(first);
        // Raw SQL clears every selected currency and the Cash account's ISO code, so the next
        // start finds no default currency.
        database.getWritableDatabase().execSQL("UPDATE table_currencies SET selected=0");
        database.getWritableDatabase().execSQL("UPDATE table_accounts SET iso_code='' WHERE account='"
                + first.getString(R.string.cash) + "'");

        // The second start runs the currency check, and the dialog appears only after background
        // work, hence the wait for a dialog that holds spinnerCurrency.
        ActivityMain activity = TestApp.start();
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinnerCurrency) != null));
        Dialog verify = ShadowDialog.getLatestDialog();
        // OK with no currency chosen keeps the dialog open and shows currency_message on top.
        verify.findViewById(R.id.buttonOk).performClick();
        assertTrue(verify.isShowing());
        assertEquals(activity.getString(R.string.currency_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine1)).getText().toString());

        verify.findViewById(R.id.spinnerCurrency).performClick();
        ListView currencies = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        int eur = 0;
        // The index of EUR in getListRowCurrencies("") is used as its position in the dialog list,
        // so both must share one order.
        while (!database.getListRowCurrencies("").get(eur).getIsoCode().equals("EUR")) {
            eur++;
        }
        currencies.performItemClick(null, eur, eur);
        verify.findViewById(R.id.buttonOk).performClick();
        assertFalse(verify.isShowing());
        assertEquals("EUR", database.getISOCode());
        // Only Cash, whose code was cleared, takes EUR; account_name_02 keeps USD.
        assertEquals("EUR", database.getISOCodeFromAccount(activity.getString(R.string.cash)));
        assertEquals("USD", database.getISOCodeFromAccount(activity.getString(R.string.account_name_02)));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        ActivityMain activity = TestApp.start();
        // The first back only shows message_toast_10 and leaves the activity running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.message_toast_10), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsOnlyWarnsAgain() {
        ActivityMain activity = TestApp.start();
        activity.onBackPressed();
        // 2100 ms passes the two-second window, so the second back warns again instead of exiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startSavesTheLocationTheServiceGives() throws Exception {
        ActivityMain activity = TestApp.start();
        SharedPreferences preferences = new Functions(activity).getSharedPreferences();
        // The location is saved later, so the wait is on user_country_code becoming non-empty
        // before the city is checked.
        assertTrue(ServerRule.idleUntil(() -> !preferences.getString("user_country_code", "").isEmpty()));
        assertEquals("Monterrey", preferences.getString("user_city", ""));
        assertEquals("MX", preferences.getString("user_country_code", ""));
    }
}
