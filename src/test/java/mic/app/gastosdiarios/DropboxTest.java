/*
 * Runs the Dropbox backup flows against the server held by ServerRule: a backup with first-time
 * sign-in, a restore from the listed backups, the last-backup line of the backups dialog, and an
 * automatic upload at start. openDropbox taps the Dropbox radio and a dialog button, then builds
 * the DropboxV2 activity that was started. upload() adds the sign-in step and waits for the upload
 * to finish. Results are checked as files on disk under DropboxHandler's root.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.dropbox.core.android.AuthActivity;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.utils.Functions;
import stubs.server.DropboxHandler;

/**
 * Dropbox backups (J19): back up from the backups dialog, list the backups and restore one.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    /** The backups dialog with Dropbox chosen, then one of its buttons; gives the DropboxV2 it starts. */
    private static ActivityController<DropboxV2> openDropbox(ActivityMain activity, int button) {
        BackupsTest.tapOn(activity, R.id.radioDropbox, button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DropboxV2.class, intent).setup();
    }

    /** Backs up from the dialog, signing in the first time; gives the DropboxV2 once it is done. */
    private static ActivityController<DropboxV2> upload(ActivityMain activity) throws InterruptedException {
        ActivityController<DropboxV2> upload = openDropbox(activity, R.id.buttonBackup);
        // the first time, the sign-in screen opens and returns to DropboxV2 with the token
        Intent signIn = shadowOf(upload.get()).getNextStartedActivity();
        // Building AuthActivity from the intent DropboxV2 started stands in for the sign-in.
        // Pausing and resuming DropboxV2 sends it back through onResume, where the upload goes on.
        Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        upload.pause().resume();
        assertTrue(ServerRule.idleUntil(() -> upload.get().findViewById(R.id.buttonClose).isShown()));
        return upload;
    }

    @Test
    public void backUpThenRestore() throws Exception {
        ActivityMain activity = TestApp.start();
        int before = BackupsTest.movements(activity);
        ActivityController<DropboxV2> upload = upload(activity);
        // The uploaded file has the same length as the local backup it was made from.
        File[] files = ((DropboxHandler) server.server.handler("/dropbox/")).getRoot().listFiles();
        assertEquals(1, files.length);
        assertEquals(BackupsTest.backups(activity)[0].length(), files[0].length());
        upload.get().findViewById(R.id.buttonClose).performClick();

        BackupsTest.addMovement(activity);
        openDropbox(activity, R.id.buttonRestore);
        ListView list = BackupsTest.waitForList();
        assertEquals(1, list.getCount());
        // The only listed backup is restored, and the OK button confirms it.
        list.performItemClick(null, 0, 0);
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null));
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        // The movement added after the backup is gone once the restore is done.
        assertEquals(before, BackupsTest.movements(activity));
    }

    @Test
    public void uploadShowsAsLastBackup() throws Exception {
        ActivityMain activity = TestApp.start();
        upload(activity).get().findViewById(R.id.buttonClose).performClick();
        Functions functions = new Functions(activity);
        // A new backups dialog reads the last-backup date again and shows today's date in display
        // form.
        TextView text = new DialogBackups(activity).showDialog().findViewById(R.id.textLastBackup);
        assertEquals(activity.getString(R.string.backup_last, functions.getDateToDisplay(functions.getDate())), text.getText().toString());
    }

    @Test
    public void automaticBackupGoesToDropbox() throws Exception {
        ActivityMain activity = TestApp.start();
        Functions functions = new Functions(activity);
        int week = functions.getWeekInteger(functions.getDate());
        // Storing a token directly skips the sign-in screen. The weekly value is built as in the
        // Drive test, always between 1 and 6.
        functions.getSharedPreferences().edit().putInt("automatic_backup_weekly", week % 6 + 1)
                .putInt("backup_destination", BackupManager.BACKUP_DROPBOX)
                .putString("dropbox_token", "local-token-" + AuthActivity.LOCAL_ACCOUNT).commit();

        ActivityMain restarted = TestApp.start();
        // The restarted main activity starts DropboxV2 by itself, because the automatic backup is
        // due.
        DropboxV2 upload = Robolectric.buildActivity(DropboxV2.class, shadowOf(restarted).getNextStartedActivity()).setup().get();
        assertTrue(ServerRule.idleUntil(() -> upload.findViewById(R.id.buttonClose).isShown()));
        File[] files = ((DropboxHandler) server.server.handler("/dropbox/")).getRoot().listFiles();
        assertEquals(1, files.length);
        // An automatic upload is named with today's date.
        assertEquals("database_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".sqlite", files[0].getName());
    }
}
