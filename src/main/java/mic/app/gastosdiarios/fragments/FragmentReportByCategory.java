/*
 * Lists, per category, the amount of one movement type (income or expense) over the chosen period
 * for the selected accounts, or the movements of one chosen category, and keeps the shown figures
 * in static lists that the chart screen reads. Each choice (type, category, period, accounts) is
 * picked in a dialog whose clicks are handed to a ReportItemClickListener with an ACTION_
 * constant. The static on...ItemClick methods take the chosen position, store the choice in the
 * fields and preferences, and call update. update rebuilds the rows, the chart lists and the total
 * from the current sign, category, month and year, putting the ad row first once one has loaded.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterReportSimple;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelReportSimple;

/**
 * The amount of each category of one type (income or expense) in a period for the selected
 * accounts, with its share of the total, the largest first. With one category chosen, its
 * movements are listed instead.
 */
public class FragmentReportByCategory extends FragmentReportBase {

    private static final String TAG = "REPORT_BY_CATEGORY";
    /**
     * Passed to ReportItemClickListener to name the dialog a click comes from.
     */
    private static final int ACTION_CATEGORY = 0;
    private static final int ACTION_ACCOUNT = 1;
    private static final int ACTION_PERIOD = 2;
    private static final int ACTION_TYPE = 3;
    // The period list offers the 12 months and "all" (the whole year), then the years.
    private static final int PERIOD_MONTHS = 13;
    // The figures of the chart (ViewGraphics), as last shown.
    private static final List<String> listCategories = new ArrayList<>();
    /**
     * Kept parallel to listCategories: index i of all three lists is row i of the last update,
     * with the ad row left out.
     */
    private static final List<String> listLabels = new ArrayList<>();
    private static final List<Double> listAmounts = new ArrayList<>();
    /**
     * sign is "+" for income and anything else reads as expense (see getTypeName); category is a
     * category name or the localized "all" text, which means every category. Both are restored
     * from preferences in onCreateView.
     */
    private String sign, category;
    /**
     * These TextViews act as spinners: a tap opens the matching choice dialog.
     */
    private TextView spinnerType, spinnerCategory, spinnerPeriod, textTotal;
    private ListView listView;

    public FragmentReportByCategory() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The prefix makes the base class keep this screen's month and year under
        // report_category_month_number and report_category_year_number. Without a stored sign the
        // screen starts on expenses.
        View view = initialize(inflater, container, R.layout.fragment_report_by_category, "report_category");
        sign = preferences.getString("report_category_sign", "-");
        category = preferences.getString("report_category_name", context.getString(R.string.all));

        spinnerType = theme.setSpinner(R.id.spinnerType);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        textTotal = theme.setTotalText(R.id.textTotal);
        listView = theme.setListView(R.id.listReport);
        spinnerType.setText(getTypeName());
        spinnerCategory.setText(category);
        spinnerPeriod.setText(getPeriodName(true));

        // Replaces the toolbar listener that initialize just set, so this must run after
        // initialize or the base popup would stay in place.
        ActivityMain.actionButtonAccount.setOnClickListener(v -> showDialogAccounts());
        textSelectedAccount.setOnClickListener(v -> showDialogAccounts());
        spinnerType.setOnClickListener(v -> showDialogTypes());
        spinnerCategory.setOnClickListener(v -> showDialogCategories());
        spinnerPeriod.setOnClickListener(v -> showDialogPeriods());
        // The chart title is the type name when all categories are shown, else the category, then
        // the period, e.g. "Food, March 2024". listAmounts is filled by update, so an empty last
        // result shows the attention message instead of the chart.
        view.findViewById(R.id.buttonChart).setOnClickListener(v -> showChart("reports_by_category",
                (category.equals(context.getString(R.string.all)) ? getTypeName() : category) + ", " +
                        getPeriodName(true), !listAmounts.isEmpty()));

