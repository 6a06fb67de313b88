package mic.app.gastosdiarios.server.backups;

import com.android.volley.VolleyError;

import mic.app.gastosdiarios.server.Services;

public class RequestBackupsS3 {

    public static void handleVolleyError(Services.OnSearchFinished callback, VolleyError error) {
    }

    public static void onCheckEmailError(Services.OnFinished callback, VolleyError error) {
    }

    public static void onSendPasswordError(Services.OnFinished callback, VolleyError error) {
    }

    public static void onAccessBackupsError(Services.OnFinished callback, VolleyError error) {
    }

    public static void onDisableDailyError(Services.OnFinished callback, VolleyError error) {
    }

    public static void onEnableDailyError(Services.OnFinished callback, VolleyError error) {
    }
}
