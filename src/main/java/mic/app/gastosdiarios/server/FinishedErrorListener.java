/*
 * Funnels the error callback of many different requests into one listener class, which picks a
 * static error handler in RequestMail, RequestBackups or RequestBackupsS3. The request code fixed
 * at construction makes the choice, and the caller's Services.OnFinished callback is passed
 * through so the chosen handler can report the failure. Each instance therefore serves one kind of
 * request.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mic.app.gastosdiarios.server.backups.RequestBackups;
import mic.app.gastosdiarios.server.backups.RequestBackupsS3;

public final class FinishedErrorListener implements Response.ErrorListener {

    /**
     * Selects the handler. Codes 0 to 9 each name one handler, and every other value, negative
     * ones included, goes to the enable-daily handler.
     */
    public final int requestCode;
    public final Services.OnFinished callback;


    public FinishedErrorListener(Services.OnFinished callback, int requestCode) {
        this.requestCode = requestCode;
        this.callback = callback;
    }


    // Routes the error to the handler of the request identified by requestCode
    @Override
    public void onErrorResponse(VolleyError error) {
        switch (requestCode) {
            case 0:
                RequestMail.onSendFileError(callback, error);
                break;
            case 1:
                RequestMail.onSendPasswordError(callback, error);
                break;
            case 2:
                RequestBackups.onFileListError(callback, error);
                break;
            case 3:
                RequestBackups.onAutomaticBackupError(callback, error);
                break;
            case 4:
                RequestBackups.onDownloadError(callback, error);
                break;
            case 5:
                RequestBackups.onDeleteError(callback, error);
                break;
            case 6:
                RequestBackupsS3.onCheckEmailError(callback, error);
                break;
            case 7:
                RequestBackupsS3.onSendPasswordError(callback, error);
                break;
            case 8:
                RequestBackupsS3.onAccessBackupsError(callback, error);
                break;
            case 9:
                RequestBackupsS3.onDisableDailyError(callback, error);
                break;
            // Catches 10 and any unmatched code, such as -1 or 42, so no error goes unhandled.
            default:
                RequestBackupsS3.onEnableDailyError(callback, error);
                break;
        }
    }

}
