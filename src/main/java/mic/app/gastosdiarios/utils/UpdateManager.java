package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Checks the app store for a newer version of the app. There is no store service here, so no
 * update is ever found and no listener is registered.
 */
public class UpdateManager {

    private static final String TAG = "UPDATE_MANAGER";

    public UpdateManager(Activity activity) {
        // The activity is read only for its class name, so a null activity throws
        // NullPointerException here.
        Log.i(TAG, "No update service: " + activity.getClass().getSimpleName()
                + " stays on the installed version");
    }

    public void unregisterListener() {
        // Calling this any number of times only logs.
        Log.i(TAG, "No update listener to unregister");
    }
}
