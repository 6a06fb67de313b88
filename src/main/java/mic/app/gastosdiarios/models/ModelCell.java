package mic.app.gastosdiarios.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ModelCell {

    private final int id;

    public ModelCell(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCellView(Context context, ViewGroup parent, View view) {
    }

    public View getLayoutCell() {
        return null;
    }

    public void setCellData(String date, int day, double income, double expense, double balance) {
    }

    public void updateCellData(String day, String income, String expense, String balance) {
    }

    public void clear() {
    }

    public String getDate() {
        return "";
    }

    public int getDay() {
        return 0;
    }

    public double getIncome() {
        return 0;
    }

    public double getExpense() {
        return 0;
    }

    public double getBalance() {
        return 0;
    }

    public boolean isCalendarDay() {
        return false;
    }

    public void setCalendarDay(boolean calendarDay) {
    }

    public boolean isSunday() {
        return false;
    }

    public void setSunday(boolean sunday) {
    }

    public boolean isToday() {
        return false;
    }

    public void setToday(boolean today) {
    }

    public void setCellNormal() {
    }

    public void setCellSunday() {
    }

    public void setCellToday() {
    }

    public void setCellUnused() {
    }

    public void showIncome(int visibility) {
    }

    public void showExpense(int visibility) {
    }
}
