/*
 * Robolectric tests of backups kept on the server, run against a local replacement server that
 * ServerRule starts on a free port for each test. Uploads and restores are driven through the
 * backups dialog with the server option chosen, using the dialog helpers of BackupsTest. Results
 * are checked both in the app's database and in what the server's backups handler holds for the
 * user's id_user preference. A restore is judged by dump, which renders selected columns of five
 * tables as text before the upload and compares them afterwards. Every wait on a reply goes
 * through ServerRule.idleUntil, which runs the main looper and gives up after ten seconds.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import stubs.server.BackupsHandler;
import stubs.server.ReplacementServer;

/**
 * Backups on the app's server (J20): upload from the backups dialog, list, restore, delete the
 * checked ones, and a server error shown with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerBackupsTest {

    /**
     * A new rule instance per test means a fresh server, so each test starts with no stored
     * backups.
     */
    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    private List<BackupsHandler.Backup> stored(Activity activity) {
        // The server keys backups by the id_user the app saved in its preferences; an empty string
        // is used when none is saved.
        String idUser = new Functions(activity).getSharedPreferences().getString("id_user", "");
        return server.server.<BackupsHandler>handler("/backups/").backups(idUser);
    }

    /** Opens the backups dialog with the server chosen and taps one of its buttons. */
    private static void tapOnServer(Activity activity, int button) {
        BackupsTest.tapOn(activity, R.id.radioServer, button);
    }

    /** Backs up to the server and waits for the dialog that says so. */
    private void upload(Activity activity) throws InterruptedException {
        tapOnServer(activity, R.id.buttonBackup);
        // Waits for a dialog whose layout has textLine1, then expects exactly one backup, since
        // the server is empty at the start of each test.
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textLine1) != null));
        assertEquals(1, stored(activity).size());
    }

    /** Restores the newest backup on the server's list. */
    private static void restoreFirst(Activity activity) throws InterruptedException {
        tapOnServer(activity, R.id.buttonRestore);
        // waitForList returns the backups list once it has loaded; row 0 is the newest, and OK
        // confirms the restore.
        BackupsTest.waitForList().performItemClick(null, 0, 0);
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
    }

    /** The rows the restore must bring back as they were (columns whose text form stays the same). */
    private static String dump(Database database) {
        StringBuilder out = new StringBuilder();
        for (String sql : new String[]{"account, detail, sign, icon, iso_code, balance, initial_balance, selected FROM table_accounts",
                "account, category, sign, icon FROM table_categories", "account, category, period, budget FROM table_budgets",
                "account, category, amount, sign, detail, date, time, confirmed, transfer FROM table_movements",
                "account, category, period, each, repeat, amount, initial_date, next_date FROM table_automatics"}) {
            // Rows come in _id order, so two dumps of the same data give the same text.
            Cursor cursor = database.getCursor("SELECT " + sql + " ORDER BY _id");
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is followed by '|' and each row by a newline; a null column
                    // comes back from getString as null, which append writes as "null".
                    out.append(cursor.getString(i)).append('|');
                }
                out.append('\n');
            }
            cursor.close();
        }
        return out.toString();
    }

    @Test
    public void uploadAndRestore() throws Exception {
        ActivityMain activity = TestApp.start();
        // With more than two rows, the next start cleans table_preferences, which must remain
        Database database = new Database(activity);
        // Three preference rows are written so the restart that follows finds more than two.
        for (int i = 0; i < 3; i++) {
            database.writePreference(0, "key" + i, "value");
        }
        activity = TestApp.start();
        BackupsTest.addMovement(activity);
        // before already counts the movement just added, so a restore of the coming backup must
        // return to exactly this count.
        int before = BackupsTest.movements(activity);
        String saved = dump(database);

        upload(activity);
        // The stored backup is a JSON array of table objects; positions gives each named table's
        // index in it, and index 5 is not checked.
        JSONArray tables = new JSONArray(stored(activity).get(0).json);
        String[] names = {"accounts", "automatics", "budgets", "cardviews", "categories", "movements", "preferences"};
        int[] positions = {0, 1, 2, 3, 4, 6, 7};
        for (int i = 0; i < names.length; i++) {
            JSONObject table = tables.getJSONObject(positions[i]);
            int rows = database.getCount("table_" + names[i], "rows");
            // A table with rows must have as many records in the backup; an empty table passes
            // without reading its records.
            assertEquals(names[i], rows, rows == 0 ? 0 : table.getJSONArray("records").length());
        }
        // Two preference rows remain after the restart, and the restore must keep that number.
        assertEquals(2, database.getCount("table_preferences", "rows"));

        // A second movement after the upload gives the restore something to remove.
        BackupsTest.addMovement(activity);
        restoreFirst(activity);
        // activity is reassigned above, so the lambda needs this effectively final copy.
        Activity restorer = activity;
        assertTrue(ServerRule.idleUntil(() -> BackupsTest.movements(restorer) == before));
        assertEquals(saved, dump(database));
        assertEquals(2, database.getCount("table_preferences", "rows"));
    }

    @Test
    public void restoredTransferLegsNameTheOtherAccount() throws Exception {
        ActivityMain activity = TestApp.start();
        String cash = activity.getString(R.string.cash);
        String card = activity.getString(R.string.account_name_01);
        Database database = new Database(activity);
        // Two legs of one transfer share date, time and index, each naming the other account as
        // its category and differing in sign.
        database.writeMovement(0, cash, card, "300", "-", "", "05/03/2024", "01:30 pm", "20240305133015", "", "", true, true);
        database.writeMovement(0, card, cash, "300", "+", "", "05/03/2024", "01:30 pm", "20240305133015", "", "", true, true);
        int before = BackupsTest.movements(activity);
        upload(activity);

        BackupsTest.addMovement(activity);
        restoreFirst(activity);
        assertTrue(ServerRule.idleUntil(() -> BackupsTest.movements(activity) == before));
        Cursor legs = database.getCursor("SELECT account, category FROM table_movements WHERE transfer='1' ORDER BY _id");
        StringBuilder restored = new StringBuilder();
        while (legs.moveToNext()) {
            restored.append(legs.getString(0)).append('>').append(legs.getString(1)).append(' ');
        }
        legs.close();
        // After the restore the legs come back in the same order with the same account-to-account
        // pairing.
        assertEquals(cash + ">" + card + " " + card + ">" + cash + " ", restored.toString());
    }

    @Test
    public void deleteCheckedAndServerError() throws Exception {
        ActivityMain activity = TestApp.start();
        upload(activity);

        tapOnServer(activity, R.id.buttonRestore);
        BackupsTest.waitForList();
        // Delete all in the list dialog opens a checklist; tapping row 0 checks it, and the
        // checklist's own delete all button removes the checked backups from the server.
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonDeleteAll);
        Dialog checklist = ShadowDialog.getLatestDialog();
        ((ListView) checklist.findViewById(R.id.listBackups)).performItemClick(null, 0, 0);
        BackupsTest.click(checklist, R.id.buttonDeleteAll);
        assertTrue(ServerRule.idleUntil(() -> stored(activity).isEmpty()));

        // Every later request to /backups/ now gets status 503 with a JSON body whose message the
        // app must show.
        server.server.handle("/backups/", exchange -> ReplacementServer.reply(exchange, 503,
                ReplacementServer.json("status", 0, "message", "Out of service")));
        tapOnServer(activity, R.id.buttonRestore);
        // Waits for the error dialog, which has textLine2, and expects the server's message in it
        // unchanged.
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textLine2) != null));
        assertEquals("Out of service", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine2)).getText().toString());
    }
}
