/*
 * Holds one row of exported data, and its constructors fill different subsets of fields for
 * different kinds of export. Fields a constructor does not set keep their defaults, null or 0.
 * getDate and getTime both turn the stored date and time strings into a Date.
 */
package mic.app.gastosdiarios.models;

import java.util.Calendar;
import java.util.Date;

public class ModelExport {

    private int period;
    private String concept;
    private String date;
    private String time;
    private String account;
    private String category;
    private String detail;
    private double amount;
    private double balance;
    private double expense;
    private double income;

    public ModelExport(int period, String concept, double amount) {
        this.period = period;
        this.concept = concept;
        this.amount = amount;
    }

    public ModelExport(String concept, String category, double amount) {
        this.concept = concept;
        this.category = category;
        this.amount = amount;
    }

    /**
     * The concept string is also stored as the date, so getDate on this row parses concept.
     */
    public ModelExport(int period, String concept, double income, double expense, String detail) {
        this.period = period;
        this.concept = concept;
        this.income = income;
        this.expense = expense;
        this.date = concept;
        this.detail = detail;
    }

    public ModelExport(int period, String date, String time, double income, double expense) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.income = income;
        this.expense = expense;
    }

    public ModelExport(int period, double income, double expense, double total) {
        this.period = period;
        this.income = income;
        this.expense = expense;
        this.balance = total;
    }

    /**
     * The getters for income and expense return amount and balance for rows built this way.
     */
    public ModelExport(int period, String date, String time, String account, String category, String detail, double amount, double balance) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.account = account;
        this.category = category;
        this.detail = detail;
        this.amount = amount;
        this.balance = balance;
        this.income = amount;
        this.expense = balance;
    }

    public String getAccount() {
        return account;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }

    public String getCategory() {
        return category;
    }

    public String getConcept() {
        return concept;
    }

    /**
     * Reads fixed positions: characters 0-1 are the day, 3-4 the month and 6-9 the year, and any
     * single character may separate them. A month field of 03 becomes Calendar month index 2. A
     * null date, or one shorter than 10 characters, throws before any parsing; a non-digit field
     * throws NumberFormatException.
     */
    public Date getDate() {
        int day = Integer.parseInt(date.substring(0, 2));
        int month = Integer.parseInt(date.substring(3, 5)) - 1;
        int year = Integer.parseInt(date.substring(6, 10));

        // Starts from the current moment, so without a usable time the hour and minute are those
        // of now. Calendar.set does not clear milliseconds, so the result keeps the current
        // millisecond.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        // A time shorter than 8 characters, such as "14:30", is ignored rather than parsed.
        if (time != null && time.length() >= 8) { // Time exists.
            hour = Integer.parseInt(time.substring(0, 2));
            minutes = Integer.parseInt(time.substring(3, 5));
            // Only a lowercase "pm" shifts the hour, e.g. "03:15 pm" gives 15:15, and "12:xx am"
            // is hour 0.
            if (time.substring(6, 8).equals("pm") && hour != 12)
                hour += 12;
            else if (time.substring(6, 8).equals("am") && hour == 12)
                hour = 0;
        }

        // Seconds are forced to 0 whatever the time string holds.
        calendar.set(year, month, day, hour, minutes, 0);

        return calendar.getTime();
    }

    public String getDetail() {
        return detail;
    }

    public double getExpense() {
        return expense;
    }

    public double getIncome() {
        return income;
    }

    public int getPeriod() {
        return period;
    }

    /**
     * Returns exactly what getDate returns, with date and time combined.
     */
    public Date getTime() {
        return getDate();
    }

}
