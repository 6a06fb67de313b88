/*
 * Robolectric tests of e-mail backups against the stub mail handler that the ServerRule's server
 * serves under "/mail/". Each mail the app sends is stored in a numbered outbox folder holding
 * mail.txt and any attachment; readMail waits for that file and returns its text. tapOnEmail and
 * enterPassword drive the backups dialog through BackupsTest helpers, and password pulls the
 * digits after "Password: ". The app works asynchronously, so every step waits with
 * ServerRule.idleUntil before it asserts.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mic.app.gastosdiarios.activities.ActivityMain;
import stubs.server.MailHandler;

/**
 * Backups by e-mail (J21): a backup file mailed (read in the server's outbox), the password sent
 * by mail, the e-mail's backups opened and one restored, the daily switch, a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class MailBackupsTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    private MailHandler mail() {
        // Looks up the stub handler registered for the "/mail/" path.
        return server.server.handler("/mail/");
    }

    private File mailFolder(int number) {
        // Mails are numbered in the order they are sent during a test, so 1 is the first mail and
        // 2 the second.
        return new File(mail().outbox, String.valueOf(number));
    }

    private String readMail(int number) throws Exception {
        // idleUntil reports whether the condition came true; asserting on it makes a mail that
        // never arrives fail the test instead of hanging.
        assertTrue(ServerRule.idleUntil(() -> new File(mailFolder(number), "mail.txt").exists()));
        return new String(Files.readAllBytes(new File(mailFolder(number), "mail.txt").toPath()));
    }

    private static String password(String mail) {
        // Takes the first run of digits after "Password: "; the assert fails with the whole mail
        // as its message when none is found.
        Matcher matcher = Pattern.compile("Password: (\\d+)").matcher(mail);
        assertTrue(mail, matcher.find());
        return matcher.group(1);
    }

    /** Opens the backups dialog with e-mail chosen, taps one of its buttons and gives the e-mail. */
    private static Dialog tapOnEmail(Activity activity, int button, String email) {
        // Opens the backups dialog with the e-mail option selected and taps the given button, then
        // fills in the address and confirms.
        BackupsTest.tapOn(activity, R.id.radioEmail, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editEmail)).setText(email);
        BackupsTest.click(dialog, R.id.buttonOk);
        return dialog;
    }

    private static void enterPassword(Dialog dialog, String password) throws Exception {
        // The password field becomes visible only after the server has answered, so the test waits
        // for it before typing.
        assertTrue(ServerRule.idleUntil(() -> dialog.findViewById(R.id.editPassword).getVisibility() == View.VISIBLE));
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(password);
        BackupsTest.click(dialog, R.id.buttonOk);
    }

    @Test
    public void mailBackupAndRestoreIt() throws Exception {
        ActivityMain activity = TestApp.start();
        int before = BackupsTest.movements(activity);
        tapOnEmail(activity, R.id.buttonBackup, "ana@example.com");
        // The result dialog shows the address in textLine2 once the backup has been mailed.
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textLine2) != null));
        assertEquals("ana@example.com", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine2)).getText().toString());
        String sent = readMail(1);
        assertTrue(sent, sent.startsWith("To: ana@example.com\n"));
        // Takes the first backup file the activity lists and expects its name in the mail and an
        // attachment of the same byte length.
        File backup = BackupsTest.backups(activity)[0];
        assertTrue(sent, sent.contains("Attachment: " + backup.getName()));
        assertEquals(backup.length(), new File(mailFolder(1), backup.getName()).length());

        // Adds one movement, so a successful restore is visible as the count going back to its
        // earlier value.
        BackupsTest.addMovement(activity);
        Dialog dialog = tapOnEmail(activity, R.id.buttonRestore, "ana@example.com");
        // The send-password link appears once the restore request has reached the server.
        assertTrue(ServerRule.idleUntil(() -> dialog.findViewById(R.id.textSendPassword).getVisibility() == View.VISIBLE));
        BackupsTest.click(dialog, R.id.textSendPassword);
        String password = password(readMail(2));

        // Picks a six-digit code that cannot equal the mailed one: 111111 if the mail said 000000,
        // otherwise 000000.
        enterPassword(dialog, "000000".equals(password) ? "111111" : "000000");
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textLine2) != null));
        assertEquals("Wrong password", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine2)).getText().toString());

        enterPassword(dialog, password);
        // Taps the first backup in the list and confirms the restore.
        BackupsTest.waitForList().performItemClick(null, 0, 0);
        BackupsTest.click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        // The count returns to its value before the added movement only if the backup replaced the
        // current data.
        assertTrue(ServerRule.idleUntil(() -> BackupsTest.movements(activity) == before));
    }

    @Test
    public void newEmailGetsPasswordAndDailySwitch() throws Exception {
        ActivityMain activity = TestApp.start();
        // Uses a fresh address, so the password mail is the first mail of this test.
        Dialog dialog = tapOnEmail(activity, R.id.buttonRestore, "luis@example.com");
        assertTrue(ServerRule.idleUntil(() -> dialog.findViewById(R.id.textSendPassword).getVisibility() == View.VISIBLE));
        BackupsTest.click(dialog, R.id.textSendPassword);
        String mail = readMail(1);
        assertTrue(mail, mail.startsWith("To: luis@example.com\n"));

        enterPassword(dialog, password(mail));
        View daily = dialog.findViewById(R.id.switchOnOff);
        assertTrue(ServerRule.idleUntil(() -> daily.getVisibility() == View.VISIBLE));
        daily.performClick();
        // The switch must reach the server: the stub's account for this address ends up with its
        // daily flag set.
        assertTrue(ServerRule.idleUntil(() -> mail().account("luis@example.com").daily));
    }
}
