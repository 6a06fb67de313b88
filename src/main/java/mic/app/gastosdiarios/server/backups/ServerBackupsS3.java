/*
 * execute builds one e-mail dialog whose OK button walks through the steps, while the fields
 * dialog, email and found carry the state between callbacks. The first press saves the e-mail and
 * either mails a backup file through sendFile or asks the server about the e-mail through
 * checkEmail. A successful checkEmail reveals the password field, so later presses go to
 * openBackups, which shows the daily switch and the backup list. A tapped backup reaches restore
 * through MultiActionClickListener, which downloads the file with the typed password and hands it
 * to BackupManager.
 */
package mic.app.gastosdiarios.server.backups;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.fragments.MultiActionClickListener;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.server.RequestMail;
import mic.app.gastosdiarios.server.Services;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

/**
 * E-mail as a destination of the backups dialog. Backing up mails a backup file to the e-mail,
 * where the server keeps it. Restoring asks for the e-mail, then its password (sent by mail: a new
 * e-mail gets one, a known one gets it again), opens the backups kept for it, restores the one
 * tapped, and shows the server's daily backup switch for that e-mail.
 */
public class ServerBackupsS3 {

    // MultiActionClickListener action that lands in onBackupDialogClick
    private static final int ACTION_RESTORE = 4;

    private final Activity activity;
    private final BackupManager backupManager;
    private final CustomDialog customDialog;
    private final DialogBackups dialogBackups;
    private final Functions functions;
    private final SharedPreferences preferences;
    private final RequestBackupsS3 requestBackups;
    private final RequestMail requestMail;

    /**
     * Rebuilt by each execute call; the callbacks below read it to show or close its views.
     */
    private Dialog dialog;
    private EditText editEmail, editPassword;
    private TextView textMessage;
    /**
     * The trimmed e-mail taken on the last OK press; every request uses it.
     */
    private String email = "";
    /**
     * Set by checkEmail and turned true once a password is sent; it picks which service sends the
     * password.
     */
    private boolean found;

    public ServerBackupsS3(Activity activity) {
        this.activity = activity;
        backupManager = new BackupManager(activity);
        customDialog = new CustomDialog(activity);
        dialogBackups = new DialogBackups(activity);
        functions = new Functions(activity);
        preferences = functions.getSharedPreferences();
        requestBackups = new RequestBackupsS3(activity);
        requestMail = new RequestMail();
    }

