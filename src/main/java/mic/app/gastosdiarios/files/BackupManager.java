package mic.app.gastosdiarios.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.server.Services;
import mic.app.gastosdiarios.server.backups.ServerBackups;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Backups of the app's database file "database" in the backups folder. Automatic backups are named
 * "database_yyyy-MM-dd.sqlite" (26 characters, the form DriveV3 types as automatic); the ones the
 * user makes also carry the time, so each is kept. Restoring copies a file over the database and
 * recreates the activity, so every screen reopens the restored data.
 */
public class BackupManager {

    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = "BACKUP_MANAGER";

    // Destinations of a backup; the date of the last one is kept for each (saveBackupDate)
    public static final int BACKUP_DEVICE = 1;
    public static final int BACKUP_DRIVE = 2;
    public static final int BACKUP_DROPBOX = 3;
    public static final int BACKUP_SERVER = 4;
    public static final int BACKUP_EMAIL = 5;

    // Values of the "automatic_backup" preference
    public static final int AUTOMATIC_OFF = 0;
    public static final int AUTOMATIC_WEEKLY = 1;
    public static final int AUTOMATIC_MONTHLY = 2;

    private static final String DATABASE = "database";
    private static final String EXTENSION = ".sqlite";

    private final Context context;
    private final FileManager fileManager;
    private final Functions functions;
    private final SharedPreferences preferences;

