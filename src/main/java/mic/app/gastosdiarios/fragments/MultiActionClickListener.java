/*
 * Multiplexes one View.OnClickListener over five backup and record dialogs, and onClick picks the
 * static handler to call from action. Each constructor fills the same four untyped slots (target,
 * data, extra and dialog) with different types, and onClick casts them back according to action.
 * The first two constructors fix action at 1 (home backups list) and 3 (server backups list); the
 * general constructor takes any action and stores a single selected string as data.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.server.backups.ServerBackups;
import mic.app.gastosdiarios.server.backups.ServerBackupsS3;

public final class MultiActionClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final Object extra;
    public final Object target;
    public final Object data;
    // Selects which handler onClick dispatches to.
    public final int action;

    public MultiActionClickListener(@NonNull FragmentHome fragmentHome, @NonNull List idsChecked,
                                    @NonNull BackupManager backupManager, @NonNull Dialog alertDialog) {
        action = 1;
        target = fragmentHome;
        data = idsChecked;
        extra = backupManager;
        dialog = alertDialog;
    }

    public MultiActionClickListener(@NonNull ServerBackups serverBackups, @NonNull List stringList,
                                    @NonNull Dialog alertDialog, @NonNull Dialog progressDialog) {
        action = 3;
        target = serverBackups;
        data = stringList;
        dialog = alertDialog;
        extra = progressDialog;
    }

    /**
     * Used for actions 0, 2 and any value above 3. The target and extra must match the casts in
     * onClick: action 2 needs a ServerBackups target and a Dialog extra, while action 0 needs a
     * FragmentFrequentRecords target and a String extra.
     */
    public MultiActionClickListener(@NonNull Object target, @NonNull Dialog dialog,
                                    @NonNull String selected, @NonNull Object extra, int action) {
        this.action = action;
        this.target = target;
        this.dialog = dialog;
        this.data = selected;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                FragmentFrequentRecords.onViewRecordsClick((FragmentFrequentRecords) target, dialog, (String) data, (String) extra, view);
                break;
            }
            case 1: {
                FragmentHome.onBackupsDialogClick((FragmentHome) target, (List) data,
                        (BackupManager) extra, dialog, view);
                break;
            }
            case 2: {
                ServerBackups.onBackupDialogClick((ServerBackups) target, dialog, (String) data, (Dialog) extra, view);
                break;
            }
            case 3: {
                ServerBackups.onBackupsDialogClick((ServerBackups) target, (List) data, dialog, (Dialog) extra, view);
                break;
            }
            // Reached for any value outside 0 to 3, and target must then be a ServerBackupsS3.
            default: {
                ServerBackupsS3.onBackupDialogClick((ServerBackupsS3) target, dialog, (String) data, (Dialog) extra, view);
                break;
            }
        }
    }
}
