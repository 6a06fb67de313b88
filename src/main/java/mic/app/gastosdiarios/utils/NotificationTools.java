/*
 * Creates the reminder channel and, when reminders are on, asks for permission to post
 * notifications; showReminder posts the reminder itself. The constructor takes an Activity because
 * the permission request needs one. showReminder is static and takes any Context; it creates the
 * channel again, so it does not depend on the constructor having run.
 */
package mic.app.gastosdiarios.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;

/**
 * The notification channel of the daily reminder, and the reminder itself. Built at every start:
 * the channel must exist before the first reminder, and since Android 13 the user must allow the
 * app to post notifications, which is asked while the reminder is on.
 */
public class NotificationTools {

    private static final String TAG = "NOTIFICATION_TOOLS";
    public static final String CHANNEL_REMINDER = "daily_reminder";
    /**
     * A fixed notification id: posting again replaces the shown reminder instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_REMINDER = 1;
    /**
     * Request code sent with the permission request; Android returns the answer to the activity's
     * onRequestPermissionsResult under this code.
     */
    private static final int REQUEST_NOTIFICATIONS = 1005;

    public NotificationTools(Activity activity) {
        createChannel(activity);
        // Defaults to true, so the request is made unless the user has turned reminders off.
        boolean enabled = new Functions(activity).getSharedPreferences().getBoolean("notifications_enabled", true);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, and the request is skipped
        // once it has been granted.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
        }
    }

    private static void createChannel(Context context) {
        // Channels exist only from API 26; below that, the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_REMINDER,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists keeps the importance the user set, so
            // running this at every start is harmless.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Posts the reminder; tapping it opens the app.
     */
    public static void showReminder(Context context) {
        createChannel(context);
        Intent intent = new Intent(context, ActivityMain.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP reuses an
        // ActivityMain already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required from API 31; with request code 0 and UPDATE_CURRENT, the same
        // PendingIntent is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_REMINDER)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_REMINDER, builder.build());
        Log.i(TAG, "Reminder posted");
    }
}