    public BackupManager(Context context) {
        this.context = context;
        fileManager = new FileManager(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * Runs at every start. A weekly backup is due when the week of the month or the month differs
     * from the ones saved with the last backup, a monthly one when the month differs. The file is
     * written here and then handed to the destination the user chose in the backups dialog.
     */
    public void createAutomaticBackup() {
        String date = functions.getDate();
        int week = functions.getWeekInteger(date);
        int month = functions.getMonthInteger(date);
        // Only inequality is tested, so any change of month, even to an earlier one, makes a
        // backup due.
        boolean newMonth = preferences.getInt("automatic_backup_monthly", 0) != month;
        boolean newWeek = preferences.getInt("automatic_backup_weekly", 0) != week;
        // A preference never set means weekly, so automatic backups run until the user turns them
        // off.
        int frequency = preferences.getInt("automatic_backup", AUTOMATIC_WEEKLY);

        // The week is counted within the month, so week 2 of one month equals week 2 of the next.
        // The month test catches that change for weekly backups too.
        if ((frequency == AUTOMATIC_WEEKLY && (newWeek || newMonth)) || (frequency == AUTOMATIC_MONTHLY && newMonth)) {
            // "database" (8) + "_" (1) + a 10-character date + ".sqlite" (7) makes the 26
            // characters getFormat looks for. A second run on the same day writes over the same
            // file.
            String name = DATABASE + "_" + format("yyyy-MM-dd") + EXTENSION;
            File file = createBackup(name);
            if (file != null) {
                // Saved before any upload starts and whatever its outcome, so a failed upload
                // isn't tried again until the next week or month is due.
                saveBackupDate(BACKUP_DEVICE);
                switch (preferences.getInt("backup_destination", BACKUP_DEVICE)) {
                    case BACKUP_DRIVE:
                        // Only once the user has signed in to Drive, which saves the account
                        if (!preferences.getString("backup_email", "").isEmpty()) {
                            context.startActivity(new Intent(context, DriveV3.class)
                                    .putExtra("drive_action", DriveV3.UPLOAD_AUTOMATIC_BACKUP)
                                    .putExtra("file_drive", file.getName())
                                    .putExtra("file_path", file.getPath()));
                        }
                        break;
                    case BACKUP_DROPBOX:
                        // Only once the user has signed in to Dropbox, which saves the token
                        if (!preferences.getString("dropbox_token", "").isEmpty()) {
                            context.startActivity(new Intent(context, DropboxV2.class)
                                    .putExtra("dropbox_action", DropboxV2.UPLOAD_FILE)
                                    .putExtra("file_dropbox", file.getName())
                                    .putExtra("file_path", file.getPath()));
                        }
                        break;
                    case BACKUP_SERVER:
                        // Needs the context to be an Activity; any other context throws
                        // ClassCastException here.
                        new ServerBackups((Activity) context).execute(Services.UPLOAD_AUTOMATIC_BACKUP);
                        break;
                }
            }
        }
    }

    /**
     * Records that a backup was made today: the week and month that createAutomaticBackup
     * compares, and the date shown for the destination in the backups dialog.
     */
    public void saveBackupDate(int type) {
        String date = functions.getDate();
        preferences.edit()
                .putInt("automatic_backup_weekly", functions.getWeekInteger(date))
                .putInt("automatic_backup_monthly", functions.getMonthInteger(date))
                .putString("backup_date_" + type, date)
                .apply();
    }

    public String getBackupDate(int type) {
        return preferences.getString("backup_date_" + type, "");
    }

    /**
     * A backup the user asks for, named with the date and time.
     */
    public File createBackup() {
        // The time makes the name 33 characters (26 plus "_HHmmss"), so getFormat types it as the
        // user's. Two backups made in different seconds never share a name.
        return createBackup(DATABASE + "_" + format("yyyy-MM-dd_HHmmss") + EXTENSION);
    }

    private File createBackup(String name) {
        File file = new File(fileManager.getFolderBackups(), name);
        // Null when the copy fails. The automatic backup then saves no date, so it is due again at
        // the next start.
        return copyFile(context.getDatabasePath(DATABASE), file) ? file : null;
    }

    /**
     * Overwrites destination with the bytes of source; false when either can't be opened.
     */
    public boolean copyFile(File source, File destination) {
        // The source opens first, so when it can't be opened the destination is never opened or
        // truncated. Both streams close on every path.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile(): " + e.getMessage());
            return false;
        }
    }

    /**
     * Where a backup downloaded from a cloud store is written before it is restored.
     */
    public File getFileContainer(String fileName) {
        return new File(fileManager.getFolderTemporary(), fileName);
    }

    /**
     * The backups of this device, newest first.
     */
    public List<ModelFileBackup> getListBackups() {
        List<ModelFileBackup> list = new ArrayList<>();
        File[] files = fileManager.getFolderBackups().listFiles(File::isFile);
        if (files != null) {
            // Names start alike and hold the date as yyyy-MM-dd, so descending text order is
            // newest first. On the same day "_" sorts above ".", which puts the user's backups
            // with a time ahead of that day's automatic one.
            Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
            for (File file : files) {
                list.add(new ModelFileBackup(file, getFormat(file.getName())));
            }
        }
        return list;
    }

    /**
     * The kind of a backup file by its name: automatic ones are the 26-character names.
     */
    public String getFormat(String name) {
        // Length alone decides, so any other 26-character name ending in .sqlite also counts as
        // automatic.
        boolean automatic = name.length() == 26 && name.endsWith(EXTENSION);
        return context.getString(automatic ? R.string.automatic : R.string.user);
    }

    public void deleteBackups(List<String> names) {
        for (String name : names) {
            // A file that can't be deleted is only logged; the rest are still tried.
            if (!new File(fileManager.getFolderBackups(), name).delete()) {
                Log.i(TAG, "can't delete " + name);
            }
        }
    }

    /**
     * Replaces the database with the file; on success the activity is recreated, so the app opens
     * the restored data (ActivityMain.openDatabase also brings an older file's columns up to date).
     */
    public boolean restore(File file) {
        boolean copied = copyFile(file, context.getDatabasePath(DATABASE));
        // Without an Activity the file is replaced but nothing reopens it; the caller has to.
        if (copied && context instanceof Activity) {
            ((Activity) context).recreate();
        }
        return copied;
    }

    private String format(String pattern) {
        // Locale.US keeps the digits ASCII under any device locale. The 26-character test and the
        // name sort depend on that.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
