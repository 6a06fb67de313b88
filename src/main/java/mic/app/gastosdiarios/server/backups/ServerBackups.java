/*
 * Each execute call shows a progress dialog, makes one RequestBackups call and turns its callback
 * into an information or error dialog; the listing case chains two calls, searchBackups then
 * getFileList, before showBackups builds the list. Taps in that list reach the static
 * onBackupDialogClick and onBackupsDialogClick through MultiActionClickListener, and those lead to
 * download or delete. A downloaded backup's JSON content goes to restore, which first gathers
 * every table's records and the id-to-name maps, then rewrites the database in a single
 * transaction and recreates the activity only when that succeeds.
 */
package mic.app.gastosdiarios.server.backups;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.MultiActionClickListener;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.server.Services;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The app's server as a destination of the backups dialog: upload the JSON of every table now (or
 * as the automatic backup), list this user's backups, restore one and delete the checked ones.
 */
public class ServerBackups {

    /**
     * Log tag for the failure caught in restore.
     */
    private static final String TAG = "SERVER_BACKUPS";

    /**
     * For each table the restore writes: the app's table, the table's name in the backup, then its
     * fields as "backup key:column" (or the key alone when the column has the same name).
     */
    private static final String[][] TABLES = {
            {Database.TABLE_ACCOUNTS, Services.BACKUP_ACCOUNTS, "id_account:_id", "name:account", "detail", "sign",
                    "income", "expense", "initial_balance", "final_balance:balance", "month", "year", "positive_max",
                    "negative_max", "iso_code", "selected", "value_type", "include_total", "rate", "icon_name:icon"},
            {Database.TABLE_AUTOMATICS, Services.BACKUP_AUTOMATICS, "id_operation:_id", "id_account:account",
                    "id_category:category", "period", "repeat_number:repeat", "each_number:each", "enabled", "amount",
                    "sign", "detail", "initial_date", "next_date", "operation_code:code", "counter"},
            {Database.TABLE_BUDGETS, Services.BACKUP_BUDGETS, "id_account:account", "id_category:category", "period",
                    "amount", "budget", "initial_date", "final_date", "number"},
            {Database.TABLE_CARDVIEWS, Services.BACKUP_CARDVIEWS, "id_card", "name", "period", "sign", "show_card:show",
                    "number"},
            {Database.TABLE_CATEGORIES, Services.BACKUP_CATEGORIES, "id_category:_id", "id_account:account",
                    "name:category", "sign", "icon_name:icon", "number"},
            {Database.TABLE_MOVEMENTS, Services.BACKUP_MOVEMENTS, "id_account:account", "id_category:category",
                    "date_idx", "amount", "sign", "detail", "date_record:date", "time_record:time", "confirmed",
                    "transfer", "day", "week", "fortnight", "month", "year", "operation_code:code", "picture", "iso_code"},
            {Database.TABLE_PREFERENCES, Services.BACKUP_PREFERENCES, "key_name:key", "value"}
    };

    private final Activity activity;
    private final BackupManager backupManager;
    private final CustomDialog customDialog;
    private final DialogBackups dialogBackups;
    private final Functions functions;
    /**
     * Every server call, and the JSON helpers used by restore and getRecords, go through this one
     * instance.
     */
    private final RequestBackups requestBackups;

    public ServerBackups(Activity activity) {
        this.activity = activity;
        backupManager = new BackupManager(activity);
        customDialog = new CustomDialog(activity);
        dialogBackups = new DialogBackups(activity);
        functions = new Functions(activity);
        requestBackups = new RequestBackups(activity);
    }

