/*
 * Runs the Google Drive backup flows against the server held by ServerRule, reaching Drive either
 * through the backups dialog or through a start with an automatic backup due. openDrive taps the
 * Drive radio and a dialog button. start() builds the DriveV3 activity that was started, answers
 * its sign-in request with SignInHubActivity's result, and returns the signed-in activity. Checks
 * read the server's folders and files through DriveHandler, where list(null) gives the top level.
 * Waits go through ServerRule.idleUntil because uploads and listings finish on background work.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.utils.Functions;
import stubs.server.DriveHandler;

/**
 * Google Drive backups (J18): back up from the backups dialog, restore from the list, the automatic
 * backup, and the cleaner that keeps the newest eight.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    /** The backups dialog with Drive chosen, then one of its buttons; gives the DriveV3 it starts, signed in. */
    private static DriveV3 openDrive(ActivityMain activity, int button) {
        BackupsTest.tapOn(activity, R.id.radioDrive, button);
        return start(activity);
    }

    /** Opens the DriveV3 the activity started and signs in with the local account. */
    private static DriveV3 start(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DriveV3 drive = Robolectric.buildActivity(DriveV3.class, intent).setup().get();
        // The sign-in request is taken from the activities started for a result. Building the hub
        // activity produces its result, which receiveResult hands back to DriveV3 as if an account
        // had been picked.
        ShadowActivity.IntentForResult signIn = shadowOf(drive).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(drive).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return drive;
    }

    private DriveHandler drive() {
        return server.server.handler("/drive/");
    }

    @Test
    public void backUpThenRestore() throws Exception {
        ActivityMain activity = TestApp.start();
        int before = BackupsTest.movements(activity);
        DriveV3 upload = openDrive(activity, R.id.buttonBackup);
        // The close button is shown only once the upload has finished.
        assertTrue(ServerRule.idleUntil(() -> upload.findViewById(R.id.buttonClose).isShown()));
        // A single top-level folder named after the app, holding one file.
        List<DriveHandler.Item> folders = drive().list(null);
        assertEquals(1, folders.size());
        assertEquals(activity.getString(R.string.app_name), folders.get(0).name);
        assertEquals(1, drive().list(folders.get(0).id).size());
        upload.findViewById(R.id.buttonClose).performClick();

        // A movement added after the backup makes the restore visible: the count must fall back to
        // its earlier value.
        BackupsTest.addMovement(activity);
        DriveV3 restore = openDrive(activity, R.id.buttonRestore);
        ListView list = BackupsTest.waitForList();
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // Waits for the confirmation dialog that appears after a backup is picked.
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null));
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        assertEquals(before, BackupsTest.movements(activity));
        // the folder was found, not made again
        assertEquals(1, drive().list(null).size());
    }

    @Test
    public void userBackupIsOneDatabaseSqlite() throws Exception {
        ActivityMain activity = TestApp.start();
        // Two backups in a row, each with a new movement.
        for (int i = 0; i < 2; i++) {
            BackupsTest.addMovement(activity);
            DriveV3 upload = openDrive(activity, R.id.buttonBackup);
            assertTrue(ServerRule.idleUntil(() -> upload.findViewById(R.id.buttonClose).isShown()));
            upload.findViewById(R.id.buttonClose).performClick();
        }
        List<DriveHandler.Item> files = drive().list(drive().list(null).get(0).id);
        // Drive still holds one file after both backups.
        assertEquals(1, files.size());
        assertEquals("database.sqlite", files.get(0).name);
        File[] local = BackupsTest.backups(activity);
        // Sorting by name puts the newest local backup last; it must match the uploaded content
        // byte for byte.
        Arrays.sort(local);
        assertArrayEquals(Files.readAllBytes(local[local.length - 1].toPath()), files.get(0).content);

        openDrive(activity, R.id.buttonRestore);
        ListView list = BackupsTest.waitForList();
        String row = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textItem)).getText().toString();
        // The restore row for the user's file ends with the user label followed by "sqlite".
        assertTrue(row, row.endsWith(activity.getString(R.string.user) + " sqlite"));
    }

    /** Sets Drive as the weekly automatic destination, due now; a new start then uploads. */
    private static Functions dueAutomaticBackup(ActivityMain activity) {
        Functions functions = new Functions(activity);
        int week = functions.getWeekInteger(functions.getDate());
        // week % 6 + 1 always lies between 1 and 6; for week 10 it stores 5. Destination 2 and the
        // local account's email go in the same commit.
        functions.getSharedPreferences().edit().putInt("automatic_backup_weekly", week % 6 + 1).putInt("backup_destination", 2)
                .putString("backup_email", SignInHubActivity.LOCAL_ACCOUNT).commit();
        return functions;
    }

    @Test
    public void automaticBackupGoesToDrive() throws Exception {
        Functions functions = dueAutomaticBackup(TestApp.start());

        // The second start opens DriveV3 on its own. start() signs it in, and the activity
        // finishes once its upload is done.
        DriveV3 drive = start(TestApp.start());
        assertTrue(ServerRule.idleUntil(drive::isFinishing));
        String name = drive().list(drive().list(null).get(0).id).get(0).name;
        // An automatic upload is named with today's date only, unlike the user's file, which also
        // has a time part.
        assertEquals("database_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".sqlite", name);
        // The date of the upload is also kept in preferences under backup_date_2.
        assertEquals(functions.getDate(), functions.getSharedPreferences().getString("backup_date_2", ""));
    }

    @Test
    public void restoreListDeletesNoneAndAutomaticUploadKeepsNewestEight() throws Exception {
        ActivityMain activity = TestApp.start();
        String folder = drive().add(null, activity.getString(R.string.app_name), null).id;
        // One user backup with a time part, plus the automatic ones dated 10 to 20 January: 1 + 11
        // = 12 files.
        drive().add(folder, "database_2023-12-01_101010.sqlite", new byte[1]);
        for (int day = 10; day <= 20; day++) {
            drive().add(folder, "database_2024-01-" + day + ".sqlite", new byte[1]);
        }
        openDrive(activity, R.id.buttonRestore);
        assertEquals(12, BackupsTest.waitForList().getCount());
        TestApp.idle();
        // Listing backups for a restore removes nothing from the folder.
        assertEquals(12, drive().list(folder).size());

        dueAutomaticBackup(activity);
        start(TestApp.start());
        // the three oldest automatic ones go, the user's stays, today's comes
        assertTrue(ServerRule.idleUntil(() -> drive().list(folder).size() == 10));
        List<String> kept = new ArrayList<>();
        for (DriveHandler.Item item : drive().list(folder)) {
            kept.add(item.name);
        }
        assertTrue(kept.contains("database_2023-12-01_101010.sqlite"));
        assertTrue(kept.contains("database_2024-01-13.sqlite"));
        assertTrue(!kept.contains("database_2024-01-12.sqlite"));
    }
}
