package mic.app.gastosdiarios.fragments;

import androidx.fragment.app.Fragment;

import android.app.Dialog;
import android.view.View;

import java.util.List;

import mic.app.gastosdiarios.files.BackupManager;

public class FragmentHome extends Fragment {

    public static void onBackupsDialogClick(FragmentHome fragment, List idsChecked, BackupManager backupManager, Dialog dialog, View view) {
    }
}
