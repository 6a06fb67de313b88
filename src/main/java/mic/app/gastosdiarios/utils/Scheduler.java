package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mic.app.gastosdiarios.files.Database;

/**
 * Creates the movements of the automatic records (table_automatics) that have fallen due. A record
 * repeats from its initial date by its period; every date up to today is one occurrence, and the
 * repeat value (0 = forever) limits how many there are. Movements carry the record's code, and
 * counter and next_date are written back after each run. No method touches the UI, because the
 * callers run them on worker threads.
 */
public class Scheduler {

    private static final String TAG = "SCHEDULER";
    /**
     * Positions in the frequent_list array, the same values FragmentFrequentRecords stores.
     */
    private static final int PERIOD_DAILY = 0;
    private static final int PERIOD_WEEKLY = 1;
    private static final int PERIOD_FORTNIGHTLY = 2;
    private static final int PERIOD_MONTHLY = 3;
    private static final int PERIOD_BIMONTHLY = 4;
    private static final int PERIOD_QUARTERLY = 5;
    private static final int PERIOD_BIANNUAL = 6;
    private static final int PERIOD_YEARLY = 7;

    private final Database database;
    private final Functions functions;

    public Scheduler(Context context) {
        functions = new Functions(context);
        database = new Database(context);
    }

    /**
     * Runs every enabled automatic record, as at each start of the app.
     */
    public void execute() {
        List<String> codes = new ArrayList<>();
        // The codes are gathered and the cursor closed before running, since each runOne opens
        // cursors of its own.
        Cursor cursor = database.getCursorWhere("table_automatics", "code", "enabled='1'", "_id");
        if (cursor.moveToFirst()) {
            do {
                codes.add(database.getString(cursor, "code"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        for (String code : codes) {
            runOne(code);
        }
        Log.i(TAG, "execute: " + codes.size() + " records");
    }

    /**
     * Writes the movements of the record with this code whose dates are due, from its next_date up
     * to today. Saving an edited record sets next_date back to the initial date, so a date that
     * already has a movement of this code is skipped rather than written again.
     */
    public void runOne(String code) {
        // One run at a time, so the run at start and a run from the screen never write one date twice
        synchronized (Scheduler.class) {
            // The lock is the class, so it holds across separate Scheduler instances.
            Cursor cursor = database.getCursorWhere("table_automatics", "*", "code='" + code + "'", "_id");
            // An unknown or disabled code writes nothing and leaves the record as it is.
            if (cursor.moveToFirst() && database.getBoolean(cursor, "enabled")) {
                int period = database.getInteger(cursor, "period");
                int each = database.getInteger(cursor, "each");
                int repeat = database.getInteger(cursor, "repeat");
                Calendar first = getFirstDate(database.getString(cursor, "initial_date"), period, each);
                Calendar next = functions.getCalendar(database.getString(cursor, "next_date"));
                Calendar today = functions.getCalendar(functions.getDate());
                Set<String> created = getCreatedDates(code);
                String time = functions.getTime();
                // Counts every occurrence from the first one, written or not, so it ends as the
                // number of occurrences up to today.
                int counter = 0;
                if (first != null) {
                    Calendar date = first;
                    // Stops at the first occurrence after today, or after repeat occurrences;
                    // repeat 0 sets no limit.
                    while (!date.after(today) && (repeat == 0 || counter < repeat)) {
                        String text = toText(date);
                        // A date is written only when it is not before next_date (or next_date is
                        // unreadable) and no movement of this code has it yet.
                        if ((next == null || !date.before(next)) && !created.contains(text)) {
                            database.writeMovementFromScheduler(0, database.getString(cursor, "account"),
                                    database.getString(cursor, "category"), database.getString(cursor, "amount"),
                                    database.getString(cursor, "sign"), database.getString(cursor, "detail"),
                                    text, time, code);
                        }
                        counter++;
                        date = getOccurrence(first, period, each, counter);
                    }
                    // next_date becomes the first occurrence the loop did not reach: one after
                    // today, or number repeat when the limit stopped it. Daily with repeat 3,
                    // begun ten days ago, gives counter 3 and next_date three days after the
                    // first.
                    database.updateOperation(database.getInteger(cursor, "_id"), toText(date), counter);
                }
                Log.i(TAG, "runOne: " + code + ", counter " + counter);
            }
            cursor.close();
        }
    }

    /**
     * The number of occurrences from the start date through today, at most repeat when it is not 0.
     */
    public int getMatches(String startDate, int period, int each, int repeat) {
        Calendar first = getFirstDate(startDate, period, each);
        Calendar today = functions.getCalendar(functions.getDate());
        int matches = 0;
        if (first != null) {
            // Daily from two days ago with repeat 0 gives 3: two days ago, yesterday and today.
            while (!getOccurrence(first, period, each, matches).after(today) && (repeat == 0 || matches < repeat)) {
                matches++;
            }
        }
        return matches;
    }

    /**
     * The first occurrence after today (dd/mm/yyyy): the date of the next movement to come.
     */
    public String getFinalDate(String startDate, int period, int each) {
        Calendar first = getFirstDate(startDate, period, each);
        if (first == null) {
            // An unreadable start date comes back unchanged.
            return startDate;
        }
        Calendar today = functions.getCalendar(functions.getDate());
        int index = 0;
        Calendar date = first;
        // Repeat plays no part here; the answer is always after today.
        while (!date.after(today)) {
            date = getOccurrence(first, period, each, ++index);
        }
        return toText(date);
    }

    private Set<String> getCreatedDates(String code) {
        Set<String> dates = new HashSet<>();
        Cursor cursor = database.getCursorWhere("table_movements", "date", "code='" + code + "'", "");
        if (cursor.moveToFirst()) {
            do {
                dates.add(database.getString(cursor, "date"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dates;
    }

    /**
     * The first occurrence on or after the start date. Weekly records fall on the weekday each
     * (1 = Sunday, as Calendar counts), the monthly kinds on the day each of the month (the last day
     * for a shorter month); the other periods start on the start date itself.
     */
    private Calendar getFirstDate(String startDate, int period, int each) {
        Calendar start = functions.getCalendar(startDate);
        if (start == null) {
            return null;
        }
        Calendar first = (Calendar) start.clone();
        if (period == PERIOD_WEEKLY) {
            // A weekday outside 1..7 leaves the start date as the first; otherwise at most six
            // days are added.
            if (each >= Calendar.SUNDAY && each <= Calendar.SATURDAY) {
                while (first.get(Calendar.DAY_OF_WEEK) != each) {
                    first.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        } else if (getMonths(period) > 0) {
            // With each set to 10 and a start on the 20th, the 10th falls before the start, so the
            // first is the 10th of the next month. With each set to 31 in a 30-day month, the 30th
            // is used.
            setDay(first, each);
            if (first.before(start)) {
                // Day 1 first, so the month is added with no day to cut short; setDay then sets
                // the day each.
                first.set(Calendar.DAY_OF_MONTH, 1);
                first.add(Calendar.MONTH, 1);
                setDay(first, each);
            }
        }
        return first;
    }

    /**
     * Occurrence number index (0 = the first), counted from the first one so that a day cut short by
     * a month's length does not carry over to the following months.
     */
    private Calendar getOccurrence(Calendar first, int period, int each, int index) {
        Calendar date = (Calendar) first.clone();
        switch (period) {
            case PERIOD_DAILY:
                date.add(Calendar.DAY_OF_MONTH, index);
                break;
            case PERIOD_WEEKLY:
                date.add(Calendar.DAY_OF_MONTH, 7 * index);
                break;
            case PERIOD_FORTNIGHTLY:
                date.add(Calendar.DAY_OF_MONTH, 14 * index);
                break;
            // Calendar turns 29 February into the 28th in common years; counting from the first
            // gives leap years the 29th back.
            case PERIOD_YEARLY:
                date.add(Calendar.YEAR, index);
                break;
            default:
                // Monthly on day 31 from 31 January: index 1 gives the last day of February, and
                // index 2 gives 31 March rather than the 28th or 29th.
                date.set(Calendar.DAY_OF_MONTH, 1);
                date.add(Calendar.MONTH, getMonths(period) * index);
                setDay(date, each);
                break;
        }
        return date;
    }

    private int getMonths(int period) {
        switch (period) {
            case PERIOD_MONTHLY: return 1;
            case PERIOD_BIMONTHLY: return 2;
            case PERIOD_QUARTERLY: return 3;
            case PERIOD_BIANNUAL: return 6;
            default: return 0;
        }
    }

    private void setDay(Calendar date, int day) {
        int last = date.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A day each below 1 becomes 1; one above the month's length becomes its last day.
        date.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(day, last)));
    }

    private String toText(Calendar date) {
        // dd/mm/yyyy with zero padding; Calendar months start at 0. getCreatedDates compares these
        // strings with the date column of table_movements, so the format must match it exactly or
        // dates are written twice.
        return functions.doubleDigit(date.get(Calendar.DAY_OF_MONTH)) + "/"
                + functions.doubleDigit(date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR);
    }
}
