package mic.app.gastosdiarios.server;

import com.android.volley.VolleyError;

public class RequestMail {

    public static void onSendFileError(Services.OnFinished callback, VolleyError error) {
    }

    public static void onSendPasswordError(Services.OnFinished callback, VolleyError error) {
    }
}
