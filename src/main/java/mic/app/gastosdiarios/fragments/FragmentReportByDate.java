/*
 * Lists income and expense of the selected accounts for each day of the chosen month, each month
 * of the chosen year, or each year, with their totals and balance. period picks the column from
 * FIELDS and, with the base class's month and year, the condition of the query. update fills
 * listRows in place, the list that the adapter built once in onCreateView shows, and fills the
 * static chart lists in step with it. The period type is stored under report_date_period, the
 * month and year under the report_date prefix.
 */
package mic.app.gastosdiarios.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterReportDouble;
import mic.app.gastosdiarios.models.ModelReportDouble;

/**
 * Income, expense and balance of the selected accounts per period: the days of a month, the months
 * of a year, or the years. Only periods with records are listed.
 */
public class FragmentReportByDate extends FragmentReportBase {

    private static final String TAG = "REPORT_BY_DATE";
    /**
     * The PERIOD_ values index both FIELDS and the report_periods array, so their order must
     * match.
     */
    private static final int PERIOD_DAYS = 0;
    private static final int PERIOD_MONTHS = 1;
    private static final int PERIOD_YEARS = 2;
    private static final String[] FIELDS = {"day", "month", "year"};
    // The figures of the chart (ViewGraphics), as last shown.
    private static final List<String> listLabels = new ArrayList<>();
    private static final List<Double> listIncomes = new ArrayList<>();
    private static final List<Double> listExpenses = new ArrayList<>();
    /**
     * The adapter holds this very list, so it is cleared and refilled, never replaced, before
     * notifyDataSetChanged.
     */
    private final List<ModelReportDouble> listRows = new ArrayList<>();
    private int period;
    private TextView spinnerPeriod, spinnerDate, textIncome, textExpense, textBalance;
    private AdapterReportDouble adapter;

    public FragmentReportByDate() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initialize(inflater, container, R.layout.fragment_report_by_date, "report_date");
        period = preferences.getInt("report_date_period", PERIOD_DAYS);

        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        spinnerDate = theme.setSpinner(R.id.spinnerDate);
        textIncome = theme.setTotalText(R.id.textIncome);
        textExpense = theme.setTotalText(R.id.textExpense);
        textBalance = theme.setTotalText(R.id.textBalance);
        ListView listView = theme.setListView(R.id.listReport);
        adapter = new AdapterReportDouble(context, currency, listRows);
        listView.setAdapter(adapter);

        // The position in report_periods becomes the period value directly.
        spinnerPeriod.setOnClickListener(v -> showDialogList(spinnerPeriod.getText().toString(),
                functions.getListFromResource(R.array.report_periods), this::setPeriodType));
        spinnerDate.setOnClickListener(v -> showDialogDates());
        view.findViewById(R.id.buttonChart).setOnClickListener(v -> showChart("reports_by_date",
                getString(R.string.title_report_by_date) + (period == PERIOD_YEARS ? "" : ": " + spinnerDate.getText()),
                !listLabels.isEmpty()));

        update();
        requestAdRow();
        return view;
    }

    private void setPeriodType(int position) {
        period = position;
        preferences.edit().putInt("report_date_period", period).apply();
        update();
    }

    /**
     * The days are those of a month, so its list offers the months and the years; the months
     * report offers the years only.
     */
    private void showDialogDates() {
        // Days need a single month, so twelve month entries and no "all": position 11 sets
        // December, position 12 the first year. The other reports choose only a year.
        int months = period == PERIOD_DAYS ? 12 : 0;
        List<String> list = getListPeriods(months);
        showDialogList(spinnerDate.getText().toString(), list, position -> {
            setPeriod(list, position, months);
            update();
        });
    }

    @Override
    protected void update() {
        boolean days = period == PERIOD_DAYS;
        String field = FIELDS[period];
        // Years take no condition (every year); months take "year='2024'"; days take "year='2024'
        // AND month='3'".
        String where = period == PERIOD_YEARS ? "" : getWherePeriod(days);
        spinnerPeriod.setText(functions.getElementFromResource(period, R.array.report_periods));
        spinnerDate.setText(getPeriodName(days));
        // The years report has no date to choose.
        spinnerDate.setVisibility(period == PERIOD_YEARS ? View.GONE : View.VISIBLE);

        Log.i(TAG, "period: " + field + ", where: " + where);
        listRows.clear();
        listLabels.clear();
        listIncomes.clear();
        listExpenses.clear();
        double totalIncome = 0, totalExpense = 0;

        // getDistinct orders numerically, so days come as 1, 2, 10 rather than 1, 10, 2.
        for (String value : getDistinct(field, where)) {
            // For example "year='2024' AND month='3' AND day='5'", or "year='2024'" in the years
            // report.
            String wherePeriod = (where.isEmpty() ? "" : where + " AND ") + field + "='" + value + "'";
            double income = getSum("+", wherePeriod);
            double expense = getSum("-", wherePeriod);
            int number = functions.strToInt(value);
            // The title and date ("dd/mm/yyyy", the first day of the period) of the row, and the
            // label under its bar: "Mar 5, 2024" and "5", "March" and "Mar", or "2024".
            String title = value;
            String label = value;
            // The years report keeps this: value 2024 gives "01/01/2024".
            String date = "01/01/" + value;
            if (days) {
                // Day 5 of March 2024 gives "05/03/2024".
                date = functions.doubleDigit(number) + "/" + functions.doubleDigit(month) + "/" + year;
                title = functions.getDateToDisplay(date);
            } else if (period == PERIOD_MONTHS) {
                date = "01/" + functions.doubleDigit(number) + "/" + year;
                title = functions.getElementFromResource(number - 1, R.array.months);
                // The first three letters, or the whole name if it is shorter.
                label = title.substring(0, Math.min(3, title.length()));
            }
            listRows.add(new ModelReportDouble(title, label, date, income, expense));
            listLabels.add(label);
            listIncomes.add(income);
            listExpenses.add(expense);
            totalIncome += income;
            totalExpense += expense;
        }
        // Added after the chart lists and totals are built, so the banner counts in neither.
        if (adView != null) {
            listRows.add(0, new ModelReportDouble(adView, ""));
        }
        adapter.notifyDataSetChanged();

        textIncome.setText(currency.format(totalIncome));
        textExpense.setText(currency.format(totalExpense));
        // The balance goes negative when expenses exceed income.
        textBalance.setText(currency.format(totalIncome - totalExpense));
    }

    /**
     * The getters hand out the live static lists, which the next update clears and refills.
     */
    public static List<String> getListLabels() {
        return listLabels;
    }

    public static List<Double> getListIncomes() {
        return listIncomes;
    }

    public static List<Double> getListExpenses() {
        return listExpenses;
    }
}
