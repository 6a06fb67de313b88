/*
 * Volley error callback for backup requests that passes the failure, along with the search
 * listener given at construction, to one of two static error handlers.
 */
package mic.app.gastosdiarios.server.backups;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdiarios.server.Services;

public final class BackupErrorListener implements Response.ErrorListener {

    public final Services.OnSearchFinished listener;
    public final int mode;

    public BackupErrorListener(Services.OnSearchFinished listener, int mode) {
        this.mode = mode; this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // Mode 0 goes to RequestBackups; every other value, negative ones included, goes to
        // RequestBackupsS3.
        switch (mode) {
            case 0:
                RequestBackups.handleVolleyError(listener, volleyError);
                break;
            default:
                RequestBackupsS3.handleVolleyError(listener, volleyError);
                break;
        }
    }
}
