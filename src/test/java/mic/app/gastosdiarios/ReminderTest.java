/*
 * Robolectric tests of the daily reminder alarm that ActivityMain schedules at start, and of the
 * balance widget redrawn when the activity starts again. Settings are written into the
 * "store_values" preferences before start. startAndWait counts log lines tagged ACTIVITY_MAIN that
 * begin with "Currency", starts the activity and polls until the count grows, taking that as the
 * end of the background set-up. alarms gives the Robolectric shadow of the system AlarmManager so
 * that scheduled alarms can be inspected and fired.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.widgets.WidgetBalance;

/**
 * The daily reminder set at start and the balance widget redrawn on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences preferences() {
        return app.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static long currencyChecks() {
        // Counts log entries logged so far, across every start in the same test.
        return ShadowLog.getLogsForTag("ACTIVITY_MAIN").stream().filter(log -> log.msg.startsWith("Currency")).count();
    }

    /** Starts the app and waits for its background set-up (alarm included), which ends by checking the currency. */
    static ActivityMain startAndWait() throws InterruptedException {
        // Counting before the start keeps log lines from an earlier start in the same test from
        // ending the wait too soon.
        long before = currencyChecks();
        ActivityMain activity = TestApp.start();
        assertTrue(ServerRule.idleUntil(() -> currencyChecks() > before));
        return activity;
    }

    @Test
    public void alarmSetAtTheChosenTimeStaysAtTheNextStartAndPostsTheReminder() throws Exception {
        // commit writes synchronously, so the chosen 7:15 is in place when the app reads it at
        // start.
        preferences().edit().putInt("notification_hours", 7).putInt("notification_minutes", 15).commit();
        startAndWait();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, time.get(Calendar.MINUTE));
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        startAndWait();
        // A second start must leave a single alarm rather than add another one.
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Firing the alarm sends its pending intent; idle runs whatever handles it before the
        // notification is read.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        TestApp.idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_text), shadowOf(notification).getContentText());
        // The notification's tap intent must open ActivityMain.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void noAlarmWithNotificationsOff() throws Exception {
        preferences().edit().putBoolean("notifications_enabled", false).commit();
        startAndWait();
        // With notifications turned off, no alarm is scheduled at all.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void startRedrawsTheWidgetWithTheBalance() {
        ActivityMain activity = TestApp.start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registers a WidgetBalance instance so that the app has a widget id to update.
        int widget = widgets.createWidget(WidgetBalance.class, R.layout.widget_balance);
        // A single income of 250 in the account named by R.string.cash, with a fixed date and key.
        new Database(activity).writeMovement(0, activity.getString(R.string.cash), "Salary", "250", "+", "",
                "05/03/2024", "09:00 am", "20240305090000", "", "", true, false);

        TestApp.start();
        TextView balance = widgets.getViewFor(widget).findViewById(R.id.textBalance);
        // The second start redraws the widget, whose balance text must equal the app's own
        // formatting of 250.
        assertEquals(new Currency(activity).format(250), balance.getText().toString());
    }
}
