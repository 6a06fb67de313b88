/*
 * Exercises backups of the database kept on the device. Each test starts the main activity, then
 * checks the files in the backups folder that FileManager returns and the number of rows in
 * table_movements. Static helpers open DialogBackups, tap its views and idle after each tap. Work
 * that finishes later, such as the automatic backup or the list of backups to restore from, is
 * awaited with ServerRule.idleUntil.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Backups on this device (J17): the automatic backup at start, back up now and restore from the
 * backups dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    static File[] backups(Activity activity) {
        return new FileManager(activity).getFolderBackups().listFiles();
    }

    static int movements(Activity activity) {
        // A restore is judged by this count of movements going back to its earlier value.
        return new Database(activity).getCount("table_movements", "rows");
    }

    static void addMovement(Activity activity) {
        // A fixed expense, which makes the count one higher; restoring the earlier backup must
        // undo it.
        new Database(activity).writeMovement(0, "Cash", "Food", "12.5", "-", "lunch", "05/03/2024",
                "01:30 pm", "20240305133000", "", "", true, false);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles after every tap so the dialog's follow-up work has run before the caller asserts.
        TestApp.idle();
    }

    /** Opens the backups dialog with a destination (its radio button) chosen and taps one of its buttons. */
    static Dialog tapOn(Activity activity, int radio, int button) {
        Dialog dialog = new DialogBackups(activity).showDialog();
        dialog.findViewById(radio).performClick();
        click(dialog, button);
        return dialog;
    }

    /** Waits for the list of backups to restore from. */
    static ListView waitForList() throws InterruptedException {
        // Polls until the latest dialog contains listBackups; assertTrue fails the test if it
        // never appears.
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listBackups) != null));
        return ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
    }

    @Test
    public void automaticBackupOncePerWeek() throws Exception {
        ActivityMain activity = TestApp.start();
        Functions functions = new Functions(activity);
        SharedPreferences preferences = functions.getSharedPreferences();
        int week = functions.getWeekInteger(functions.getDate());
        // week % 6 + 1 lies between 1 and 6 and never equals week. Below 6 it is week + 1, for
        // week 6 it is 1, and above 6 it is smaller than week; for example, week 10 stores 5.
        preferences.edit().putInt("automatic_backup_weekly", week % 6 + 1).commit();

        // The second start finds a week other than the current one stored and is expected to write
        // one backup.
        activity = TestApp.start();
        // activity is reassigned, so the lambdas capture this copy, which is never reassigned.
        ActivityMain second = activity;
        assertTrue(ServerRule.idleUntil(() -> backups(second).length == 1));
        // The expected name length is 26, the length of a name such as database_2024-03-04.sqlite
        // (9 + 10 + 7 characters).
        assertEquals(26, backups(activity)[0].getName().length());
        // After the backup, the preference holds the current week.
        assertEquals(week, preferences.getInt("automatic_backup_weekly", 0));

        // Same week: the start writes nothing
        assertTrue(backups(activity)[0].delete());
        TestApp.start();
        // The wait gives a backup time to appear; its result is not asserted, because no file is
        // the expected outcome.
        ServerRule.idleUntil(() -> backups(second).length > 0);
        assertEquals(0, backups(activity).length);
    }

    @Test
    public void backUpNowAndRestore() {
        ActivityMain activity = TestApp.start();
        int before = movements(activity);
        // Entry 13 is where the backups setting is tapped; the dialog it opens is the latest one.
        TestApp.openDrawer(activity, 13);
        TestApp.tapSetting(activity, R.string.backups);
        click(ShadowDialog.getLatestDialog(), R.id.buttonBackup);
        // Backing up now leaves exactly one file in the folder.
        assertEquals(1, backups(activity).length);

        addMovement(activity);
        assertEquals(before + 1, movements(activity));

        new DialogBackups(activity).showDialog();
        click(ShadowDialog.getLatestDialog(), R.id.buttonRestore);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        // Picks position 0, the backup made above; confirming with OK brings the count back to
        // before, dropping the added movement.
        list.performItemClick(null, 0, 0);
        click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        assertEquals(before, movements(activity));
    }

    @Test
    public void homeDeletesCheckedBackups() throws Exception {
        ActivityMain activity = TestApp.start();
        File folder = new FileManager(activity).getFolderBackups();
        // Two empty files with backup-style names are enough for this test, which only checks
        // names and counts.
        for (String name : new String[]{"database_2024-03-04.sqlite", "database_2024-03-11.sqlite"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        // A long press on the selected-account text opens the checklist of backups.
        activity.findViewById(R.id.textSelectedAccount).performLongClick();
        TestApp.idle();
        Dialog checklist = ShadowDialog.getLatestDialog();
        ((ListView) checklist.findViewById(R.id.listBackups)).performItemClick(null, 1, 1);
        click(checklist, R.id.buttonDeleteAll);
        assertEquals(1, backups(activity).length);
        assertEquals("database_2024-03-11.sqlite", backups(activity)[0].getName());
    }
}