        // The list is filled at once; when a banner loads, the base class calls update again to
        // put it at the top.
        update();
        requestAdRow();
        return view;
    }

    /**
     * For example sign "+" gives the income text; "-" gives the expense text.
     */
    private String getTypeName() {
        return context.getString(sign.equals("+") ? R.string.income : R.string.expense);
    }

    /**
     * Only type and category are stored here; month and year are stored by setPeriod in the base
     * class.
     */
    private void saveChoices() {
        preferences.edit()
                .putString("report_category_sign", sign)
                .putString("report_category_name", category)
                .apply();
    }

    private void showDialogCategories() {
        // The list is built from the current category and sign, so the categories offered belong
        // to the type on screen.
        List<ModelCategories> list = database.getListRowCategories(category, sign, context.getString(R.string.all), true);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // This local list shadows the static listCategories field of the chart.
        ListView listCategories = customDialog.setListViewDialog(R.id.listView);
        listCategories.setAdapter(new AdapterCategoriesSelection(context, functions.isTablet(), list));
        listCategories.setOnItemClickListener(new ReportItemClickListener(this, spinnerCategory, list, dialog, ACTION_CATEGORY));
    }

    private void showDialogAccounts() {
        // The same list as the base popup, so onAccountChosen's index rules hold: last row all
        // accounts, the one before it some accounts.
        List<ModelAccounts> list = functions.getListRowAccounts(database);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listAccounts = customDialog.setListViewDialog(R.id.listView);
        listAccounts.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), list));
        listAccounts.setOnItemClickListener(new ReportItemClickListener(this, textSelectedAccount, list, dialog, ACTION_ACCOUNT));
    }

    private void showDialogPeriods() {
        // 13 month entries (twelve months and "all"), then the years with records.
        List<String> list = getListPeriods(PERIOD_MONTHS);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listPeriods = functions.createListToChoose(dialog, spinnerPeriod.getText().toString(), list);
        listPeriods.setOnItemClickListener(new ReportItemClickListener(this, spinnerPeriod, list, dialog, ACTION_PERIOD));
    }

    private void showDialogTypes() {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.income));
        list.add(context.getString(R.string.expense));
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listTypes = functions.createListToChoose(dialog, getTypeName(), list);
        listTypes.setOnItemClickListener(new ReportItemClickListener(this, spinnerType, list, dialog, ACTION_TYPE));
    }

    public static void onCategoryItemClick(int position, long id, Dialog dialog, View view, AdapterView<?> parent, TextView textView, List list, FragmentReportByCategory fragment) {
        dialog.dismiss();
        // The raw list holds the ModelCategories of showDialogCategories, so the cast follows from
        // the dialog that sent the click.
        fragment.category = ((ModelCategories) list.get(position)).getCategory();
        textView.setText(fragment.category);
        fragment.saveChoices();
        fragment.update();
    }

    public static void onAccountItemClick(int position, long id, Dialog dialog, View view, AdapterView<?> parent, TextView textView, List list, FragmentReportByCategory fragment) {
        dialog.dismiss();
        // onAccountChosen refreshes the account text and calls update itself, or opens the
        // multiple selection first.
        fragment.onAccountChosen((List<ModelAccounts>) list, position);
    }

    public static void onPeriodItemClick(int position, long id, Dialog dialog, View view, AdapterView<?> parent, TextView textView, List list, FragmentReportByCategory fragment) {
        dialog.dismiss();
        // For example position 2 sets month 3 (March), position 12 sets month 13 (the whole year),
        // and position 13 sets the year to the first year of the list.
        fragment.setPeriod((List<String>) list, position, PERIOD_MONTHS);
        textView.setText(fragment.getPeriodName(true));
        fragment.update();
    }

    /**
     * Categories are kept per type, so a new type goes back to all categories.
     */
    public static void onTypeItemClick(int position, long id, Dialog dialog, View view, AdapterView<?> parent, TextView textView, List list, FragmentReportByCategory fragment) {
        dialog.dismiss();
        // Position 0 is income because showDialogTypes adds the income entry first.
        fragment.sign = position == 0 ? "+" : "-";
        fragment.category = fragment.context.getString(R.string.all);
        textView.setText(fragment.getTypeName());
        fragment.spinnerCategory.setText(fragment.category);
        fragment.saveChoices();
        fragment.update();
    }

    @Override
    protected void update() {
        // For example "year='2024' AND month='3' AND sign='-'"; the account condition is added by
        // getDistinct and getSum.
        String where = getWherePeriod(true) + " AND sign='" + sign + "'";
        Log.i(TAG, "category: " + category + ", where: " + where);
        List<ModelReportSimple> listRows = new ArrayList<>();

        if (category.equals(context.getString(R.string.all))) {
            // One sum query per distinct category of the period and type.
            for (String name : getDistinct("category", where)) {
                // sqlEscapeString quotes the name and doubles any apostrophe, so a name like
                // "Kid's toys" still forms valid SQL. The sign goes to getSum as its own argument.
                double amount = getSum(sign, getWherePeriod(true) + " AND category=" + DatabaseUtils.sqlEscapeString(name));
                listRows.add(new ModelReportSimple(name, currency.format(amount), getPeriodName(true), sign, amount));
            }
            // Largest first: amounts 50, 120, 30 become 120, 50, 30.
            Collections.sort(listRows, (first, second) -> Double.compare(second.getAmount(), first.getAmount()));
        } else {
            // With one category, its movements of the period, type and selected accounts are
            // listed one per row, ordered by date_idx, each labelled with its date.
            Cursor cursor = database.getCursorWhere("table_movements", "*", database.getSqlAccounts() + " AND " +
                    where + " AND category=" + DatabaseUtils.sqlEscapeString(category), "date_idx");
            while (cursor.moveToNext()) {
                double amount = database.getDouble(cursor, "amount");
                String detail = database.getString(cursor, "detail");
                // A movement with no detail is titled with the category name.
                listRows.add(new ModelReportSimple(detail.isEmpty() ? category : detail, currency.format(amount),
                        database.getString(cursor, "date"), sign, amount, detail,
                        database.getString(cursor, "account"), database.getString(cursor, "iso_code")));
            }
            cursor.close();
        }

        // The three chart lists are cleared and refilled together so their indexes stay aligned.
        listCategories.clear();
        listLabels.clear();
        listAmounts.clear();
        double total = 0;
        for (ModelReportSimple row : listRows) {
            listCategories.add(row.getConcept());
            listLabels.add(row.getLabel());
            listAmounts.add(row.getAmount());
            // The total is the sum of the listed rows and is handed to the adapter along with
            // them.
            total += row.getAmount();
        }
        // Added after the total and the chart lists are built, so the banner counts in neither;
        // index 0 puts it at the top.
        if (adView != null) {
            listRows.add(0, new ModelReportSimple(adView, ""));
        }
        listView.setAdapter(new AdapterReportSimple(context, listRows, total));
        textTotal.setText(currency.format(total));
    }

    /**
     * The getters hand out the live static lists, which the next update clears and refills.
     */
    public static List<String> getListCategories() {
        return listCategories;
    }

    public static List<String> getListLabels() {
        return listLabels;
    }

    public static List<Double> getListAmounts() {
        return listAmounts;
    }
}
