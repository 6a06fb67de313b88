package mic.app.gastosdiarios.server.backups;

import android.app.Dialog;
import android.view.View;

import java.util.List;

public class ServerBackups {

    public static void onBackupDialogClick(ServerBackups serverBackups, Dialog dialog, String data, Dialog extra, View view) {
    }

    public static void onBackupsDialogClick(ServerBackups serverBackups, List data, Dialog dialog, Dialog extra, View view) {
    }
}
