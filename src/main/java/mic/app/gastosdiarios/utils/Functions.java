package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelImageText;

/**
 * Helpers shared by every screen: the app's preference store, dates and times in the stored
 * formats, number parsing, string-array resources, small dialog and device helpers, and the
 * licence-app lookup.
 *
 * Stored formats: a date is "dd/MM/yyyy", a time is 12-hour "hh:mm am" or "hh:mm pm" (lowercase,
 * as ModelExport and CreateJsonBackup read it), and a date_idx is "yyyyMMddHHmmss" in 24-hour
 * time, whose last two characters are the seconds.
 */
public class Functions {

    private static final String TAG = "FUNCTIONS";
    /**
     * The one preference file of the app; Currency opens it by the same name.
     */
    private static final String PREFERENCES_NAME = "store_values";
    /**
     * The separate licence app, as ActivityMain logs it when it is installed.
     */
    private static final String PACKAGE_LICENSE = "mic.app.gastosdiarios_licencia";
    private static final String STORE_DETAILS = "details?id=";
    /**
     * This is the account_selection value meaning all accounts. A fresh install reads 1.
     */
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * Calendar.AM is 0 and Calendar.PM is 1.
     */
    private static final int AM = Calendar.AM;
    private static final int PM = Calendar.PM;
    /**
     * These are character counts of the account label before it is cut, on a phone and on a
     * tablet.
     */
    private static final int MAX_LENGTH_PHONE = 20;
    private static final int MAX_LENGTH_TABLET = 40;
    private final Context context;
    /**
     * There is one Random per instance, used only for the seconds in getDateIdxRandom.
     */
    private final Random random = new Random();

    public Functions(Context context) {
        this.context = context;
    }

    //************************************************************************************
    //---------------- Preferences -------------------------------------------------------
    //************************************************************************************

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The floating_button preference is 1 for the single button and 2 for the three buttons; 0
     * turns it off. A fresh install counts as 1, as FragmentMovementList reads it.
     */
    public boolean isEnabledFloatingButton() {
        return getSharedPreferences().getInt("floating_button", 1) != 0;
    }

    //************************************************************************************
    //---------------- Dates ("dd/MM/yyyy") --------------------------------------------------
    //************************************************************************************

