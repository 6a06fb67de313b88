package mic.app.gastosdiarios.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import app.dialogs.listeners.DialogBackupClickListener;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.server.Services;
import mic.app.gastosdiarios.server.backups.ServerBackups;
import mic.app.gastosdiarios.server.backups.ServerBackupsS3;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The backups dialog opened from settings: the user picks a destination (this device, Google
 * Drive, Dropbox, the app's server or e-mail) and backs up to it now or restores from it, and
 * chooses how often the automatic backup runs. The destination stays chosen for the automatic
 * backup ("backup_destination").
 */
public class DialogBackups {

    // Radio buttons in the order of the BackupManager.BACKUP_ codes, from BACKUP_DEVICE (1)
    private static final int[] DESTINATIONS = {R.id.radioDevice, R.id.radioDrive, R.id.radioDropbox,
            R.id.radioServer, R.id.radioEmail};
    // Radio buttons in the order of the BackupManager.AUTOMATIC_ values
    private static final int[] FREQUENCIES = {R.id.radioOff, R.id.radioWeekly, R.id.radioMonthly};

    private final Activity activity;
    private final BackupManager backupManager;
    private final CustomDialog customDialog;
    private final Functions functions;
    private final SharedPreferences preferences;

    private Dialog dialog;
    private TextView textLastBackup;
    private int destination;

    public DialogBackups(Activity activity) {
        this.activity = activity;
        backupManager = new BackupManager(activity);
        customDialog = new CustomDialog(activity);
        functions = new Functions(activity);
        preferences = functions.getSharedPreferences();
    }

    public Dialog showDialog() {
        dialog = customDialog.buildDialog(R.layout.dialog_backup_options, true);
        RadioGroup radioDestinations = dialog.findViewById(R.id.radioDestinations);
        RadioGroup radioAutomatic = dialog.findViewById(R.id.radioAutomatic);
        textLastBackup = customDialog.setTextDialog(R.id.textLastBackup);
        View buttonBackup = customDialog.setButtonDialog(R.id.buttonBackup);
        View buttonRestore = customDialog.setButtonDialog(R.id.buttonRestore);
        for (int id : DESTINATIONS) {
            customDialog.setRadioButtonDialog(id);
        }
        for (int id : FREQUENCIES) {
            customDialog.setRadioButtonDialog(id);
        }

        destination = preferences.getInt("backup_destination", BackupManager.BACKUP_DEVICE);
        // Destination codes start at 1, so code n checks DESTINATIONS[n - 1]; a stored code must
        // be 1 to 5.
        radioDestinations.check(DESTINATIONS[destination - 1]);
        // The stored frequency is itself the index into FREQUENCIES; weekly is used when none is
        // saved.
        radioAutomatic.check(FREQUENCIES[preferences.getInt("automatic_backup", BackupManager.AUTOMATIC_WEEKLY)]);
        setTextLastBackup();

        // Listeners are set after the saved choices are checked, so restoring them writes nothing
        // back.
        radioDestinations.setOnCheckedChangeListener((group, id) -> {
            // From index back to code, e.g. the third button gives 3. An unknown id gives index 0,
            // which is the device.
            destination = indexOf(DESTINATIONS, id) + 1;
            preferences.edit().putInt("backup_destination", destination).apply();
            // Each destination keeps its own last backup date, so the text changes with the
            // choice.
            setTextLastBackup();
        });
        radioAutomatic.setOnCheckedChangeListener((group, id) ->
                preferences.edit().putInt("automatic_backup", indexOf(FREQUENCIES, id)).apply());

        buttonBackup.setOnClickListener(new DialogBackupClickListener(this, 0));
        buttonRestore.setOnClickListener(new DialogBackupClickListener(this, 1));
        return dialog;
    }

    // Back up now
    public static void onBackupClick(DialogBackups dialog, View view) {
        dialog.backUp();
    }

    // Restore
    public static void onRestoreClick(DialogBackups dialog, View view) {
        dialog.restore();
    }

    private void backUp() {
        // A destination outside the five codes does nothing.
        switch (destination) {
            case BackupManager.BACKUP_DEVICE:
                // Only a backup actually written is dated and reported. A null file means none
                // could be made.
                File file = backupManager.createBackup();
                if (file != null) {
                    backupManager.saveBackupDate(BackupManager.BACKUP_DEVICE);
                    setTextLastBackup();
                    customDialog.showDialog(R.string.backup_created, file.getName(), R.layout.dialog_information);
                } else {
                    customDialog.showDialog(R.string.message_drive_09, "", R.layout.dialog_attention);
                }
                break;
            case BackupManager.BACKUP_DRIVE:
            case BackupManager.BACKUP_DROPBOX:
                // A backup of this device is what is uploaded
                File upload = backupManager.createBackup();
                if (upload != null) {
                    // No date is saved here; this only opens the upload screen.
                    startCloud(DriveV3.UPLOAD_FILE, upload);
                } else {
                    customDialog.showDialog(R.string.message_drive_09, "", R.layout.dialog_attention);
                }
                break;
            case BackupManager.BACKUP_SERVER:
                new ServerBackups(activity).execute(Services.UPLOAD_FILE);
                break;
            case BackupManager.BACKUP_EMAIL:
                new ServerBackupsS3(activity).execute(Services.SEND_EMAIL_FILE);
                break;
        }
    }

    /**
     * A restore replaces the data and reopens the screens, so this dialog closes first.
     */
    private void restore() {
        dialog.dismiss();
        switch (destination) {
            case BackupManager.BACKUP_DEVICE:
                showDeviceBackups();
                break;
            case BackupManager.BACKUP_DRIVE:
            case BackupManager.BACKUP_DROPBOX:
                startCloud(DriveV3.GET_FILE_LIST, null);
                break;
            case BackupManager.BACKUP_SERVER:
                new ServerBackups(activity).execute(Services.GET_FILE_LIST);
                break;
            case BackupManager.BACKUP_EMAIL:
                new ServerBackupsS3(activity).execute(Services.GET_FILE_LIST);
                break;
        }
    }

    /**
     * Google Drive and Dropbox work in their own screen (DriveV3, DropboxV2), which takes the same
     * action codes and, for an upload, the file. On Drive the user's backup is kept as
     * database.sqlite, which DriveV3 overwrites and types as the user's.
     */
    private void startCloud(int action, File file) {
        // Any destination other than Drive opens Dropbox, so this is only called for those two.
        boolean isDrive = destination == BackupManager.BACKUP_DRIVE;
        Intent intent = new Intent(activity, isDrive ? DriveV3.class : DropboxV2.class)
                .putExtra(isDrive ? "drive_action" : "dropbox_action", action);
        // A file list request carries no file. An upload names it: on Drive always
        // database.sqlite, on Dropbox the local file's name.
        if (file != null) {
            intent.putExtra(isDrive ? "file_drive" : "file_dropbox", isDrive ? "database.sqlite" : file.getName())
                    .putExtra("file_path", file.getPath());
        }
        activity.startActivity(intent);
    }

    private void setTextLastBackup() {
        String date = backupManager.getBackupDate(destination);
        // An empty date means this destination has never been backed up.
        textLastBackup.setText(date.isEmpty() ? activity.getString(R.string.backup_never)
                : activity.getString(R.string.backup_last, functions.getDateToDisplay(date)));
    }

    /**
     * The backup files of this device; a tap asks before restoring one.
     */
    private void showDeviceBackups() {
        // Rows are built in the order of backups, so a list position is also an index into
        // backups.
        List<ModelFileBackup> backups = backupManager.getListBackups();
        List<String> rows = new ArrayList<>();
        for (ModelFileBackup backup : backups) {
            rows.add(getRow(backup));
        }
        // The subtitle shows the path of the backup folder.
        showList(R.string.backup_device, new FileManager(activity).getFolderBackups().getAbsolutePath(), rows, position -> {
            Dialog dialogConfirm = showConfirmRestore();
            // Only OK restores; Cancel just closes the question.
            dialogConfirm.findViewById(R.id.buttonOk).setOnClickListener(v -> {
                dialogConfirm.dismiss();
                showRestored(backupManager.restore(backups.get(position).getFile()));
            });
        }, null);
    }

    /**
     * A backup file of this device as its row shows it: name, then date, time and kind.
     */
    public static String getRow(ModelFileBackup backup) {
        // Name on the first line, then date and time, two spaces, and the kind.
        return backup.getFileName() + "\n" + backup.getFileDate() + " " + backup.getFileTime() + "  " + backup.getFileFormat();
    }

    public Dialog buildList(int title, String subtitle) {
        Dialog dialogList = customDialog.buildDialog(R.layout.dialog_backups, true);
        customDialog.setTitleDialog(R.id.titleDialog).setText(title);
        TextView textSubtitle = customDialog.setTextDialog(R.id.textEmail);
        textSubtitle.setText(subtitle);
        // An empty subtitle hides its line.
        textSubtitle.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        customDialog.setListViewDialog(R.id.listBackups, 1);
        // Hidden until showButtonDelete() shows it.
        customDialog.setButtonDialog(R.id.buttonDeleteAll).setVisibility(View.GONE);
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(v -> dialogList.dismiss());
        return dialogList;
    }

    /**
     * A list of backups (one row each); a tap closes it and hands over the row. With onDelete, a
     * delete button closes it and runs that. With no rows the user is told there are none.
     */
    public void showList(int title, String subtitle, List<String> rows, IntConsumer onSelect, Runnable onDelete) {
        // With no rows no list is built, and neither callback runs.
        if (rows.isEmpty()) {
            customDialog.showDialog(R.string.backup_none, "", R.layout.dialog_information);
            return;
        }
        Dialog dialogList = buildList(title, subtitle);
        if (onDelete != null) {
            showButtonDelete(dialogList).setOnClickListener(v -> {
                dialogList.dismiss();
                onDelete.run();
            });
        }
        ListView listView = dialogList.findViewById(R.id.listBackups);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Closed before onSelect runs, so whatever it opens does not end up under the list.
            dialogList.dismiss();
            onSelect.accept(position);
        });
    }

    /**
     * The list with a check mark on each row: a tap checks or unchecks it and keeps idsChecked (the
     * ids of the checked rows) up to date. The caller gives the delete button its action.
     */
    public Dialog showChecklist(int title, List<String> rows, List<String> ids, List<String> idsChecked) {
        // rows and ids must have the same size and order, since ids.get(position) is the id of the
        // tapped row.
        Dialog dialogList = buildList(title, "");
        ListView listView = dialogList.findViewById(R.id.listBackups);
        List<ModelImageText> items = new ArrayList<>();
        for (String row : rows) {
            items.add(new ModelImageText(row, 0));
        }
        AdapterImageText adapter = new AdapterImageText(activity, functions.isTablet(), items, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ModelImageText item = items.get(position);
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                idsChecked.add(ids.get(position));
            } else {
                // List.remove(Object) drops the first equal id only.
                idsChecked.remove(ids.get(position));
            }
            // Redraws the rows so the check mark follows the item.
            adapter.notifyDataSetChanged();
        });
        // Shown without an action; the caller finds buttonDeleteAll in the returned dialog and
        // sets one.
        showButtonDelete(dialogList);
        return dialogList;
    }

    private TextView showButtonDelete(Dialog dialogList) {
        TextView buttonDelete = dialogList.findViewById(R.id.buttonDeleteAll);
        buttonDelete.setText(R.string.popup_menu_02);
        buttonDelete.setVisibility(View.VISIBLE);
        return buttonDelete;
    }

    /**
     * Asks before a restore; the caller gives the OK button its action.
     */
    public Dialog showConfirmRestore() {
        Dialog dialogConfirm = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04);
        customDialog.setButtonDialog(R.id.buttonOk);
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialogConfirm.dismiss());
        return dialogConfirm;
    }

    public void showRestored(boolean restored) {
        if (restored) {
            Toast.makeText(activity, R.string.message_information_02, Toast.LENGTH_LONG).show();
        } else {
            customDialog.showDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }
    }

    /**
     * A progress dialog (not shown yet) for the requests to a server.
     */
    public Dialog buildProgress(int title) {
        // Not shown here; the caller sets the message and shows it, as showProgress() does.
        Dialog dialogProgress = customDialog.buildPopupDialog(R.layout.dialog_connection);
        dialogProgress.findViewById(R.id.imageLogo).setVisibility(View.GONE);
        ((TextView) dialogProgress.findViewById(R.id.textTitle)).setText(title);
        return dialogProgress;
    }

    public Dialog showProgress(int title, int message) {
        Dialog dialogProgress = buildProgress(title);
        ((TextView) dialogProgress.findViewById(R.id.textMessage)).setText(message);
        dialogProgress.show();
        return dialogProgress;
    }

    /**
     * What the server answered when it did not do what was asked.
     */
    public void showError(String message) {
        customDialog.showDialog(R.string.backup_server_error, message, R.layout.dialog_attention);
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        // An id not in the array gives 0, the first button.
        return 0;
    }
}
