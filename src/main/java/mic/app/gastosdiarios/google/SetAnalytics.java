package mic.app.gastosdiarios.google;

import android.content.Context;
import android.util.Log;

/**
 * Analytics hits: a screen view when built, an event through setTracker. There is no analytics
 * service here, so each hit is only logged.
 */
public class SetAnalytics {

    private static final String TAG = "ANALYTICS";

    public SetAnalytics(Context context) {
        // Only the simple class name of the context is logged, without its package.
        Log.i(TAG, "screen: " + context.getClass().getSimpleName());
    }

    public void setTracker(String action, String category) {
        Log.i(TAG, "event: " + action + " / " + category);
    }
}
