package mic.app.gastosdiarios.utils;

import android.app.Activity;

public class NotificationTools {

    public NotificationTools(Activity activity) {
    }
}
