package mic.app.gastosdiarios.server;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class RequestExchangeRate {

    public interface OnFinished {
        void onFinish(Boolean success, String result);
    }

    public static void onExchangeRateResponse(OnFinished callback, JSONObject response) {
    }

    public static void onExchangeRateError(OnFinished callback, VolleyError error) {
    }
}
