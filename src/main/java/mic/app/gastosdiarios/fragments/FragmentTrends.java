/*
 * Builds a year's table of monthly sums for the chosen categories, each kept with its sign so that
 * an income and an expense of the same name stay apart. The choice is saved in preferences as
 * sign-and-name lines and read back into two parallel lists on each view creation, name and sign
 * sharing an index. update() refills the static labels, month rows and maxValue, which the static
 * getters hand to the chart, so the chart shows whatever the last update left. The category dialog
 * edits the choice in place and its OK saves it and calls update; the year spinner sets the period
 * and calls update.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterTrends;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelTrends;

/**
 * The chosen categories (up to five, income or expense) month by month through a year for the
 * selected accounts, each month with the sum of the chosen categories.
 */
public class FragmentTrends extends FragmentReportBase {

    private static final String TAG = "TRENDS";
    private static final int MAX_CATEGORIES = 5;
    // The chosen categories, one a line as sign and name ("-Food"), in the order chosen.
    private static final String PREFERENCE_CATEGORIES = "trend_categories";
    // The figures of the list and the chart (ViewGraphics), as last shown.
    private static final List<String> listChosenCategories = new ArrayList<>();
    private static final List<String> listLabels = new ArrayList<>();
    private static final HashMap<String, List<ModelTrends>> listDataTrends = new HashMap<>();
    /**
     * Starts at 1, the same floor update keeps, so the chart has a nonzero top even before any
     * update.
     */
    private static double maxValue = 1;
    /**
     * Parallel to listChosenCategories: every add or remove touches both lists at the same index.
     */
    private final List<String> listSigns = new ArrayList<>();
    private TextView spinnerCategories, spinnerYear;
    private ExpandableListView listTrends;

    public FragmentTrends() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initialize(inflater, container, R.layout.fragment_trends, "trend");
        // The names list is static and outlives the view; without clearing, a recreated view would
        // append the saved choice a second time.
        listChosenCategories.clear();
        listSigns.clear();
        String chosen = preferences.getString(PREFERENCE_CATEGORIES, "");
        // An empty preference must give no lines: "".split gives one empty string, and
        // substring(0, 1) on it would throw.
        for (String line : chosen.isEmpty() ? new String[0] : chosen.split("\n")) {
            // The first character is the sign and the rest the name: "-Food" gives sign "-" and
            // category "Food".
            listSigns.add(line.substring(0, 1));
            listChosenCategories.add(line.substring(1));
        }

        spinnerCategories = theme.setSpinner(R.id.spinnerTrendCategories);
        spinnerYear = theme.setSpinner(R.id.spinnerYear);
        listTrends = view.findViewById(R.id.listTrends);
        spinnerCategories.setOnClickListener(v -> showDialogCategories());
        spinnerYear.setOnClickListener(v -> {
            List<String> list = getListPeriods(0);
            showDialogList(spinnerYear.getText().toString(), list, position -> {
                setPeriod(list, position, 0);
                update();
            });
        });
        // The last argument is false when no category is chosen, since update then leaves no
        // labels.
        view.findViewById(R.id.buttonChart).setOnClickListener(v -> showChart("trends_by_category",
                getString(R.string.title_trends) + ": " + year, !listLabels.isEmpty()));

