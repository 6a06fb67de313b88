/*
 * Robolectric tests that drive the main activity's home screen through its card list, with a
 * ServerRule in force for each test. addRecords writes three of today's movements into the
 * database. cards turns each attached card into one pipe-joined string by walking it with the
 * recursive texts, and the assertions match on those strings. The config test hides a card and
 * reorders the cards through the configuration dialog, then starts the activity again and expects
 * the same set and order to be read back.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterCardsConfig;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * The home screen (drawer entry 1): its cards, their clicks and their configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    /** Today's income of 1000 and expenses of 250 (Food) and 50 (Fuel) in the selected Cash account. */
    static void addRecords(ActivityMain activity) {
        // Writes straight through the database layer, so the records exist before the home screen
        // is opened and are counted on its first draw.
        Database database = new Database(activity);
        String today = new Functions(activity).getDate();
        // Expenses total 250 + 50 = 300, so the balance card should show 1000 - 300 = 700 and the
        // category card should show shares of 250/300 = 83.3% and 50/300 = 16.7%.
        String[][] records = {{"Salary", "1000", "+", "09:00 am"}, {"Food", "250", "-", "10:00 am"}, {"Fuel", "50", "-", "11:00 am"}};
        for (String[] r : records) {
            // Each row goes to account index 0 named "Cash" with an empty detail, and takes a key
            // the database computes from the same date and time.
            database.writeMovement(0, "Cash", r[0], r[1], r[2], "", today, r[3],
                    database.getUniqueDateIdx(today, r[3]), "", "", true, false);
        }
    }

    /** The texts of each card shown on the home, one string per card. */
    static List<String> cards(ActivityMain activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerCards);
        List<String> cards = new ArrayList<>();
        // getChildCount counts only attached item views; the tall screen set in @Config lets every
        // card be laid out, so none is missed.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            cards.add(texts(recyclerView.getChildAt(i)));
        }
        return cards;
    }

    /**
     * Depth-first walk of a view tree: a TextView contributes its text plus "|", a ViewGroup
     * contributes its children's results in order, and any other view gives "". A card holding a
     * visible "Remaining balance" title and an empty label yields "Remaining balance|".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Hidden or empty texts are dropped so that placeholder views do not break the
            // contiguous sequences the tests match.
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + "|" : "";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }

    @Test
    public void homeShowsTheDefaultCardsWithFiguresOfTheRecords() {
        ActivityMain activity = TestApp.start();
        addRecords(activity);
        TestApp.openDrawer(activity, 1);

        List<String> cards = cards(activity);
        // A first run shows four cards.
        assertEquals(4, cards.size());
        assertTrue(cards.get(0), cards.get(0).startsWith("Add expense|"));
        assertTrue(cards.get(1), cards.get(1).startsWith("Remaining balance|"));
        assertTrue(cards.get(1), cards.get(1).contains("Initial balance|0.00|Income|1,000.00|Expense|-300.00|Remaining|700.00|"));
        assertTrue(cards.get(2), cards.get(2).contains("Food|83.3%|-250.00|Fuel|16.7%|-50.00|"));
        assertTrue(cards.get(3), cards.get(3).startsWith("Last ten records|"));
        assertTrue(cards.get(3), cards.get(3).contains("Fuel|"));
        // Fuel was written at 11:00 am and Food at 10:00 am, so Fuel appearing first means the
        // newest record is listed first.
        assertTrue(cards.get(3), cards.get(3).indexOf("Fuel|") < cards.get(3).indexOf("Food|"));
        // The salary is shown as an amount with a thousands separator, bounded by pipes on both
        // sides.
        assertTrue(cards.get(3), cards.get(3).contains("|1,000.00|"));
    }

    @Test
    public void cardClicksOpenTheirScreens() {
        ActivityMain activity = TestApp.start();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerCards);

        // The add button on the first card starts ActivityAddRecords and leaves pager_index at 1
        // in the shared preferences.
        recyclerView.getChildAt(0).findViewById(R.id.buttonAdd).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAddRecords.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, new Functions(activity).getSharedPreferences().getInt("pager_index", -1));

        // Clicking the fourth card swaps the fragment; idle runs the pending transaction before
        // the container is checked.
        recyclerView.getChildAt(3).performClick();
        TestApp.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
    }

    @Test
    public void remainingBalanceCardOpensTheAgendaOnlyWithTheLicence() {
        ActivityMain activity = TestApp.start();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerCards);
        // Without a purchase, the click shows the dialog holding textBenefits and the home
        // fragment stays in place.
        recyclerView.getChildAt(1).performClick();
        TestApp.idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textBenefits));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);

        // The test purchase is set and PurchaseManager is run before the second click; the finally
        // block clears the purchase so later tests start unlicensed even if an assertion fails.
        BillingClient.setPurchasedForTest(PurchaseManager.SKU_LICENSE_PRO);
        try {
            new PurchaseManager(activity).execute();
            TestApp.idle();
            recyclerView.getChildAt(1).performClick();
            TestApp.idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentAgenda);
        } finally {
            BillingClient.clearPurchasesForTest();
        }
    }

    @Test
    public void configHidesACardAndItsOrderSurvivesARestart() {
        ActivityMain activity = TestApp.start();
        // The config button is a static field of ActivityMain, so it points at the views of the
        // activity started last.
        ActivityMain.actionButtonConfig.performClick();
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // The dialog lists nine cards while only four are shown, so its entries include the hidden
        // ones.
        assertEquals(9, list.getAdapter().getItemCount());

        // Summary by category is the 7th card in the first-run order.
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.checkShow).performClick();
        TestApp.idle();
        // Unchecking one shown card reduces the home from four cards to three right away.
        assertEquals(3, cards(activity).size());
        assertFalse(cards(activity).toString().contains("Summary by category"));

        // Last ten records (the 8th) dragged to the top.
        ((AdapterCardsConfig) list.getAdapter()).onItemMove(7, 0);
        dialog.dismiss();

        // A fresh start must read the saved state back: three cards again, with the moved card
        // first and "Add expense" pushed to second.
        ActivityMain restarted = TestApp.start();
        List<String> cards = cards(restarted);
        assertEquals(3, cards.size());
        assertTrue(cards.get(0), cards.get(0).startsWith("Last ten records|"));
        assertTrue(cards.get(1), cards.get(1).startsWith("Add expense|"));
    }
}