    /**
     * @param operation Services.UPLOAD_FILE, UPLOAD_AUTOMATIC_BACKUP (no dialogs) or GET_FILE_LIST
     */
    public void execute(int operation) {
        // An operation not listed below does nothing.
        switch (operation) {
            case Services.UPLOAD_FILE: {
                // The callback dismisses this progress dialog before anything else, so it is
                // closed before the result dialog opens.
                Dialog dialogProgress = dialogBackups.showProgress(R.string.backup_server, R.string.message_dropbox_01);
                requestBackups.uploadBackup(false, (success, message) -> {
                    dialogProgress.dismiss();
                    if (success) {
                        // The backup date is saved only when the upload succeeded, here and in the
                        // automatic case.
                        backupManager.saveBackupDate(BackupManager.BACKUP_SERVER);
                        customDialog.showDialog(R.string.message_file_uploaded, "", R.layout.dialog_information);
                    } else {
                        dialogBackups.showError(message);
                    }
                });
                break;
            }
            // Runs without any dialog: a failure is dropped silently and only a success records
            // the date.
            case Services.UPLOAD_AUTOMATIC_BACKUP:
                requestBackups.uploadBackup(true, (success, message) -> {
                    if (success) {
                        backupManager.saveBackupDate(BackupManager.BACKUP_SERVER);
                    }
                });
                break;
            case Services.GET_FILE_LIST: {
                Dialog dialogProgress = dialogBackups.showProgress(R.string.backup_server, R.string.message_progress_07);
                // searchBackups first tells whether any backup exists; the list is only requested
                // when the call succeeded and found is true.
                requestBackups.searchBackups((success, message, found) -> {
                    if (success && found) {
                        requestBackups.getFileList((listed, text, backups) -> {
                            dialogProgress.dismiss();
                            if (listed) {
                                showBackups(backups);
                            } else {
                                dialogBackups.showError(text);
                            }
                        });
                    } else {
                        // Success without found means the server answered but holds no backups,
                        // which is shown as information rather than as an error.
                        dialogProgress.dismiss();
                        if (success) {
                            customDialog.showDialog(R.string.backup_none, "", R.layout.dialog_information);
                        } else {
                            dialogBackups.showError(message);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * A tap on a backup asks before restoring it; the delete button opens the same backups with
     * check marks.
     */
    private void showBackups(List<ModelFileBackup> backups) {
        // rows and ids are filled in the same order, so one list position indexes both; a row
        // shows the creation date and, on the next line, where the backup was created.
        List<String> rows = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (ModelFileBackup backup : backups) {
            rows.add(backup.getDateCreated() + "\n" + backup.getCreatedIn());
            ids.add(backup.getIdBackup());
        }
        // The first callback handles a tap on a row position; the second handles the delete
        // button.
        dialogBackups.showList(R.string.backup_server, "", rows, position -> {
            Dialog dialogConfirm = dialogBackups.showConfirmRestore();
            // The progress dialog is only built here; download shows it after the confirm dialog
            // is dismissed.
            Dialog dialogProgress = dialogBackups.buildProgress(R.string.backup_server);
            // The listener is handed this object, the confirm dialog, the tapped backup's id and
            // the progress dialog, the arguments download needs.
            dialogConfirm.findViewById(R.id.buttonOk).setOnClickListener(
                    new MultiActionClickListener(this, dialogConfirm, ids.get(position), dialogProgress, 2));
        }, () -> {
            // The same idsChecked list is handed to the checklist dialog and to the delete
            // listener, so delete receives whatever ids that one list holds when the button is
            // pressed.
            List<String> idsChecked = new ArrayList<>();
            Dialog dialogChecklist = dialogBackups.showChecklist(R.string.backup_server, rows, ids, idsChecked);
            Dialog dialogProgress = dialogBackups.buildProgress(R.string.backup_server);
            dialogChecklist.findViewById(R.id.buttonDeleteAll).setOnClickListener(
                    new MultiActionClickListener(this, idsChecked, dialogChecklist, dialogProgress));
        });
    }

    // Restore the selected backup
    public static void onBackupDialogClick(ServerBackups serverBackups, Dialog dialog, String data, Dialog extra, View view) {
        // dialog is the confirm dialog and extra the progress dialog, in the order download
        // expects.
        serverBackups.download(data, dialog, extra);
    }

    // Delete the checked backups
    public static void onBackupsDialogClick(ServerBackups serverBackups, List data, Dialog dialog, Dialog extra, View view) {
        // data is the list of checked ids; an empty list leaves the checklist open with a toast.
        serverBackups.delete(data, dialog, extra);
    }

    private void download(String idBackup, Dialog dialog, Dialog dialogProgress) {
        // The confirm dialog closes before the progress dialog shows, so only one of them is on
        // screen while the download runs.
        dialog.dismiss();
        dialogProgress.show();
        requestBackups.downloadBackup(idBackup, (success, message, json) -> {
            dialogProgress.dismiss();
            if (success) {
                // restore runs on the JSON array that getArrayContent takes from the reply, and
                // its boolean result is what showRestored reports.
                dialogBackups.showRestored(restore(requestBackups.getArrayContent(json)));
            } else {
                dialogBackups.showError(message);
            }
        });
    }

    private void delete(List<String> ids, Dialog dialog, Dialog dialogProgress) {
        // With nothing checked no request is made and the checklist stays open, so rows can still
        // be checked.
        if (ids.isEmpty()) {
            functions.toast(R.string.message_attention_23);
            return;
        }
        dialog.dismiss();
        dialogProgress.show();
        requestBackups.deleteBackups(ids, (success, message) -> {
            dialogProgress.dismiss();
            if (success) {
                functions.toast(R.string.message_toast_02);
            } else {
                dialogBackups.showError(message);
            }
        });
    }

    /**
     * Writes the tables of a backup over the app's, in one transaction, and reopens the screens.
     * Accounts and categories come back with their ids; other tables name them, so the ids of the
     * backup are turned back into names (the extras table holds the names the backup had no row
     * for). Dates and times go back to the app's forms. Of the currencies only the selected ones
     * are in a backup: they are selected again.
     */
    private boolean restore(JSONArray content) {
        // Tables are keyed by their name in the backup; an entry without a records array is
        // skipped, and a repeated name keeps the last one.
        Map<String, JSONArray> tables = new HashMap<>();
        for (int i = 0; i < content.length(); i++) {
            JSONObject table = requestBackups.getJSON(i, content);
            JSONArray records = table.optJSONArray("records");
            if (records != null) {
                tables.put(table.optString("table"), records);
            }
        }
        // A backup with no usable table returns false before the database is opened, so the
        // current data stays as it is.
        if (tables.isEmpty()) {
            return false;
        }
        Map<String, String> accounts = new HashMap<>();
        Map<String, String> categories = new HashMap<>();
        // Ids 10001 and 10002 are seeded with the R.string.account_all and R.string.category_all
        // texts, so records naming them get those texts; a backup record with the same id
        // overwrites the seed.
        accounts.put("10001", activity.getString(R.string.account_all));
        categories.put("10002", activity.getString(R.string.category_all));
        for (JSONObject record : getRecords(tables, Services.BACKUP_ACCOUNTS)) {
            accounts.put(record.optString("id_account"), record.optString("name"));
        }
        for (JSONObject record : getRecords(tables, Services.BACKUP_CATEGORIES)) {
            categories.put(record.optString("id_category"), record.optString("name"));
        }
        // An extras record with an empty category is an account name keyed by id_extra; otherwise
        // it is a category name under that key. Extras are read after accounts and categories, so
        // an id_extra equal to an existing id replaces that name.
        for (JSONObject record : getRecords(tables, Services.BACKUP_EXTRAS)) {
            String category = record.optString("category");
            (category.isEmpty() ? accounts : categories).put(record.optString("id_extra"),
                    category.isEmpty() ? record.optString("account") : category);
        }
        // A backup names a transfer leg's category (the other account) "10000"; the two legs share
        // their date_idx, so each leg gets the account of the other.
        Map<String, List<String>> transfers = new HashMap<>();
        // Only movements whose id_category is 10000 are gathered; each date_idx collects the
        // id_account of its legs in record order.
        for (JSONObject record : getRecords(tables, Services.BACKUP_MOVEMENTS)) {
            if (record.optString("id_category").equals("10000")) {
                transfers.computeIfAbsent(record.optString("date_idx"), idx -> new ArrayList<>())
                        .add(record.optString("id_account"));
            }
        }

        // All writes, from the first resetTable to the currency flags, run inside this one
        // transaction: if a step throws, endTransaction runs without setTransactionSuccessful and
        // the changes are rolled back rather than kept halfway.
        Database database = new Database(activity);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String[] table : TABLES) {
                // resetTable runs for every table in TABLES, even one the backup lacks, before
                // that table's records are saved.
                database.resetTable(table[0]);
                for (JSONObject record : getRecords(tables, table[1])) {
                    ContentValues values = new ContentValues();
                    for (int i = 2; i < table.length; i++) {
                        // Example: id_account:_id splits into the backup key id_account and the
                        // column _id; a plain entry such as detail gives the same word for both.
                        String[] field = table[i].split(":");
                        String column = field[field.length - 1];
                        // A key missing from the record leaves its column out of values instead of
                        // writing an empty string.
                        if (record.has(field[0])) {
                            String value = record.optString(field[0]);
                            // The name check keeps an entry like name:account, whose value is
                            // already a name, from being looked up as an id. An id with no known
                            // name is written as an empty string.
                            if (column.equals(Database.FIELD_ACCOUNT) && !field[0].equals("name")) {
                                value = accounts.containsKey(value) ? accounts.get(value) : "";
                            } else if (column.equals(Database.FIELD_CATEGORY) && !field[0].equals("name")) {
                                // legs holds the transfer accounts gathered for this record's
                                // date_idx.
                                List<String> legs = transfers.get(record.optString("date_idx"));
                                // The swap to the other account needs exactly two legs under the
                                // date_idx; otherwise the value is looked up among the categories
                                // like any other id.
                                if (value.equals("10000") && legs != null && legs.size() == 2) {
                                    // Example: legs [3, 7] and this record's id_account 7 give
                                    // indexOf 1, so 1 - 1 = 0 picks 3, the other leg, which the
                                    // next line turns into that account's name.
                                    value = legs.get(1 - legs.indexOf(record.optString("id_account")));
                                    value = accounts.containsKey(value) ? accounts.get(value) : "";
                                } else {
                                    value = categories.containsKey(value) ? categories.get(value) : "";
                                }
                            } else if (column.endsWith("date")) {
                                // This covers columns ending in date, such as initial_date,
                                // next_date and date. A value in year-month-day order has
                                // characters 8-9, 5-6 and 0-3 rearranged to day/month/year; one
                                // starting with 0000 or shorter than ten characters becomes empty.
                                value = value.startsWith("0000") || value.length() < 10 ? ""
                                        : value.substring(8, 10) + "/" + value.substring(5, 7) + "/" + value.substring(0, 4);
                            } else if (column.equals(Database.FIELD_TIME)) {
                                // Functions.getTimeApp converts the backup's time into the form
                                // the app stores.
                                value = functions.getTimeApp(value);
                            }
                            values.put(column, value);
                        }
                    }
                    database.save(table[0], 0, values);
                }
            }
            // Currencies are not rewritten: all are unselected, then each iso_code listed in the
            // backup is selected again.
            database.unSelectAllCurrencies();
            for (JSONObject record : getRecords(tables, Services.BACKUP_CURRENCIES)) {
                database.setISOCode(record.optString("iso_code"));
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            // On failure the error is only logged and false is returned; the finally block still
            // ends the transaction, and the activity is not recreated.
            Log.e(TAG, "restore(): " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        // Recreating the activity makes its screens read the restored tables.
        activity.recreate();
        return true;
    }

    /**
     * Returns an empty list when the backup has no table of that name, so callers can loop without
     * a null check.
     */
    private List<JSONObject> getRecords(Map<String, JSONArray> tables, String name) {
        List<JSONObject> records = new ArrayList<>();
        JSONArray array = tables.get(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            records.add(requestBackups.getJSON(i, array));
        }
        return records;
    }
}
