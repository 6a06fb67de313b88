/*
 * Covers automatic records from end to end. Records are written either with writeAutomatic or
 * through the drawer 12 form, and the Scheduler writes a movement for each of their due dates.
 * restart() clears the log, starts the app and waits for a SCHEDULER log line starting with
 * "execute", so every check after it sees that run's movements. dates() reads back the movement
 * dates stored under a record's code, ordered by date_idx. firstOfMonth() builds dd/MM/yyyy dates
 * relative to the current month, so the tests do not depend on today's date.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Scheduler;

/**
 * Automatic records (drawer 12) and the Scheduler that creates their movements at each start.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequentRecordsTest {

    /**
     * Period code passed for monthly records; the tests pass 1 for the weekly record and 7 for the
     * yearly one.
     */
    private static final int MONTHLY = 3;

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    @Test
    public void monthlyRecordCreatesDueMovementsAtStartOnce() throws Exception {
        // The first start seeds the tables and runs the Scheduler before the record exists, so
        // only the next start acts on it.
        Database database = new Database(restart());
        // Day 1 of the month two months back: three dates are due, the next one is next month
        database.writeAutomatic(0, "Rent", MONTHLY, 0, 1, true, "Cash", "Food", 100, "-", "", "rent",
                firstOfMonth(-2), firstOfMonth(-2));
        ActivityMain activity = restart();
        // Starting two months back, the first of each of the last three months is due.
        assertEquals(List.of(firstOfMonth(-2), firstOfMonth(-1), firstOfMonth(0)), dates(database, "rent"));
        // The movement list of this month shows this month's one
        TestApp.openDrawer(activity, 2);
        ListView movements = activity.findViewById(R.id.listMovements);
        // The list fills in the background, so the test waits until it shows this month's single
        // movement.
        assertTrue(ServerRule.idleUntil(() -> movements.getAdapter() != null && movements.getAdapter().getCount() == 1));
        restart();
        // A second start adds nothing: dates that already have a movement are not written again.
        assertEquals(3, dates(database, "rent").size());

        // A month goes by: the record and its movements one month earlier, the next date is today's month
        for (int month = -2; month <= 0; month++)
            database.getWritableDatabase().execSQL("UPDATE table_movements SET date=? WHERE date=?",
                    new Object[]{firstOfMonth(month - 1), firstOfMonth(month)});
        // Together with the loop above, this moves the record and its three movements one month
        // back, with the next date set to this month. A start should then fill in the missing
        // first of this month.
        database.getWritableDatabase().execSQL("UPDATE table_automatics SET initial_date=?, next_date=?",
                new Object[]{firstOfMonth(-3), firstOfMonth(0)});
        restart();
        List<String> dates = dates(database, "rent");
        assertEquals(4, dates.size());
        assertTrue(dates.containsAll(List.of(firstOfMonth(-3), firstOfMonth(-2), firstOfMonth(-1), firstOfMonth(0))));
    }

    @Test
    public void datesFollowPeriodAndDayAndStopAtRepeat() {
        ActivityMain activity = TestApp.start();
        Database database = new Database(activity);
        // The fourth argument caps how many movements are made: A gets 3 dates and B and C get 2
        // each.
        database.writeAutomatic(0, "A", MONTHLY, 3, 31, true, "Cash", "Food", 1, "-", "", "month",
                "31/01/2023", "31/01/2023");
        database.writeAutomatic(0, "B", 1, 2, Calendar.WEDNESDAY, true, "Cash", "Food", 1, "-", "", "week",
                "01/01/2023", "01/01/2023");
        database.writeAutomatic(0, "C", 7, 2, 29, true, "Cash", "Food", 1, "-", "", "year",
                "29/02/2020", "29/02/2020");
        database.writeAutomatic(0, "D", MONTHLY, 0, 1, false, "Cash", "Food", 1, "-", "", "off",
                "01/01/2023", "01/01/2023");
        // Runs the Scheduler directly, without a restart.
        new Scheduler(activity).execute();
        // Day 31 falls to 28 in February and goes back to 31 in March.
        assertEquals(List.of("31/01/2023", "28/02/2023", "31/03/2023"), dates(database, "month"));
        // From Sunday 1 January 2023, the first Wednesday is the 4th, then the 11th.
        assertEquals(List.of("04/01/2023", "11/01/2023"), dates(database, "week"));
        // 2021 has no 29 February, so the yearly date falls to the 28th.
        assertEquals(List.of("29/02/2020", "28/02/2021"), dates(database, "year"));
        // The record written with enabled false gets no movements.
        assertTrue(dates(database, "off").isEmpty());
    }

    @Test
    public void addEditViewAndDeleteCreatedRecords() throws Exception {
        ActivityMain activity = restart();
        TestApp.openDrawer(activity, 12);
        Dialog saved = addWeeklyRecord();
        assertEquals("1 records were created", text(saved, R.id.textLine1));

        Database database = new Database(activity);
        Cursor record = database.getCursorOrder("table_automatics", "*", "_id");
        record.moveToFirst();
        // The code ties the record to its movements, which dates() looks up.
        String code = database.getString(record, "code");
        // A weekly record stores the weekday shown, not the day of the month
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), database.getInteger(record, "each"));
        record.close();

        // Edit and save again: the movement already created is not written twice
        ListView list = activity.findViewById(R.id.listOperations);
        // The row's view is built through the adapter and passed to the click, so the action popup
        // opens for row 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        pick(0); // Edit
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.buttonSave).performClick();
        saved = awaitSaved(form);
        // Saving the unchanged record again keeps a single movement.
        assertEquals(1, dates(database, code).size());

        saved.findViewById(R.id.buttonViewRecords).performClick();
        Dialog schedule = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ListView) schedule.findViewById(R.id.listSchedule)).getAdapter().getCount());
        schedule.findViewById(R.id.buttonDeleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        TestApp.idle();
        assertEquals(activity.getString(R.string.operations_inactive), text(schedule, R.id.textInfo));
        // Delete all removes the record's movements, keeps the record, and turns it off.
        assertTrue(dates(database, code).isEmpty());
        record = database.getCursorOrder("table_automatics", "*", "_id");
        assertEquals(1, record.getCount());
        record.moveToFirst();
        assertFalse(database.getBoolean(record, "enabled"));
        record.close();

        // Inactive, so the next start creates nothing
        restart();
        assertTrue(dates(database, code).isEmpty());
    }

    @Test
    public void deleteAllFromANewRecordsSavedDialogTurnsItOff() throws Exception {
        ActivityMain activity = restart();
        TestApp.openDrawer(activity, 12);
        addWeeklyRecord().findViewById(R.id.buttonViewRecords).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDeleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The new record itself is turned off, and no other record appears in the list
        assertEquals(1, ((ListView) activity.findViewById(R.id.listOperations)).getAdapter().getCount());
        Database database = new Database(activity);
        Cursor record = database.getCursorOrder("table_automatics", "*", "_id");
        record.moveToFirst();
        assertFalse(database.getBoolean(record, "enabled"));
        record.close();
    }

    /** Adds an enabled weekly record of 50 through the add button and returns its saved dialog. */
    private static Dialog addWeeklyRecord() throws InterruptedException {
        // actionButtonAdd is a static field of ActivityMain, so it is reached without an activity
        // instance.
        ActivityMain.actionButtonAdd.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.editAmount)).setText("50");
        // Each spinner opens a list dialog, and pick() chooses a row from it.
        form.findViewById(R.id.spinnerFrequent).performClick();
        pick(1); // Weekly
        form.findViewById(R.id.spinnerCategory).performClick();
        pick(0);
        ((Switch) form.findViewById(R.id.switchOnOff)).setChecked(true);
        form.findViewById(R.id.buttonSave).performClick();
        return awaitSaved(form);
    }

    /** Starts the app (again) and waits until the Scheduler has run. */
    private static ActivityMain restart() throws InterruptedException {
        ShadowLog.clear();
        ActivityMain activity = TestApp.start();
        // idleUntil keeps running main-looper work until the Scheduler's log line appears.
        assertTrue(ServerRule.idleUntil(() -> ShadowLog.getLogsForTag("SCHEDULER").stream()
                .anyMatch(log -> log.msg.startsWith("execute"))));
        return activity;
    }

    /** Waits for the background save to show the saved dialog. */
    private static Dialog awaitSaved(Dialog form) throws InterruptedException {
        // The form stays the newest dialog until saving is done; requiring buttonViewRecords tells
        // the saved dialog apart from any other dialog.
        assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != form
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonViewRecords) != null));
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The item view is built through the adapter, so click listeners that read the view
        // receive a real one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> dates(Database database, String code) {
        List<String> dates = new ArrayList<>();
        // Ordering by date_idx returns the dates in time order, which the list comparisons rely
        // on.
        Cursor cursor = database.getCursorWhere("table_movements", "date", "code='" + code + "'", "date_idx");
        while (cursor.moveToNext())
            dates.add(cursor.getString(0));
        cursor.close();
        return dates;
    }

    private static String firstOfMonth(int months) {
        Calendar date = Calendar.getInstance();
        // The day is set to 1 before months are added, so the date never runs past the end of a
        // short month.
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.add(Calendar.MONTH, months);
        // Calendar months start at zero, hence the + 1. In March, months = −3 gives 01/12 of the
        // previous year.
        return String.format(Locale.US, "01/%02d/%d", date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR));
    }
}
