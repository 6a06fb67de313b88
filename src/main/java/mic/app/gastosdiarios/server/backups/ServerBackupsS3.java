package mic.app.gastosdiarios.server.backups;

import android.app.Dialog;
import android.view.View;

public class ServerBackupsS3 {

    public static void onBackupDialogClick(ServerBackupsS3 serverBackups, Dialog dialog, String data, Dialog extra, View view) {
    }
}
