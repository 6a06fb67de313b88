package mic.app.gastosdiarios.dialogs;

import android.view.View;

public class DialogBackups {

    public static void onPrimaryClick(DialogBackups dialog, View view) {
    }

    public static void onSecondaryClick(DialogBackups dialog, View view) {
    }
}
