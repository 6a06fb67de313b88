/*
 * Drives the category editor through its real screens under Robolectric and checks the results in
 * the app's SQLite tables. Each test reaches the editor in one of two ways: through open(), which
 * goes from the main drawer to settings, or by tapping the category image on the add-record page.
 * show() builds the started activity and then sets the database handle and the selected account,
 * which every helper and assertion after it relies on. Row actions go through action(), which taps
 * a list row and then a row of the popup that tap opens. save() fills in and submits the name
 * dialog, and count() reads rows straight from a table so assertions do not depend on the list
 * adapter.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;

/**
 * The edit-categories screen, opened from the add-record page or from settings as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    /**
     * Tables whose rows carry both a category and an account column. The rename test inserts into
     * each of them and then checks that only the rows of the renamed category's account take the
     * new name.
     */
    private static final String[] TABLES = {"table_movements", "table_budgets", "table_automatics", "table_records"};
    /**
     * Set by show(); the helpers below read screen, database and account, so none of them may run
     * before open() or show().
     */
    private ActivityEditCategories screen;
    private Database database;
    private String account;

    @After
    public void clearPurchases() {
        // Runs after every test, even a failing one, so a pack bought with setPurchasedForTest
        // does not carry into the next test.
        BillingClient.clearPurchasesForTest();
    }

    /**
     * Reaches the editor the way a user does from settings: start the app, open drawer entry 13,
     * tap the categories setting, then build whatever activity that tap started.
     */
    private void open() {
        ActivityMain main = TestApp.start();
        TestApp.openDrawer(main, 13);
        TestApp.tapSetting(main, R.string.setting_categories);
        show(shadowOf(main).getNextStartedActivity());
    }

    private void show(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // queued main-looper work so the list is filled before the test reads it.
        screen = Robolectric.buildActivity(ActivityEditCategories.class, intent).setup().get();
        TestApp.idle();
        database = new Database(screen);
        // Read after the screen is up, so it is the account the editor starts with; the add and
        // rename assertions are scoped to this account.
        account = database.getFirstSelectedAccount();
    }

    private ListView list() {
        return screen.findViewById(R.id.listView);
    }

    private String name(int position) {
        // The list's items are cursors positioned on their row, and the category column of that
        // row gives the displayed name.
        return database.getString((Cursor) list().getItemAtPosition(position), "category");
    }

    private void tapRow(int position) {
        // getChildAt counts from the first visible child, so a position only matches its view
        // while the list is scrolled to the top, as it is in these tests.
        list().performItemClick(list().getChildAt(position), position, list().getItemIdAtPosition(position));
        TestApp.idle();
    }

    /** Picks the row n of the action popup: 0 edit, 1 delete, 2 remove icon, 3 change icon. */
    private void action(int row, int n) {
        tapRow(row);
        // The tap opens the action popup as the newest dialog; its item is clicked with a null
        // view, and n is passed as both position and id.
        ListView popup = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        popup.performItemClick(null, n, n);
        TestApp.idle();
    }

    private void save(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editCategory)).setText(name);
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonSave);
    }

    private int count(String table, String where) {
        // The cursor is closed right after counting, so repeated counts within one test leave no
        // cursors open.
        Cursor cursor = database.getCursorWhere(table, "*", where, "");
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void categoryAddedFromTheAddRecordPageIsOfferedThere() {
        ActivityController<ActivityAddRecords> controller = AddRecordsTest.startAddRecords(TestApp.start(), ActivityMain.floatingActionButton);
        View page = AddRecordsTest.page(controller.get());
        // Tapping the expense category image starts the editor, which show() then builds from the
        // started intent.
        page.findViewById(R.id.imageExpenseCategory).performClick();
        show(shadowOf(controller.get()).getNextStartedActivity());
        screen.findViewById(R.id.actionButtonAdd).performClick();
        save("Gym");
        screen.finish();
        // After the editor finishes, pausing and resuming the add-record activity imitates
        // returning to it; the resume is where the new category must show up in the spinner.
        controller.pause().resume();
        TestApp.idle();
        assertEquals("Gym", ((TextView) page.findViewById(R.id.spinnerCategory)).getText().toString());
    }

    @Test
    public void addWritesForTheAccountRefusesAnExistingNameAndAllAccountsSkipsOwners() {
        open();
        screen.findViewById(R.id.actionButtonAdd).performClick();
        save("Gym");
        // "-" is the sign of the new row: the category is written as an expense for the screen's
        // account only.
        assertTrue(database.existCategory("Gym", account, "-"));

        screen.findViewById(R.id.actionButtonAdd).performClick();
        save("Gym");
        // Saving the same name again writes nothing and shows this message in a dialog instead.
        assertEquals(screen.getString(R.string.message_exist_category),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine1)).getText().toString());

        // Under "all accounts" every account gets the name once, the one that had it no second row
        screen.findViewById(R.id.textAccount).performClick();
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The last picker entry is the all-accounts choice. With three accounts plus that entry,
        // all is 3, and three Gym rows are expected: the one already saved and one for each of the
        // two other accounts.
        int all = accounts.getCount() - 1;
        accounts.performItemClick(null, all, all);
        screen.findViewById(R.id.actionButtonAdd).performClick();
        save("Gym");
        // If the account that already had Gym got a second row, the count would be one more than
        // the number of accounts.
        assertEquals(all, count("table_categories", "category='Gym' AND sign='-'"));
    }

    @Test
    public void renameRenamesTheRecordsOfItsAccount() {
        open();
        String old = name(0);
        for (String table : TABLES) {
            // Each table gets two rows with the first category: one for the screen's account and
            // one for "Other". This shows that the rename touches only its own account.
            for (String owner : new String[]{account, "Other"}) {
                ContentValues values = new ContentValues();
                values.put("category", old);
                values.put("account", owner);
                database.getWritableDatabase().insert(table, null, values);
            }
        }
        action(0, 0);
        // The dialog also moves the category to another account: the records that had it follow
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.spinnerAccount).performClick();
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // If the picker's first entry is the current account, the second one is taken (moved = 1);
        // otherwise the first is taken (moved = 0). Either way the category really moves.
        int moved = account.equals(((ModelAccounts) accounts.getItemAtPosition(0)).getAccount()) ? 1 : 0;
        String target = ((ModelAccounts) accounts.getItemAtPosition(moved)).getAccount();
        accounts.performItemClick(null, moved, moved);
        ((EditText) edit.findViewById(R.id.editCategory)).setText("Meals");
        BackupsTest.click(edit, R.id.buttonSave);
        for (String table : TABLES) {
            // Records of the renamed account keep their account but take the new name, while the
            // "Other" rows keep the old name.
            assertEquals(table, 1, count(table, "category='Meals' AND account='" + account + "'"));
            assertEquals(table, 1, count(table, "category='" + old + "' AND account='Other'"));
        }
        // The category row itself now belongs to the account picked in the dialog.
        assertTrue(database.existCategory("Meals", target, "-"));
    }

    @Test
    public void deleteOneOrTheSelectedAndUndoLeavesSelectMode() {
        open();
        int rows = list().getCount();
        action(0, 1);
        // The OK button confirms the single delete.
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        // Advances the main looper by two seconds of simulated time, so delayed work queued by the
        // delete runs before the list is counted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(rows - 1, list().getCount());

        String first = name(0);
        // A long click starts select mode with row 0 selected; tapping row 1 then adds a second
        // row, and the button bar appears.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, list().getItemIdAtPosition(0));
        tapRow(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutButtons).getVisibility());
        screen.findViewById(R.id.actionButtonDelete).performClick();
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        // One row went in the single delete and two in the multiple delete, three in all.
        assertEquals(rows - 3, list().getCount());
        assertEquals(0, count("table_categories", "category='" + first + "' AND account='" + account + "' AND sign='-'"));

        // Selects row 0 again and then undoes: select mode ends, every selected flag in the table
        // is cleared, and nothing is deleted.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, list().getItemIdAtPosition(0));
        screen.findViewById(R.id.actionButtonUndo).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layoutButtons).getVisibility());
        assertEquals(0, count("table_categories", "selected='1'"));
        assertEquals(rows - 3, list().getCount());
    }

    @Test
    public void changeIconOffersPurchasedPacksAndStoresThePickedName() {
        // Marked as bought before the screen opens, so the icon gallery includes the animals pack.
        BillingClient.setPurchasedForTest(IconFactory.PACK_ANIMALS);
        open();
        action(0, 3);
        Dialog gallery = ShadowDialog.getLatestDialog();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 500, 2000);
        grid.getChildAt(0).performClick();  // the pack title picks nothing
        // The second child is the first icon of the pack; tapping it stores that icon's name on
        // the category.
        grid.getChildAt(1).performClick();
        TestApp.idle();
        // The adapter's item id is the row's _id, so this condition matches the first category's
        // own table row.
        String where = "_id='" + list().getItemIdAtPosition(0) + "'";
        assertEquals(1, count("table_categories", where + " AND icon='animals_01'"));

        // Action 2 removes the icon once confirmed, which sets the stored icon to empty_image.
        action(0, 2);
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        assertEquals(1, count("table_categories", where + " AND icon='empty_image'"));
    }
}
