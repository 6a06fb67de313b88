package mic.app.gastosdiarios.models;

/**
 * One day of the agenda: the account and category it was read for, its date, and the day's
 * income, expense and running balance. The month is counted from 0, as java.util.Calendar does.
 */
public class ModelCalendar {

    private final String account;
    private final String category;
    private final String date;
    /**
     * The only field that can change after construction, through setDay.
     */
    private int day;
    /**
     * From 0 to 11: March is stored as 2.
     */
    private final int month;
    private final int year;
    private final double dayIncome;
    private final double dayExpense;
    private final double dayBalance;

    public ModelCalendar(String account, String category, String date, int day, int month, int year,
                         double dayIncome, double dayExpense, double dayBalance) {
        this.account = account;
        this.category = category;
        this.date = date;
        this.day = day;
        this.month = month;
        this.year = year;
        this.dayIncome = dayIncome;
        this.dayExpense = dayExpense;
        this.dayBalance = dayBalance;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public double getDayIncome() {
        return dayIncome;
    }

    public double getDayExpense() {
        return dayExpense;
    }

    /**
     * The running balance, not this day's income minus expense.
     */
    public double getDayBalance() {
        return dayBalance;
    }
}