    /**
     * @param operation Services.SEND_EMAIL_FILE (back up by mail) or GET_FILE_LIST (restore)
     */
    public void execute(int operation) {
        dialog = customDialog.buildDialog(R.layout.dialog_backup_email, true);
        textMessage = customDialog.setTextDialog(R.id.textMessage);
        editEmail = customDialog.setEditDialog(R.id.editEmail);
        editPassword = customDialog.setEditDialog(R.id.editPassword);
        customDialog.setTextAccent(R.id.textSendPassword).setOnClickListener(v -> sendPassword());
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
        textMessage.setText(operation == Services.SEND_EMAIL_FILE ? R.string.backup_email_file : R.string.backup_email_open);
        // The field starts with the e-mail saved under backup_email, or empty the first time.
        editEmail.setText(preferences.getString("backup_email", ""));

        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            email = editEmail.getText().toString().trim();
            // Saved before any request, even one that later fails.
            preferences.edit().putString("backup_email", email).apply();
            if (operation == Services.SEND_EMAIL_FILE) {
                sendFile();
            } else if (editPassword.getVisibility() == View.VISIBLE) {
                openBackups(editPassword.getText().toString());
            } else {
                checkEmail();
            }
        });
    }

    private void sendFile() {
        File file = backupManager.createBackup();
        // A null file from createBackup stops here with an attention dialog, and nothing is
        // mailed.
        if (file == null) {
            customDialog.showDialog(R.string.message_drive_09, "", R.layout.dialog_attention);
            return;
        }
        Dialog dialogProgress = dialogBackups.showProgress(R.string.backup_email, R.string.message_dropbox_01);
        requestMail.sendFile(email, file, (success, message) -> {
            dialogProgress.dismiss();
            if (success) {
                // The e-mail dialog closes only on success; after a failure it stays open for
                // another try.
                dialog.dismiss();
                backupManager.saveBackupDate(BackupManager.BACKUP_EMAIL);
                customDialog.showDialog(R.string.backup_mail_sent, email, R.layout.dialog_information);
            } else {
                dialogBackups.showError(message);
            }
        });
    }

    private void checkEmail() {
        Dialog dialogProgress = dialogBackups.showProgress(R.string.backup_email, R.string.message_progress_07);
        requestBackups.checkEmail(email, (success, message, found) -> {
            dialogProgress.dismiss();
            if (success) {
                this.found = found;
                // The e-mail field is locked so the password typed next goes with the e-mail that
                // was checked.
                editEmail.setEnabled(false);
                editPassword.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.textSendPassword).setVisibility(View.VISIBLE);
                textMessage.setText(found ? R.string.backup_email_known : R.string.backup_email_new);
            } else {
                dialogBackups.showError(message);
            }
        });
    }

    /**
     * A new e-mail gets its backups and password from the backup service; a known one gets its
     * password again by mail.
     */
    private void sendPassword() {
        Services.OnFinished callback = (success, message) -> {
            if (success) {
                // Once a password is sent the e-mail counts as known, so a second tap asks
                // RequestMail for it again instead of the backup service.
                found = true;
                textMessage.setText(R.string.backup_password_sent);
            } else {
                dialogBackups.showError(message);
            }
        };
        if (found) {
            requestMail.sendPassword(email, callback);
        } else {
            requestBackups.sendPassword(email, callback);
        }
    }

    private void openBackups(String password) {
        Dialog dialogProgress = dialogBackups.showProgress(R.string.backup_email, R.string.message_progress_07);
        requestBackups.accessBackups(email, password, (success, message, json) -> {
            dialogProgress.dismiss();
            if (success) {
                // The switch starts checked only when the reply's daily value is exactly 1.
                showDailySwitch(password, requestBackups.getString("daily", json).equals("1"));
                showBackups(requestBackups.getBackupList(json));
            } else {
                dialogBackups.showError(message);
            }
        });
    }

    private void showDailySwitch(String password, boolean daily) {
        Switch switchDaily = dialog.findViewById(R.id.switchOnOff);
        switchDaily.setChecked(daily);
        switchDaily.setVisibility(View.VISIBLE);
        // The listener is set after setChecked, so the initial state sends no request; each later
        // toggle sends one with the password given to openBackups.
        switchDaily.setOnCheckedChangeListener((button, checked) ->
                requestBackups.setDaily(email, password, checked, (success, message) -> {
                    if (success) {
                        functions.toast(R.string.message_toast_01);
                    } else {
                        dialogBackups.showError(message);
                    }
                }));
    }

    private void showBackups(List<ModelFileBackup> backups) {
        List<String> rows = new ArrayList<>();
        for (ModelFileBackup backup : backups) {
            rows.add(backup.getDateCreated() + "\n" + backup.getCreatedIn());
        }
        // No delete callback is passed, so only the tap-to-restore action is wired.
        dialogBackups.showList(R.string.backup_email, email, rows, position -> {
            Dialog dialogConfirm = dialogBackups.showConfirmRestore();
            Dialog dialogProgress = dialogBackups.buildProgress(R.string.backup_email);
            ((TextView) dialogProgress.findViewById(R.id.textMessage)).setText(R.string.message_dropbox_02);
            dialogConfirm.findViewById(R.id.buttonOk).setOnClickListener(new MultiActionClickListener(this,
                    dialogConfirm, backups.get(position).getIdBackup(), dialogProgress, ACTION_RESTORE));
        }, null);
    }

    // Restore the selected backup
    public static void onBackupDialogClick(ServerBackupsS3 serverBackups, Dialog dialog, String data, Dialog extra, View view) {
        serverBackups.restore(data, dialog, extra);
    }

    /**
     * The backup is a database file: it is written to the temporary folder and restored from there.
     */
    private void restore(String idBackup, Dialog dialogConfirm, Dialog dialogProgress) {
        dialogConfirm.dismiss();
        // Both the confirm dialog and the e-mail dialog close, leaving only the progress dialog
        // during the download.
        dialog.dismiss();
        dialogProgress.show();
        // The password is read from the field at this moment, not kept from openBackups.
        requestBackups.downloadFile(email, editPassword.getText().toString(), idBackup, data -> {
            dialogProgress.dismiss();
            // The bytes are stored under the backup id, and that same id finds the file
            // BackupManager restores.
            requestBackups.writeToFile(activity, idBackup, data);
            dialogBackups.showRestored(backupManager.restore(backupManager.getFileContainer(idBackup)));
        }, (success, message) -> {
            // On a download error no file is written and only the error is shown.
            dialogProgress.dismiss();
            dialogBackups.showError(message);
        });
    }
}