        update();
        return view;
    }

    /**
     * Both types of categories of every account, the chosen ones checked; a tap checks or unchecks
     * one (five at most) and OK shows the new choice.
     */
    private void showDialogCategories() {
        String all = context.getString(R.string.all);
        List<ModelCategories> list = database.getListRowCategories("", "-", all, false);
        list.addAll(database.getListRowCategories("", "+", all, false));
        // Each row is rebuilt with its check set from the current choice, matched by name and sign
        // together.
        for (int n = 0; n < list.size(); n++) {
            ModelCategories model = list.get(n);
            list.set(n, new ModelCategories(model.getCategory(), model.getSign(), all, model.getResource(),
                    indexOf(model.getCategory(), model.getSign()) >= 0));
        }

        Dialog dialog = customDialog.buildList(R.layout.dialog_list_accounts);
        // Back does not close the list; taps change the choice at once, and OK then saves it and
        // refreshes.
        dialog.setCancelable(false);
        customDialog.setTitleDialog(R.id.titleDialog).setText(R.string.spinner_category);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterCategoriesSelection adapter = new AdapterCategoriesSelection(context, functions.isTablet(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ModelCategories model = list.get(position);
            int index = indexOf(model.getCategory(), model.getSign());
            // A chosen row is removed from both lists at its index, keeping names and signs
            // aligned.
            if (index >= 0) {
                listChosenCategories.remove(index);
                listSigns.remove(index);
            } else if (listChosenCategories.size() < MAX_CATEGORIES) {
                listChosenCategories.add(model.getCategory());
                listSigns.add(model.getSign());
            } else {
                functions.toast(R.string.report_trends_maximum);
                // Returning here leaves the row unchecked and the adapter untouched.
                return;
            }
            // index < 0 means the row was just added, so its new check is the opposite of its old
            // one.
            list.set(position, new ModelCategories(model.getCategory(), model.getSign(), all,
                    model.getResource(), index < 0));
            adapter.notifyDataSetChanged();
        });
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            List<String> lines = new ArrayList<>();
            for (int n = 0; n < listChosenCategories.size(); n++) {
                lines.add(listSigns.get(n) + listChosenCategories.get(n));
            }
            // Newline-joined, the format that onCreateView splits back.
            preferences.edit().putString(PREFERENCE_CATEGORIES, TextUtils.join("\n", lines)).apply();
            update();
            dialog.dismiss();
        });
    }

    private int indexOf(String category, String sign) {
        for (int n = 0; n < listChosenCategories.size(); n++) {
            if (listChosenCategories.get(n).equals(category) && listSigns.get(n).equals(sign)) {
                return n;
            }
        }
        return -1;
    }

    /**
     * One group per month, labelled with the first three letters of its name; each holds the
     * chosen categories in the order chosen (the order ViewGraphics reads) and then their total.
     */
    @Override
    protected void update() {
        String all = context.getString(R.string.all);
        spinnerYear.setText(String.valueOf(year));
        spinnerCategories.setText(listChosenCategories.isEmpty() ? context.getString(R.string.spinner_category) :
                TextUtils.join(", ", listChosenCategories));

        listLabels.clear();
        listDataTrends.clear();
        double maxAmount = 0;
        List<String> months = functions.getListFromResource(R.array.months);
        // As the movement list totals: the sum of one type with its sign, or for both types the
        // balance, incomes less expenses.
        String totalSign = listSigns.contains("+") == listSigns.contains("-") ? "*" : listSigns.get(0);

        // With no category chosen the loop does not run, leaving the labels empty and maxValue at
        // 1.
        for (int number = 1; number <= 12 && !listChosenCategories.isEmpty(); number++) {
            // Math.min keeps substring in range for a month name shorter than three letters.
            String label = months.get(number - 1).substring(0, Math.min(3, months.get(number - 1).length()));
            String where = "year='" + year + "' AND month='" + number + "'";
            List<ModelTrends> list = new ArrayList<>();
            double total = 0;
            for (int n = 0; n < listChosenCategories.size(); n++) {
                String category = listChosenCategories.get(n);
                String sign = listSigns.get(n);
                // sqlEscapeString quotes the name and doubles any single quote, so a name like
                // O'Neil becomes 'O''Neil' in the query.
                double amount = getSum(sign, where + " AND category=" + DatabaseUtils.sqlEscapeString(category));
                list.add(new ModelTrends(category, (float) amount, database.getCategoryIcon(category, sign, all, false), sign));
                total += sign.equals("+") ? amount : -amount;
                // Only single-category amounts raise the maximum, not the total row.
                maxAmount = Math.max(maxAmount, amount);
            }
            list.add(new ModelTrends(context.getString(R.string.report_total),
                    (float) (totalSign.equals("*") ? total : Math.abs(total)), R.drawable.cat_all, totalSign));
            listLabels.add(label);
            listDataTrends.put(label, list);
        }
        // The top of the chart, a tenth above the largest amount; never 0, which the chart divides by.
        maxValue = Math.max(1, Math.ceil(maxAmount * 1.1));
        Log.i(TAG, "categories: " + listChosenCategories + ", year: " + year + ", max: " + maxValue);
        listTrends.setAdapter(new AdapterTrends(context, currency, listLabels, listDataTrends));
        // Every month group is opened so all rows show without a tap.
        for (int group = 0; group < listLabels.size(); group++) {
            listTrends.expandGroup(group);
        }
    }

    /**
     * Each getter returns the live static object, so a reader sees the lists that the latest
     * update refilled.
     */
    public static List<String> getListChosenCategories() {
        return listChosenCategories;
    }

    public static List<String> getListLabels() {
        return listLabels;
    }

    public static HashMap<String, List<ModelTrends>> getListDataTrends() {
        return listDataTrends;
    }

    public static double getMaxValue() {
        return maxValue;
    }

    public static int getTotalCategories() {
        return listChosenCategories.size();
    }
}
