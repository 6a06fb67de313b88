package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

/**
 * J6: a transfer between two accounts, from the floating menu's transfer button.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    static ActivityAddRecords openTransferPage(String targetIsoCode) {
        ActivityMain main = TestApp.start();
        main.getSharedPreferences("store_values", 0).edit().putInt("floating_button", 2).commit();
        if (targetIsoCode != null) {
            new Database(main).getWritableDatabase().execSQL("UPDATE table_accounts SET iso_code='" + targetIsoCode
                    + "' WHERE account='" + main.getString(R.string.account_name_01) + "'");
        }
        return AddRecordsTest.openAddRecords(main, ActivityMain.buttonTransfer);
    }

    static void enterAmount(View page, String amount) {
        page.findViewById(R.id.textAmount).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editAmount)).setText(amount);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        TestApp.idle();
    }

    /** The transfer movements, newest first: the target's income, then the origin's expense. */
    static Cursor transfers(ActivityAddRecords activity) {
        return new Database(activity).getCursor("SELECT * FROM table_movements WHERE transfer='1' ORDER BY _id DESC");
    }

    @Test
    public void transferWritesTwoEqualLegs() {
        ActivityAddRecords activity = openTransferPage(null);
        View page = AddRecordsTest.page(activity);
        String origin = ((TextView) page.findViewById(R.id.spinnerAccount)).getText().toString();
        String target = ((TextView) page.findViewById(R.id.spinnerTarget)).getText().toString();
        assertEquals(View.GONE, page.findViewById(R.id.layoutRate).getVisibility());
        int before = transfers(activity).getCount();

        enterAmount(page, "150");
        activity.findViewById(R.id.actionButtonSave).performClick();
        TestApp.idle();

        Cursor legs = transfers(activity);
        assertEquals(before + 2, legs.getCount());
        legs.moveToFirst();
        String dateIdx = legs.getString(legs.getColumnIndex("date_idx"));
        assertEquals("+", legs.getString(legs.getColumnIndex("sign")));
        assertEquals(target, legs.getString(legs.getColumnIndex("account")));
        assertEquals(150.0, legs.getDouble(legs.getColumnIndex("amount")), 0.001);
        legs.moveToNext();
        assertEquals("-", legs.getString(legs.getColumnIndex("sign")));
        assertEquals(origin, legs.getString(legs.getColumnIndex("account")));
        assertEquals(150.0, legs.getDouble(legs.getColumnIndex("amount")), 0.001);
        assertEquals(dateIdx, legs.getString(legs.getColumnIndex("date_idx")));
    }

    @Test
    public void otherCurrencyNeedsTheRateAndConverts() {
        ActivityAddRecords activity = openTransferPage("EUR");
        View page = AddRecordsTest.page(activity);
        page.findViewById(R.id.spinnerTarget).performClick();
        AddRecordsTest.pickFromList(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutRate).getVisibility());
        int before = transfers(activity).getCount();

        enterAmount(page, "170");
        page.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();
        assertEquals(activity.getString(R.string.message_rate_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(before, transfers(activity).getCount());

        ((EditText) page.findViewById(R.id.editRate)).setText("0.05");
        page.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();
        Cursor legs = transfers(activity);
        assertTrue(legs.moveToFirst());
        assertEquals(8.5, legs.getDouble(legs.getColumnIndex("amount")), 0.001);
        assertEquals("EUR", legs.getString(legs.getColumnIndex("iso_code")));
    }
}
