package mic.app.gastosdiarios.server.backups;

import com.android.volley.VolleyError;

import mic.app.gastosdiarios.server.Services;

public class RequestBackups {

    public static void handleVolleyError(Services.OnSearchFinished callback, VolleyError error) {
    }

    public static void onFileListError(Services.OnFinished callback, VolleyError error) {
    }

    public static void onAutomaticBackupError(Services.OnFinished callback, VolleyError error) {
    }

    public static void onDownloadError(Services.OnFinished callback, VolleyError error) {
    }

    public static void onDeleteError(Services.OnFinished callback, VolleyError error) {
    }
}