    public String getDate() {
        // Locale.US keeps Western digits, so the fixed positions that getDatePart reads hold
        // numbers strToInt can parse.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /**
     * Characters 0-1 of the date, whatever the separator. Unreadable text gives 0.
     */
    public int getDayInteger(String date) {
        // Parts are read by position, so the date must be zero-padded. For example, "5/3/2024"
        // gives day "5/", which reads as 0.
        return getDatePart(date, 0, 2);
    }

    /**
     * Characters 3-4 of the date, 1 to 12. Unreadable text gives 0.
     */
    public int getMonthInteger(String date) {
        return getDatePart(date, 3, 5);
    }

    /**
     * Characters 6-9 of the date. Unreadable text gives 0.
     */
    public int getYearInteger(String date) {
        return getDatePart(date, 6, 10);
    }

    /**
     * The week of the month, 1 to 6. Weeks start on the day chosen in week_start_day (Sunday
     * unless "monday"), the same start the agenda grid uses, and the week holding day 1 is week 1.
     */
    public int getWeekInteger(String date) {
        Calendar calendar = getCalendar(date);
        if (calendar == null) {
            return 0;
        }
        // Any value other than exactly "monday" starts weeks on Sunday.
        String weekDayOfStart = getSharedPreferences().getString("week_start_day", "sunday");
        calendar.setFirstDayOfWeek(weekDayOfStart.equals("monday") ? Calendar.MONDAY : Calendar.SUNDAY);
        // With a minimum of one day, the partial first week counts as week 1. For example, with a
        // Sunday start and a month whose day 1 is Saturday, day 2 falls in week 2.
        calendar.setMinimalDaysInFirstWeek(1);
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * The fortnight of the month: days 1 to 15 give 1, the rest give 2.
     */
    public int getBiweekInteger(String date) {
        int day = getDayInteger(date);
        if (day <= 0) {
            return 0;
        }
        return day <= 15 ? 1 : 2;
    }

    /**
     * The name in R.array.months, for example "05/03/2024" gives the third name.
     */
    public String getMonthName(String date) {
        // An unreadable month gives index -1, and so "" from getElementFromResource.
        return getElementFromResource(getMonthInteger(date) - 1, R.array.months);
    }

    /**
     * The date in the device's medium style, for example "Mar 5, 2024". Unreadable text is
     * returned unchanged.
     */
    public String getDateToDisplay(String date) {
        Calendar calendar = getCalendar(date);
        if (calendar == null) {
            return date;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The date in the device's full style, with the week day, for example "Tuesday, March 5,
     * 2024". Unreadable text is returned unchanged.
     */
    public String getCompleteDate(String date) {
        Calendar calendar = getCalendar(date);
        if (calendar == null) {
            return date;
        }
        return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(calendar.getTime());
    }

    private int getDatePart(String date, int start, int end) {
        // Guarding the length keeps substring from throwing on short text. Null also gives 0.
        if (date == null || date.length() < end) {
            return 0;
        }
        return strToInt(date.substring(start, end));
    }

    /**
     * Null when the date does not name a real day.
     */
    Calendar getCalendar(String date) {
        int day = getDayInteger(date);
        int month = getMonthInteger(date);
        int year = getYearInteger(date);
        if (day < 1 || day > 31 || month < 1 || month > 12 || year < 1) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time of day and milliseconds, so two calendars for the same date
        // compare equal. Without it, the current time would carry over.
        calendar.clear();
        // Calendar months start at 0, so March is 2.
        calendar.set(year, month - 1, day);
        return calendar;
    }

    //************************************************************************************
    //---------------- Times ("hh:mm am") ------------------------------------------------
    //************************************************************************************

    public int getHour() {
        // This is the hour of the day, 0-23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * Calendar.AM (0) or Calendar.PM (1) for now.
     */
    public int getAmPm() {
        return Calendar.getInstance().get(Calendar.AM_PM);
    }

    /**
     * Calendar.AM (0) or Calendar.PM (1) for an hour of the day 0-23.
     */
    public int getAmPm(int hour) {
        return hour < 12 ? AM : PM;
    }

    /**
     * Now, in the stored form.
     */
    public String getTime() {
        return formatTime(getHour(), getMinute());
    }

    /**
     * The stored form of a time. The hour may be 0-23, or 1-12 with amPm saying which half of the
     * day; both give the same result, for example (15, 5, PM) and (3, 5, PM) give "03:05 pm".
     */
    public String getTime(int hour, int minute, int amPm) {
        int hourOfDay = hour;
        // A 1-11 hour marked PM moves to 13-23. A 12 PM stays noon, and an hour already 12-23
        // stays as it is.
        if (amPm == PM && hour < 12) {
            hourOfDay = hour + 12;
        } else if (amPm == AM && hour == 12) {
            hourOfDay = 0;
        }
        return formatTime(hourOfDay, minute);
    }

    /**
     * The time shown to the user: "HH:mm" when the device uses 24-hour time, otherwise the stored
     * 12-hour form.
     */
    public String getTimeToDisplay(String time) {
        if (is24HoursMode()) {
            return time12to24(time);
        }
        // Reformatting evens out the input. For example, "3:5 PM" gives "03:05 pm".
        int[] hourMinute = parseTime(time);
        return formatTime(hourMinute[0], hourMinute[1]);
    }

    /**
     * Back from the shown time (12- or 24-hour) to the stored form.
     */
    public String getTimeApp(String time) {
        // For example, the 24-hour "15:15" gives "03:15 pm".
        int[] hourMinute = parseTime(time);
        return formatTime(hourMinute[0], hourMinute[1]);
    }

    /**
     * "HH:mm" in 24-hour time, for example "03:15 pm" gives "15:15" and "12:05 am" gives "00:05".
     * A time already in 24-hour form keeps its value.
     */
    public String time12to24(String time) {
        int[] hourMinute = parseTime(time);
        return doubleDigit(hourMinute[0]) + ":" + doubleDigit(hourMinute[1]);
    }

    /**
     * Follows the device's 12/24-hour setting.
     */
    public boolean is24HoursMode() {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * The "HHmmss" part of a date_idx. Stored times carry no seconds, so they are "00".
     */
    public String getTimeIdx(String time) {
        int[] hourMinute = parseTime(time);
        // For example, "03:15 pm" gives "151500".
        return doubleDigit(hourMinute[0]) + doubleDigit(hourMinute[1]) + "00";
    }

    /**
     * "yyyyMMdd" of the date followed by the time part from getTimeIdx, so the text sorts in
     * time order, for example "05/03/2024" and "151500" give "20240305151500".
     */
    public String getDateIdx(String date, String timeIdx) {
        // %04d pads the year to four digits. An unreadable date gives "00000000" before the time.
        return String.format(Locale.US, "%04d", getYearInteger(date)) + doubleDigit(getMonthInteger(date))
                + doubleDigit(getDayInteger(date)) + timeIdx;
    }

    /**
     * As getDateIdx, with random seconds 00-59 in place of the time's own, so that a second call
     * for the same date and time can give a free index. A minute holds 60 such indexes.
     */
    public String getDateIdxRandom(String date, String timeIdx) {
        // Only the "HHmm" part of the time is kept. A timeIdx shorter than four characters is used
        // whole.
        String hourMinute = timeIdx.length() >= 4 ? timeIdx.substring(0, 4) : timeIdx;
        // The seconds are 0-59, for example "1515" becomes "151537". Two calls can draw the same
        // seconds, and nothing here checks for that.
        return getDateIdx(date, hourMinute + doubleDigit(random.nextInt(60)));
    }

    /**
     * "hh:mm am" or "hh:mm pm" from an hour of the day 0-23; noon and midnight are 12.
     */
    private String formatTime(int hourOfDay, int minute) {
        // Hour 0 gives "12 am", 12 gives "12 pm" and 13 gives "01 pm".
        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        return doubleDigit(hour) + ":" + doubleDigit(minute) + " " + (hourOfDay < 12 ? "am" : "pm");
    }

    /**
     * Hour of the day 0-23 and minute of "h:mm", "hh:mm am", "hh:mm PM", "HH:mm" or "HH:mm:ss".
     * Unreadable parts give 0.
     */
    private int[] parseTime(String time) {
        if (time == null) {
            return new int[]{0, 0};
        }
        // Lowercasing lets "PM" match, and removing dots makes "p.m." read as "pm".
        String text = time.trim().toLowerCase(Locale.US).replace(".", "");
        String[] parts = text.split(":");
        // Only digits of the hour part are kept. An empty result reads as 0.
        int hour = strToInt(parts[0].replaceAll("\\D", ""));
        int minute = 0;
        if (parts.length > 1) {
            // This keeps the first one or two digits of the minute part, dropping any " pm" after
            // them. For example, "05 pm" gives 5.
            minute = strToInt(parts[1].trim().replaceAll("^(\\d{1,2}).*$", "$1"));
        }
        // The suffix is checked on the whole text, because split(":") leaves it on the last part.
        if (text.endsWith("pm") && hour < 12) {
            hour += 12;
        } else if (text.endsWith("am") && hour == 12) {
            hour = 0;
        }
        // Out-of-range values become 0 rather than throwing.
        if (hour < 0 || hour > 23) {
            hour = 0;
        }
        if (minute < 0 || minute > 59) {
            minute = 0;
        }
        return new int[]{hour, minute};
    }

    //************************************************************************************
    //---------------- Numbers and texts -------------------------------------------------
    //************************************************************************************

    /**
     * Two digits at least, for example 5 gives "05" and 12 gives "12".
     */
    public String doubleDigit(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    /**
     * Text that is not a whole number, such as "All" or "", gives 0.
     */
    public int strToInt(String text) {
        try {
            // Text beyond the int range, such as "3000000000", also gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * A comma counts as the decimal point. Text that is not a number, such as "", gives 0.
     */
    public double strToDouble(String text) {
        try {
            // Grouped text fails once its comma is turned into a point. For example, "1,234.5"
            // becomes "1.234.5", which gives 0.
            return Double.parseDouble(normalizeNumber(text));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The amount for an edit field: at most decimals_number places (2 by default), a "." as the
     * decimal point and no grouping, for example 300.0 gives "300" and 12.345 gives "12.35".
     */
    public String roundDouble(double number) {
        int decimals = getSharedPreferences().getInt("decimals_number", 2);
        StringBuilder format = new StringBuilder("0.");
        // A decimals_number below 2 still allows two places. For example, 3 builds "0.###", and
        // 12.3456 gives "12.346".
        for (int i = 0; i < Math.max(decimals, 2); i++) {
            format.append("#");
        }
        // US symbols keep "." as the decimal point on every device, matching what strToDouble and
        // getFormattedValue read.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decimalFormat = new DecimalFormat(format.toString(), symbols);
        // HALF_UP rounds 0.125 to "0.13". The default HALF_EVEN would give "0.12".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setGroupingUsed(false);
        return decimalFormat.format(number);
    }

    /**
     * One decimal and a percent sign, for example 12.46 gives "12.5%".
     */
    public String percentDouble(double number) {
        // NaN and infinity, for example from dividing by a zero total, show as "0.0%".
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            number = 0;
        }
        // The default locale's separator applies here, unlike roundDouble. For example, "12,5%"
        // appears on a device that uses a decimal comma.
        return String.format(Locale.getDefault(), "%.1f", number) + "%";
    }

    /**
     * True when the amount text is not a plain decimal number ("12", "12.5", "12,5", ".5").
     */
    public boolean isNotValidDouble(String text) {
        try {
            // BigDecimal rejects "NaN" and "Infinity", which Double.parseDouble accepts, but
            // accepts an exponent such as "1e3".
            new BigDecimal(normalizeNumber(text));
            return false;
        } catch (NumberFormatException | NullPointerException e) {
            return true;
        }
    }

    /**
     * The amount text as it is stored: "." as the decimal point, no exponent, for example "12,50"
     * gives "12.50". Text that is not a number gives "0".
     */
    public String getFormattedValue(String text) {
        try {
            // toPlainString writes "1e3" as "1000" and keeps trailing zeros, so "12,50" stays
            // "12.50".
            return new BigDecimal(normalizeNumber(text)).toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
    }

    private String normalizeNumber(String text) {
        // Null text throws NullPointerException here, and callers catch it.
        return text.trim().replace(',', '.');
    }

    /**
     * Removes trailing white space only; leading spaces stay.
     */
    public String trimEnd(String text) {
        // Null text throws here.
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * The names joined with "," (photo names hold no comma), for example "a.jpg,b.jpg". An empty
     * list gives "".
     */
    public String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }

    /**
     * A new code that no other record has, linking an automatic record to its movements.
     */
    public String createCode() {
        // A random UUID is 36 characters long, including four hyphens.
        return UUID.randomUUID().toString();
    }

    /**
     * The number of characters of the selected-account label before it is cut with "...".
     */
    public int getMaxLength() {
        return isTablet() ? MAX_LENGTH_TABLET : MAX_LENGTH_PHONE;
    }

    //************************************************************************************
    //---------------- Resources ---------------------------------------------------------
    //************************************************************************************

    /**
     * Entry index of a string-array; an index outside the array gives "".
     */
    public String getElementFromResource(int index, int arrayId) {
        String[] array = context.getResources().getStringArray(arrayId);
        // A negative index, such as one from an unreadable month, gives "" rather than throwing.
        if (index >= 0 && index < array.length) {
            return array[index];
        }
        return "";
    }

    /**
     * A string-array as a list the caller may change.
     */
    public List<String> getListFromResource(int arrayId) {
        // The copy matters because Arrays.asList has a fixed size, and add or remove on it would
        // throw.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayId)));
    }

    //************************************************************************************
    //---------------- Accounts ----------------------------------------------------------
    //************************************************************************************

    /**
     * The label of the account selection: the account_all text when all accounts are chosen,
     * otherwise the selected names ("Cash, Bank"), or the cash name when none is selected.
     */
    public String getSelectedAccounts(Database database) {
        int selection = getSharedPreferences().getInt("account_selection", 1);
        if (selection == SELECTION_ALL_ACCOUNTS) {
            return context.getString(R.string.account_all);
        }
        return database.getSelectedAccounts();
    }

    /**
     * Every account, then the "some accounts" row, then the "all accounts" row last.
     */
    public List<ModelAccounts> getListRowAccounts(Database database) {
        return database.getListRowAccounts(true, true);
    }

    //************************************************************************************
    //---------------- Dialogs and views -------------------------------------------------
    //************************************************************************************

    /**
     * Fills the listView of a dialog built on dialog_listview with the items, one of which can be
     * chosen. The given text becomes the dialog title and the item equal to it is checked and
     * scrolled to. The caller sets the item click listener; positions are indexes into items.
     */
    public ListView createListToChoose(Dialog dialog, String selected, List<String> items) {
        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        if (titleDialog != null) {
            titleDialog.setText(selected);
        }
        ListView listView = dialog.findViewById(R.id.listView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // indexOf compares with equals and takes the first match. With no match, nothing is
        // checked.
        int position = items.indexOf(selected);
        if (position >= 0) {
            listView.setItemChecked(position, true);
            // setSelection scrolls the list so the checked item is visible.
            listView.setSelection(position);
        }
        return listView;
    }

    /**
     * A new list the caller may extend: row 0 is edit and row 1 is delete. No caller passes true
     * and the code shows no other use for the flag, so both values give these two rows.
     */
    public List<ModelImageText> getListActions(boolean flag) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.option_edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.option_delete));
        return list;
    }

    /**
     * Enables the button only while the field holds some text.
     */
    public TextWatcher getWatcher(EditText editText, Button button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // White space counts as text, so "   " enables the button.
                button.setEnabled(editText.getText().length() > 0);
            }
        };
    }

    /**
     * Milliseconds the R.anim.delete animation lasts, start offset included.
     */
    public long getAnimationDelay() {
        // computeDurationHint includes start offsets and repeats of the whole animation.
        return AnimationUtils.loadAnimation(context, R.anim.delete).computeDurationHint();
    }

    public void toast(int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isTabletLandscape() {
        return isTablet() && isLandscape();
    }

    /**
     * Opens the user manual in the browser.
     */
    public void openManual() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_manual)));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openManual: " + e.getMessage());
        }
    }

    //************************************************************************************
    //---------------- App and licence packages ------------------------------------------
    //************************************************************************************

    /**
     * The versionName of this app, or "" when it has none.
     */
    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersion: " + e.getMessage());
            return "";
        }
    }

    /**
     * The store path of this app; callers put "market://" or the store's web address before it.
     */
    public String getPackageApp() {
        // For example, "details?id=" followed by the app's package name.
        return STORE_DETAILS + context.getPackageName();
    }

    /**
     * The store path of the licence app, as getPackageApp.
     */
    public String getPackageLicense() {
        return STORE_DETAILS + PACKAGE_LICENSE;
    }

    /**
     * True when the licence app is installed on the device.
     */
    public boolean existPackageLicence() {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_LICENSE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when the licence app is installed and signed with the same certificate as this
     * app. A missing, unsigned or foreign licence app is not valid.
     */
    public boolean isValidLicense() {
        PackageManager packageManager = context.getPackageManager();
        // Only SIGNATURE_MATCH passes. A licence app that is not installed gives
        // SIGNATURE_UNKNOWN_PACKAGE, which is negative.
        int result = packageManager.checkSignatures(context.getPackageName(), PACKAGE_LICENSE);
        Log.i(TAG, "isValidLicense: " + result);
        return result == PackageManager.SIGNATURE_MATCH;
    }
}
