package mic.app.gastosdiarios.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import mic.app.gastosdiarios.graphics.ViewGraphics;

/**
 * The chart of a report, full screen and in landscape (the ring chart puts its legend beside the
 * ring). The report screen has written the chart kind and title to the preferences and filled its
 * static lists before starting it; ViewGraphics reads both.
 */
public class ActivityGraphics extends Activity {

    private static final String TAG = "ACTIVITY_GRAPHICS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The view is built in code with no layout. It depends on the report screen having set its
        // preferences and lists before starting this activity.
        setContentView(new ViewGraphics(this));
    }
}
