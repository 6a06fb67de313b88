package mic.app.gastosdiarios.server.backups;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.server.FinishedErrorListener;
import mic.app.gastosdiarios.server.Services;
import mic.app.gastosdiarios.server.volley.BinaryRequest;

/**
 * The requests of an e-mail's backups, under "mail/" of the server URL: is the e-mail known, send
 * it a password (a new e-mail gets its account), open its backups with the password, download one
 * (a stored file) and turn the server's daily backup on or off. Errors go through
 * BackupErrorListener (mode 1) or FinishedErrorListener (codes 6 to 10).
 */
public class RequestBackupsS3 extends RequestBackups {

    public RequestBackupsS3(Context context) {
        super(context);
    }

    private String getUrl(String operation, String email, String password) {
        return AppController.getInstance().getServerUrl() + "mail/" + operation + "?email=" + Uri.encode(email)
                + "&password=" + Uri.encode(password);
    }

    /**
     * The reply and the error both end in the same callback. Success is what statusOK reads in the
     * reply, and a failed request reports through FinishedErrorListener with the given code.
     */
    private void send(int method, String url, OnFinished callback, int code) {
        send(new JsonObjectRequest(method, url, null,
                response -> callback.onFinish(statusOK(response), getString("message", response)),
                new FinishedErrorListener(callback, code)));
    }

    /**
     * found is true when the server keeps backups for the e-mail.
     */
    public void checkEmail(String email, OnSearchFinished callback) {
        // The callback here takes a third argument (found), so errors go through
        // BackupErrorListener in mode 1 instead of FinishedErrorListener.
        send(new JsonObjectRequest(Request.Method.GET, getUrl("check", email, ""), null,
                response -> callback.onFinish(statusOK(response), getString("message", response), found(response)),
                new BackupErrorListener(callback, 1)));
    }

    public void sendPassword(String email, OnFinished callback) {
        // There is no password yet at this step, so it goes empty.
        send(Request.Method.POST, getUrl("password", email, ""), callback, 7);
    }

    /**
     * The reply holds the backups (content, read with getBackupList) and the daily switch.
     */
    public void accessBackups(String email, String password, OnDownloadFinished callback) {
        // On an error the callback gets null for the reply, so callers must check success before
        // reading it.
        send(new JsonObjectRequest(Request.Method.GET, getUrl("access", email, password), null,
                response -> callback.onFinish(statusOK(response), getString("message", response), response),
                new FinishedErrorListener((success, message) -> callback.onFinish(success, message, null), 8)));
    }

    public void downloadFile(String email, String password, String idBackup, Response.Listener<byte[]> listener, OnFinished onError) {
        // The backup id comes after the password, encoded like the other values. The reply is raw
        // bytes, not JSON. Errors share code 8 with accessBackups.
        sendRequest(new BinaryRequest(getUrl("file", email, password) + "&" + KEY_ID_BACKUP + "=" + Uri.encode(idBackup),
                listener, new FinishedErrorListener(onError, 8)));
    }

    public void setDaily(String email, String password, boolean enabled, OnFinished callback) {
        // The switch is sent as daily=1 or daily=0. Error code 10 is used for turning it on and 9
        // for turning it off.
        send(Request.Method.POST, getUrl("daily", email, password) + "&daily=" + (enabled ? 1 : 0), callback, enabled ? 10 : 9);
    }

    /**
     * Every handler below reports failure with the error's message. This one also reports found as
     * false.
     */
    public static void handleVolleyError(Services.OnSearchFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error), false);
    }

    public static void onCheckEmailError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }

    public static void onSendPasswordError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }

    public static void onAccessBackupsError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }

    public static void onDisableDailyError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }

    public static void onEnableDailyError(Services.OnFinished callback, VolleyError error) {
        callback.onFinish(false, getMessage(error));
    }
}
