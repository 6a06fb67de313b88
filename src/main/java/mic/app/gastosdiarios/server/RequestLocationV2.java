package mic.app.gastosdiarios.server;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios.AppController;

/**
 * Asks the location service for the city and country code of the device as soon as it is built.
 * The answer arrives on the main thread; on any error the listener gets false and empty strings.
 */
public class RequestLocationV2 extends Services {

    private static final String TAG = "REQUEST_LOCATION";

    public RequestLocationV2(OnFinishedListener listener) {
        String url = AppController.getInstance().getServerUrl() + "location";
        Log.i(TAG, "RequestLocationV2(): " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> listener.onFinished(true, getString("city", response),
                        getString("country_code", response)),
                error -> {
                    captureException("RequestLocationV2()", error);
                    listener.onFinished(false, "", "");
                });
        sendRequest(request);
    }

    public interface OnFinishedListener {
        void onFinished(boolean serverResponse, String city, String countryCode);
    }
}
