package mic.app.gastosdiarios.server;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.R;

/**
 * Asks the licence service, as soon as it is built, whether a licence key exists. The answer
 * arrives on the main thread: error false when the service found the key, otherwise error true
 * with the service's message (or a could-not-check message when it was not reached).
 */
public class RequestLicense extends Services {

    private static final String TAG = "REQUEST_LICENSE";

    public RequestLicense(String licenseKey, OnFinishedListener listener) {
        AppController app = AppController.getInstance();
        String url = app.getServerUrl() + "license";
        Log.i(TAG, "RequestLicense(): " + url);

        JSONObject body = new JSONObject();
        // The key travels in the JSON body, not in the URL.
        insert("license_key", licenseKey, body);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                response -> {
                    // Only found decides here; a reply without the key gives error true and the
                    // service's message.
                    if (found(response))
                        listener.finish(false, "");
                    else
                        listener.finish(true, getString("message", response));
                },
                error -> {
                    captureException("RequestLicense()", error);
                    // An unreachable service also gives error true, so a caller can tell it from a
                    // missing key only by the message.
                    listener.finish(true, app.getString(R.string.license_not_checked));
                });
        sendRequest(request);
    }

    public interface OnFinishedListener {
        void finish(boolean error, String errMsg);
    }
}
