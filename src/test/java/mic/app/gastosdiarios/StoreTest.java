/*
 * Robolectric tests of the icon store and the licence screen: they open each screen from the main
 * activity, inspect the row views the pack adapter builds, and tap buy and check buttons to see
 * the dialogs that follow. Purchases come from a billing client that tests can mark as bought with
 * setPurchasedForTest, and clearPurchases resets it after each test. Licence checks go to the
 * local server that ServerRule starts, whose licence handler answers refused keys with its MESSAGE
 * text. startNext turns the intent a screen just fired into a running activity so a test can go on
 * in it.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityStore;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.PurchaseManager;
import stubs.server.LicenseHandler;

/**
 * The icon store and the PRO licence screen, over the billing stand-in (unpaid) and the licence
 * service stand-in (refuses every key).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    @After
    public void clearPurchases() {
        // Purchases are set through static methods, so they would carry into the next test unless
        // cleared here.
        BillingClient.clearPurchasesForTest();
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // The intent is removed from the recorded starts, so a second call sees the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    private static View row(ActivityStore store, int position) {
        ListView list = store.findViewById(R.id.listPacks);
        // Builds a fresh view for the row from the adapter, so each call reflects the adapter's
        // current state.
        return list.getAdapter().getView(position, null, list);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog has opened yet, so idleUntil can poll this before the first
        // dialog appears.
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void storeListsThePacksWithOnlyTheFreeOneOwnedAndABuyLeavesThemLocked() {
        ActivityMain main = TestApp.start();
        TestApp.openDrawer(main, 11);
        ActivityStore store = startNext(main, ActivityStore.class);
        ListView list = store.findViewById(R.id.listPacks);
        // Row 0 is the free pack, ahead of one row for each entry of IconFactory.PACKS.
        assertEquals(1 + IconFactory.PACKS.length, list.getCount());
        assertEquals(View.VISIBLE, row(store, 0).findViewById(R.id.textOwned).getVisibility());
        assertEquals(View.GONE, row(store, 0).findViewById(R.id.buttonBuy).getVisibility());
        for (int i = 1; i < list.getCount(); i++) {
            assertEquals(View.GONE, row(store, i).findViewById(R.id.textOwned).getVisibility());
            assertTrue(row(store, i).findViewById(R.id.buttonBuy).isEnabled());
        }

        // The billing client reports no payment, so the buy ends in the not-bought dialog and the
        // row keeps its buy button.
        row(store, 1).findViewById(R.id.buttonBuy).performClick();
        TestApp.idle();
        assertEquals(store.getString(R.string.store_not_bought), dialogText(R.id.textLine1));
        assertEquals(View.VISIBLE, row(store, 1).findViewById(R.id.buttonBuy).getVisibility());
        // No pack was bought, so the gallery gets no sections from purchases.
        assertTrue(new IconFactory(store).getSectionsFromPurchasedPacks().isEmpty());
    }

    @Test
    public void aPackBoughtThroughBillingJoinsTheGalleryAndShowsOwned() {
        // The pack is marked as bought before the app starts, so the state is already in place
        // when the main activity and its IconFactory read purchases.
        BillingClient.setPurchasedForTest(IconFactory.PACK_SPORTS);
        ActivityMain main = TestApp.start();
        IconFactory iconFactory = new IconFactory(main);
        List<ModelSection> sections = iconFactory.getSectionsFromPurchasedPacks();
        assertEquals(1, sections.size());
        assertEquals(iconFactory.getSection(IconFactory.PACK_SPORTS).getTitle(), sections.get(0).getTitle());

        TestApp.openDrawer(main, 11);
        ActivityStore store = startNext(main, ActivityStore.class);
        // The free pack takes row 0, so a pack's row is its index in PACKS plus one.
        int sports = 1 + Arrays.asList(IconFactory.PACKS).indexOf(IconFactory.PACK_SPORTS);
        assertEquals(View.VISIBLE, row(store, sports).findViewById(R.id.textOwned).getVisibility());
        assertEquals(View.GONE, row(store, sports).findViewById(R.id.buttonBuy).getVisibility());
    }

    @Test
    public void aLicenceKeyAndABuyAreRefusedAndTheDrawerStillOffersPro() throws Exception {
        ActivityMain main = TestApp.start();
        main.findViewById(R.id.textGetPRO).performClick();
        ActivityLicensePurchase license = startNext(main, ActivityLicensePurchase.class);

        ((EditText) license.findViewById(R.id.editLicense)).setText("ABCD-1234-EFGH");
        // The key check goes to the local server; the wait ends when the dialog's second line
        // shows the handler's message.
        license.findViewById(R.id.buttonCheck).performClick();
        assertTrue(ServerRule.idleUntil(() -> dialogText(R.id.textLine2).equals(LicenseHandler.MESSAGE)));
        assertEquals(license.getString(R.string.license_refused), dialogText(R.id.textLine1));

        license.findViewById(R.id.buttonBuy).performClick();
        TestApp.idle();
        // The buy button here also goes through billing, which reports no payment.
        assertEquals(license.getString(R.string.store_not_bought), dialogText(R.id.textLine1));

        // Neither the refused key nor the failed buy may leave a licence, so a restarted app still
        // offers PRO in the drawer.
        assertFalse(new PurchaseManager(license).isLicensed());
        ActivityMain restarted = TestApp.start();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.textGetPRO).getVisibility());
    }
}
