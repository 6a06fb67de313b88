/*
 * Drives the add-records screen end to end under Robolectric. A test starts the main activity,
 * opens the movement list and taps a floating button, then builds ActivityAddRecords from the
 * intent that tap started. Shared helpers find the page on screen, pick an item from the latest
 * list dialog and press calculator keys by label, and BudgetsTest reuses the list helper. Each
 * test fills the page and saves. It then reads table_movements in _id order, so the newest record
 * is the one reached with moveToLast.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

/**
 * J4: incomes and expenses added through ActivityAddRecords, opened from the floating button.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRecordsTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    /** The movement list wires the floating button (preference floating_button: 1 one button, 2 the menu). */
    static ActivityAddRecords openAddRecords(ActivityMain main, View button) {
        // Returns only the activity; a caller that needs the lifecycle controller calls
        // startAddRecords directly.
        return startAddRecords(main, button).get();
    }

    static ActivityController<ActivityAddRecords> startAddRecords(ActivityMain main, View button) {
        // Drawer entry 2 is opened first because the movement list shown there wires the button's
        // listener.
        TestApp.openDrawer(main, 2);
        button.performClick();
        TestApp.idle();
        // Robolectric records the started intent but does not launch its activity, so the intent
        // is taken from the shadow and used to build ActivityAddRecords by hand; whatever the
        // tapped button put in it reaches the new activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // exist and one is resumed when page() looks.
        ActivityController<ActivityAddRecords> controller = Robolectric.buildActivity(ActivityAddRecords.class, intent).setup();
        TestApp.idle();
        return controller;
    }

    /** The view of the page shown: the one resumed fragment. */
    static View page(ActivityAddRecords activity) {
        // The manager may hold more than one fragment; only a resumed one counts, and the first
        // such fragment found is returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed()) return fragment.getView();
        }
        // Fails the test instead of returning null when no fragment is resumed.
        throw new AssertionError("no page shown");
    }

    static void pickFromList(int position) {
        // Works on whatever dialog was shown last, so it must follow right after the click that
        // opens the list.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Robolectric does not lay out list rows by itself; populateItems creates the child views
        // so that getChildAt(position) returns a row and not null.
        shadowOf(list).populateItems();
        // The click goes through the list's item-click listener with the row view, its position
        // and its id, as a real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        TestApp.idle();
    }

    static Cursor movements(ActivityAddRecords activity) {
        // Ordering by _id puts the newest insert last, which the tests reach with moveToLast.
        return new Database(activity).getCursor("SELECT * FROM table_movements ORDER BY _id");
    }

    @Test
    public void expenseSavedFromItsPage() {
        ActivityMain main = TestApp.start();
        ActivityAddRecords activity = openAddRecords(main, ActivityMain.floatingActionButton);
        View page = page(activity);
        // Counted before anything is saved, so the later check proves that exactly one row was
        // added.
        int before = movements(activity).getCount();

        // Calculator: × before +
        page.findViewById(R.id.imageCalculator).performClick();
        TestApp.idle();
        DialogFragment calculator = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_CALCULATOR");
        ViewGroup keys = calculator.requireView().findViewById(R.id.layoutKeys);
        // Worked example: 2 + 3 × 4 gives 14 only when × is applied first, and left to right it
        // would give 20, so the expected amount "14" checks precedence.
        for (String key : new String[]{"2", "+", "3", "×", "4"}) {
            clickKey(keys, key);
        }
        // OK hands the result back to the page, where it is read from editAmount as text.
        calculator.requireView().findViewById(R.id.buttonOk).performClick();
        TestApp.idle();
        assertEquals("14", ((EditText) page.findViewById(R.id.editAmount)).getText().toString());

        page.findViewById(R.id.spinnerAccount).performClick();
        // Position 1 chooses another account. Its name is read back from the spinner and compared
        // with the saved row, so it is not hard-coded.
        pickFromList(1);
        String account = ((TextView) page.findViewById(R.id.spinnerAccount)).getText().toString();
        // This account has no categories yet: the page offers to create them first
        page.findViewById(R.id.spinnerCategory).performClick();
        // The offer must be accepted before a second tap on the spinner shows a list to pick from.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        page.findViewById(R.id.spinnerCategory).performClick();
        pickFromList(0);
        String category = ((TextView) page.findViewById(R.id.spinnerCategory)).getText().toString();

        page.findViewById(R.id.textDate).performClick();
        TestApp.idle();
        // The calendar is found by its fragment tag, and requireDialog gives the platform
        // DatePickerDialog inside it.
        DatePickerDialog calendar = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_FRAGMENT_CALENDAR")).requireDialog();
        // DatePickerDialog months are zero-based, so 2 means March; the saved date is expected as
        // "05/03/2024", with the day first.
        calendar.updateDate(2024, 2, 5);
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        page.findViewById(R.id.textTime).performClick();
        // This time picker is a platform fragment, not a support one, so the platform
        // FragmentManager must run its pending transactions before the tag lookup can find it.
        activity.getFragmentManager().executePendingTransactions();
        TimePickerDialog time = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("dialog_fragment_time");
        ((RadialPickerLayout) time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(14, 30));
        time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();

        // Saves with the page's own button; the income test uses the toolbar action instead.
        page.findViewById(R.id.buttonSave).performClick();
        TestApp.idle();

        Cursor cursor = movements(activity);
        assertEquals(before + 1, cursor.getCount());
        cursor.moveToLast();
        // The floating button opens an expense page, which stores the sign "-".
        assertEquals("-", cursor.getString(cursor.getColumnIndex("sign")));
        assertEquals(14.0, cursor.getDouble(cursor.getColumnIndex("amount")), 0.001);
        assertEquals(account, cursor.getString(cursor.getColumnIndex("account")));
        assertEquals(category, cursor.getString(cursor.getColumnIndex("category")));
        assertEquals("05/03/2024", cursor.getString(cursor.getColumnIndex("date")));
        assertEquals("02:30 pm", cursor.getString(cursor.getColumnIndex("time")));
    }

    @Test
    public void firstExpenseRunsTheTourToTheSaveButton() {
        // A fresh page on which nothing has been saved yet, so the tour is checked on a first
        // expense.
        ActivityAddRecords activity = openAddRecords(TestApp.start(), ActivityMain.floatingActionButton);
        View page = page(activity);
        // Picking a category is the step this test expects to start the tour; the tour view is
        // looked for only after it.
        page.findViewById(R.id.spinnerCategory).performClick();
        pickFromList(0);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        boolean shown = false;
        // Only the decor view's direct children are scanned for a TapTargetView, and any single
        // match sets shown.
        for (int i = 0; i < decor.getChildCount(); i++) {
            shown |= decor.getChildAt(i) instanceof TapTargetView;
        }
        assertTrue(shown);
    }

    @Test
    public void incomeSavedByTheToolbarAndEmptyAmountRefused() {
        ActivityMain main = TestApp.start();
        // Value 2 of floating_button selects the menu, which offers buttonAddIncome. It is
        // committed before openAddRecords, so it is stored before the movement list wires its
        // buttons.
        main.getSharedPreferences("store_values", 0).edit().putInt("floating_button", 2).commit();
        ActivityAddRecords activity = openAddRecords(main, ActivityMain.buttonAddIncome);
        View page = page(activity);
        int before = movements(activity).getCount();
        // The number of items in the movement list before saving, compared again after returning
        // to it.
        int listed = ((ListView) main.findViewById(R.id.listMovements)).getAdapter().getCount();

        page.findViewById(R.id.spinnerCategory).performClick();
        pickFromList(0);
        // Saves with the toolbar action while editAmount is still empty.
        activity.findViewById(R.id.actionButtonSave).performClick();
        TestApp.idle();
        // An empty amount is refused: the latest toast shows message_attention_01 and the row
        // count stays at before.
        assertEquals(activity.getString(R.string.message_attention_01), ShadowToast.getTextOfLatestToast());
        assertEquals(before, movements(activity).getCount());

        ((EditText) page.findViewById(R.id.editAmount)).setText("120");
        // With the amount set to 120, the same toolbar action now writes a row.
        activity.findViewById(R.id.actionButtonSave).performClick();
        TestApp.idle();
        Cursor cursor = movements(activity);
        assertEquals(before + 1, cursor.getCount());
        cursor.moveToLast();
        // The income button leads to a page that stores the sign "+".
        assertEquals("+", cursor.getString(cursor.getColumnIndex("sign")));
        assertEquals(120.0, cursor.getDouble(cursor.getColumnIndex("amount")), 0.001);
        // Back on the movement list, the income is listed
        TestApp.openDrawer(main, 2);
        // The list is read after reopening entry 2, and it must hold one more item than before.
        assertEquals(listed + 1, ((ListView) main.findViewById(R.id.listMovements)).getAdapter().getCount());
    }

    /**
     * Scans the keypad two levels deep, as rows of buttons, and clicks the first button whose
     * label equals key. Finding keys by their text keeps the test independent of key ids and
     * positions.
     */
    static void clickKey(ViewGroup keys, String key) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every child of a row is cast to Button, so the keypad must hold only buttons
                // inside its row groups.
                Button button = (Button) row.getChildAt(j);
                if (button.getText().toString().equals(key)) {
                    button.performClick();
                    return;
                }
            }
        }
        // Reached only when no label matched; the test fails and names the missing key.
        throw new AssertionError("no key " + key);
    }
}
