package mic.app.gastosdiarios.server;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import mic.app.gastosdiarios.AppController;

/**
 * Asks the rates service, as soon as it is built, how many units of one currency one unit of
 * another is worth. The answer arrives on the main thread through ExchangeRateListener: the
 * callback gets true and the rate as text, or false and the reason.
 */
public class RequestExchangeRate extends Services {

    private static final String TAG = "REQUEST_EXCHANGE_RATE";

    /**
     * fromIsoCode and toIsoCode are ISO 4217 codes; the rate is the value of one fromIsoCode in
     * toIsoCode, for example USD to MXN gives about 17.
     */
    @SuppressWarnings("unchecked")
    public RequestExchangeRate(String fromIsoCode, String toIsoCode, OnFinished callback) {
        // The codes go into the query unencoded, which suits three-letter ISO codes.
        String url = AppController.getInstance().getServerUrl() + "rates?from=" + fromIsoCode + "&to=" + toIsoCode;
        Log.i(TAG, "RequestExchangeRate(): " + url);
        ExchangeRateListener listener = new ExchangeRateListener(callback);
        // One listener object serves as both the response and the error listener.
        sendRequest(new JsonObjectRequest(Request.Method.GET, url, null, listener, listener));
    }

    /**
     * Success needs an OK status and a non-empty rate; an OK reply without a rate counts as a
     * failure and passes on the reply's message. The rate stays text, unparsed.
     */
    public static void onExchangeRateResponse(OnFinished callback, JSONObject response) {
        Services services = new Services();
        String rate = services.getString("rate", response);
        if (services.statusOK(response) && !rate.isEmpty()) {
            callback.onFinish(true, rate);
        } else {
            callback.onFinish(false, services.getString("message", response));
        }
    }

    public static void onExchangeRateError(OnFinished callback, VolleyError error) {
        // The error is reported first; then the callback gets its message.
        captureException("RequestExchangeRate()", error);
        callback.onFinish(false, getMessage(error));
    }

    public interface OnFinished {
        void onFinish(Boolean success, String result);
    }
}
