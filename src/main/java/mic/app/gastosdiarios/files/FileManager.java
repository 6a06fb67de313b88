package mic.app.gastosdiarios.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import mic.app.gastosdiarios.R;

/**
 * The app's folders, all in its own storage: pictures of the records, backups of the database and
 * temporary files (photos being taken, downloads, exports).
 */
public class FileManager {

    private static final String TAG = "FILE_MANAGER";
    private static final String FOLDER_PICTURES = "Pictures";
    private static final String FOLDER_BACKUPS = "Backups";
    private static final String FOLDER_TEMPORARY = "Temporary";
    // Backup files kept in the backups folder; older ones are deleted by cleanFolderBackups.
    private static final int MAX_BACKUPS = 8;
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    private File getFolder(String name) {
        // Null when shared storage isn't available, and the internal files folder is used then.
        // The same name can therefore point to different folders from one call to the next.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File folder = new File(root, name);
        // A folder that can't be made is still returned; the failure shows only when a file is
        // written in it.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.i(TAG, "can't create " + folder.getAbsolutePath());
        }
        return folder;
    }

    public File getFolderPictures() {
        return getFolder(FOLDER_PICTURES);
    }

    public String getPathFolderPictures() {
        return getFolderPictures().getAbsolutePath();
    }

    public File getFolderBackups() {
        return getFolder(FOLDER_BACKUPS);
    }

    public File getFolderTemporary() {
        return getFolder(FOLDER_TEMPORARY);
    }

    /**
     * Older versions kept their files in a folder of the shared storage named after the app; its
     * pictures and backups move into the app's own folders, where no storage permission is needed.
     */
    public void moveToAuthorizedFolders() {
        File oldFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder_old));
        moveFiles(new File(oldFolder, FOLDER_PICTURES), getFolderPictures());
        moveFiles(new File(oldFolder, FOLDER_BACKUPS), getFolderBackups());
    }

    private void moveFiles(File source, File destination) {
        File[] files = source.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files move. A file that can't be renamed, or a subfolder, stays in
                // the old folder.
                if (file.isFile() && !file.renameTo(new File(destination, file.getName()))) {
                    Log.i(TAG, "can't move " + file.getName());
                }
            }
        }
    }

    /**
     * Keeps the newest MAX_BACKUPS files of the backups folder.
     */
    public void cleanFolderBackups() {
        File[] files = getFolderBackups().listFiles(File::isFile);
        // With MAX_BACKUPS files or fewer nothing is deleted.
        if (files != null && files.length > MAX_BACKUPS) {
            // Ordered by modification time, not by name as getListBackups orders them. With 10
            // files, indexes 8 and 9 are deleted.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (int i = MAX_BACKUPS; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
    }

    public void cleanFolderTemporary() {
        // Every file goes; subfolders stay.
        File[] files = getFolderTemporary().listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    private void deleteFile(File file) {
        if (!file.delete()) {
            Log.i(TAG, "can't delete " + file.getName());
        }
    }
}
