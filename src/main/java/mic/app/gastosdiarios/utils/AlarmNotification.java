package mic.app.gastosdiarios.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import mic.app.gastosdiarios.R;

/**
 * The daily reminder: an alarm repeating every day at the chosen time, whose Receiver posts the
 * reminder notification (NotificationTools). The alarm is known by its PendingIntent, so it is
 * found again from any later start of the app.
 */
public class AlarmNotification {

    /**
     * Shown only in Logcat, so the reminder can be traced without a debugger.
     */
    private static final String TAG = "ALARM_NOTIFICATION";
    /**
     * Every lookup uses this request code and an Intent with no extras, so set, cancel and
     * isSetAlarm all reach the same PendingIntent.
     */
    private static final int REQUEST_ALARM = 2000;

    private final Context context;
    private final AlarmManager alarmManager;
    private final boolean showMessage;

    /**
     * showMessage: the user changed the reminder, so set and cancel confirm it with a toast. The
     * start of the app passes false (it runs off the main thread and says nothing).
     */
    public AlarmNotification(Context context, boolean showMessage) {
        this.context = context;
        this.showMessage = showMessage;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getPendingIntent(int flag) {
        Intent intent = new Intent(context, Receiver.class);
        // FLAG_IMMUTABLE is enough because the Receiver reads nothing from the intent.
        return PendingIntent.getBroadcast(context, REQUEST_ALARM, intent, flag | PendingIntent.FLAG_IMMUTABLE);
    }

    public boolean isSetAlarm() {
        // FLAG_NO_CREATE only looks the PendingIntent up and returns null when there is none; it
        // never creates one.
        return getPendingIntent(PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Sets (or moves) the alarm to hour:minute every day, from today if that time is still ahead.
     */
    public void set(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already passed today, or exactly now, starts tomorrow. For example, setting 09:30
        // at 10:00 first fires tomorrow at 09:30.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        // FLAG_UPDATE_CURRENT reuses the one PendingIntent, so a new call replaces the earlier
        // alarm rather than adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));
        Log.i(TAG, "Alarm set: " + hour + ":" + minute);
        if (showMessage) {
            Functions functions = new Functions(context);
            String time = functions.getTimeToDisplay(functions.getTime(hour, minute, functions.getAmPm(hour)));
            Toast.makeText(context, context.getString(R.string.reminder_set, time), Toast.LENGTH_SHORT).show();
        }
    }

    public void cancel() {
        PendingIntent pendingIntent = getPendingIntent(PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself is what makes isSetAlarm return false
            // afterwards.
            pendingIntent.cancel();
        }
        Log.i(TAG, "Alarm cancelled");
        if (showMessage)
            Toast.makeText(context, R.string.reminder_off, Toast.LENGTH_SHORT).show();
    }

    /**
     * Declared in the manifest; the alarm wakes it every day.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationTools.showReminder(context);
        }
    }
}
