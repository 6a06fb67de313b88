package mic.app.gastosdiarios.utils;

import android.content.Context;

public class AlarmNotification {

    public AlarmNotification(Context context, boolean flag) {
    }

    public boolean isSetAlarm() {
        return false;
    }

    public void set(int hour, int minute) {
    }

    public void cancel() {
    }
}
