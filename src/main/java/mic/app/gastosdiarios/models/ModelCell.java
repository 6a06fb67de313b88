package mic.app.gastosdiarios.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

/**
 * One container of the agenda grid (r1c1..r6c7) with the cell_agenda view put into it: the day it
 * shows (date, day number, income, expense and running balance) and its kind, a day of the month
 * (perhaps a Sunday or today) or an unused cell before or after the month.
 */
public class ModelCell {

    /**
     * One of the 42 cells of the grid, 6 rows by 7 columns.
     */
    private final int id;
    private Theme theme;
    private View layoutCell;
    private TextView textDay;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;

    private String date = "";
    private int day;
    private double income;
    private double expense;
    private double balance;
    private boolean calendarDay;
    private boolean sunday;
    private boolean today;

    public ModelCell(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Must run before any method that touches a view or the theme: until then they are null and
     * those calls throw. The view is added to parent before its fields are looked up.
     */
    public void setCellView(Context context, ViewGroup parent, View view) {
        parent.addView(view);
        layoutCell = view;
        theme = new Theme(context, view);
        textDay = view.findViewById(R.id.text1);
        textIncome = view.findViewById(R.id.text2);
        textExpense = view.findViewById(R.id.text3);
        textBalance = theme.setTextView(R.id.text4);
    }

    public View getLayoutCell() {
        return layoutCell;
    }

    /**
     * Only stores the values; what the cell shows changes only through updateCellData.
     */
    public void setCellData(String date, int day, double income, double expense, double balance) {
        this.date = date;
        this.day = day;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    /**
     * Texts are shown as given; formatting is left to the caller.
     */
    public void updateCellData(String day, String income, String expense, String balance) {
        textDay.setText(day);
        textIncome.setText(income);
        textExpense.setText(expense);
        textBalance.setText(balance);
    }

    /**
     * Back to an empty cell, whose income and expense stay hidden until showIncome/showExpense.
     */
    public void clear() {
        // Touches the views too, so setCellView must have run first.
        setCellData("", 0, 0, 0, 0);
        calendarDay = false;
        sunday = false;
        today = false;
        showIncome(View.INVISIBLE);
        showExpense(View.INVISIBLE);
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public double getBalance() {
        return balance;
    }

    public boolean isCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(boolean calendarDay) {
        this.calendarDay = calendarDay;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    /**
     * Re-enables the cell, undoing setCellUnused, which a reused cell needs.
     */
    public void setCellNormal() {
        theme.setRowLayout(R.id.layoutRow);
        theme.setCellNormal(R.id.text1);
        layoutCell.setEnabled(true);
    }

    /**
     * Only the day number's style changes.
     */
    public void setCellSunday() {
        theme.setCellSunday(R.id.text1);
    }

    /**
     * Replaces the cell's whole background.
     */
    public void setCellToday() {
        layoutCell.setBackgroundResource(R.drawable.cell_today);
    }

    /**
     * A cell outside the month takes the screen's background and opens no day.
     */
    public void setCellUnused() {
        theme.setLayoutMain(R.id.layoutRow);
        layoutCell.setEnabled(false);
    }

    public void showIncome(int visibility) {
        textIncome.setVisibility(visibility);
    }

    public void showExpense(int visibility) {
        textExpense.setVisibility(visibility);
    }
}
