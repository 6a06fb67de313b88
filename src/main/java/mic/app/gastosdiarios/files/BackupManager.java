package mic.app.gastosdiarios.files;

import android.content.Context;

import java.io.File;

public class BackupManager {

    public BackupManager(Context context) {
    }

    public void createAutomaticBackup() {
    }

    public void saveBackupDate(int type) {
    }

    public boolean copyFile(File source, File destination) {
        return false;
    }

    public File getFileContainer(String fileName) {
        return null;
    }
}
