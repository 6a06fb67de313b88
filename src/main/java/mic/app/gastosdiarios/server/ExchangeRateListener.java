/*
 * Forwards a Volley request's success and error callbacks to RequestExchangeRate's static
 * handlers, along with the caller's OnFinished callback.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ExchangeRateListener implements Response.Listener, Response.ErrorListener {

    public final RequestExchangeRate.OnFinished callback;


    public ExchangeRateListener(RequestExchangeRate.OnFinished callback) {
        this.callback = callback;
    }


    @Override
    public void onResponse(Object response) {
        // The cast assumes the request delivers a JSONObject; any other type throws
        // ClassCastException.
        RequestExchangeRate.onExchangeRateResponse(callback, (JSONObject) response);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        RequestExchangeRate.onExchangeRateError(callback, error);
    }
}
