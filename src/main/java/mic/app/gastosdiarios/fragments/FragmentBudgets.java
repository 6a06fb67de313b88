/*
 * Lists each stored budget with what its account and category spent in the current period, and
 * lets the user add, edit or delete budgets through dialogs. On each resume updateList walks
 * table_budgets, has getSpent build a filter on the movements for the budget's period and add up
 * the expenses, writes each total back with setTotalSpent, and gives AdapterBudgets a fresh
 * cursor, which draws the spent amount against the limit. showDialogBudget fills a form from a row
 * or from defaults; saving or deleting writes the table and runs updateList again. The helpers are
 * built in initialize from the context that onAttach sets, which the fragment lifecycle runs
 * before onCreateView.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The budgets: each one's limit against what its account and category spent in the current
 * period. The toolbar's add button opens a new budget; a tapped budget opens it to edit or delete.
 */
public class FragmentBudgets extends Fragment {

    // Stored periods (R.array.budget_periods position + 1), one per column of table_movements
    private static final int BUDGET_BY_DAY = 1;
    private static final int BUDGET_BY_WEEK = 2;
    private static final int BUDGET_BY_FORTNIGHT = 3;
    private static final int BUDGET_BY_MONTH = 4;
    /**
     * Set in onAttach; every helper built in initialize takes it.
     */
    private Context context;
    private CustomDialog customDialog;
    private Currency currency;
    private Database database;
    private Functions functions;
    /**
     * Starts without a cursor; updateList gives it one and onDestroy releases it.
     */
    private AdapterBudgets adapter;

    public FragmentBudgets() {
    }

    private void initialize(View view) {
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        Theme theme = new Theme(context, view);

        theme.setLayoutMain(R.id.layoutMain);
        ListView listView = theme.setListView(R.id.listBudgets, 5);
        adapter = new AdapterBudgets(context);
        listView.setAdapter(adapter);
        // CursorAdapter reports each row's _id column as the item id, so a tap opens that budget
        // for editing.
        listView.setOnItemClickListener((parent, view1, position, id) -> showDialogBudget((int) id));

        // Id 0 stands for a new budget, so the add button opens an empty form.
        ActivityMain.actionButtonAdd.setOnClickListener(v -> showDialogBudget(0));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_budgets, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
        new SetAnalytics(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the cursor the adapter holds; the null check covers a fragment
        // destroyed before onCreateView built the adapter.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    /**
     * Adds up again what each budget spent in its current period, stores it, then lists them.
     */
    private void updateList() {
        // Rows are walked in _id order, the same order the list shows them in.
        Cursor cursor = database.getCursorOrder("table_budgets", "*", "_id");
        if (cursor.moveToFirst()) {
            do {
                // Each budget's account, category and period are read from its row, and getSpent
                // works out the total for the period that holds today.
                double spent = getSpent(database.getString(cursor, "account"), database.getString(cursor, "category"),
                        database.getInteger(cursor, "period"));
                // The total is stored on the row by its _id, so bindView can read it without
                // adding up the movements again.
                database.setTotalSpent(database.getInteger(cursor, "_id"), spent);
            } while (cursor.moveToNext());
        }
        // The cursor just walked was read before the totals were written, so a new query below
        // hands the adapter the stored amounts.
        cursor.close();
        // changeCursor closes the previous cursor.
        adapter.changeCursor(database.getCursorOrder("table_budgets", "*", "_id"));
    }

    /**
     * The expenses, transfers left out, of the account and category in the period that holds
     * today; account_all and category_all stand for every one.
     */
    private double getSpent(String account, String category, int period) {
        // Every part of the filter is taken from today's date, so the same budget gives a new
        // total once the day, week, fortnight or month changes.
        String today = functions.getDate();
        // Each filter keeps the year of today and leaves out transfers; a stored period above
        // BUDGET_BY_MONTH is filtered by year alone.
        String where = "transfer<>'1' AND year='" + functions.getYearInteger(today) + "'";
        // The month is added for every period up to BUDGET_BY_MONTH, so day, week and fortnight
        // are matched inside the current month.
        if (period <= BUDGET_BY_MONTH)
            where += " AND month='" + functions.getMonthInteger(today) + "'";
        if (period == BUDGET_BY_DAY)
            where += " AND day='" + functions.getDayInteger(today) + "'";
        // For a weekly budget (2) the filter becomes transfer<>'1' AND year='Y' AND month='M' AND
        // week='W', with Y, M and W taken from today.
        if (period == BUDGET_BY_WEEK)
            where += " AND week='" + functions.getWeekInteger(today) + "'";
        if (period == BUDGET_BY_FORTNIGHT)
            where += " AND fortnight='" + functions.getBiweekInteger(today) + "'";
        // Names are quoted with sqlEscapeString, so a quote inside an account or category name
        // stays part of the value.
        if (!account.equals(getString(R.string.account_all)))
            where += " AND account=" + DatabaseUtils.sqlEscapeString(account);
        if (!category.equals(getString(R.string.category_all)))
            where += " AND category=" + DatabaseUtils.sqlEscapeString(category);
        return database.getSum("-", where);
    }

    /**
     * A new budget for rowId 0, otherwise the budget of that _id, which may also be deleted.
     */
    private void showDialogBudget(int rowId) {
        // The dialog's views are looked up through customDialog after buildDialog, so buildDialog
        // must run first.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_budget, true);
        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        TextView spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        TextView spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        TextView spinnerPeriod = customDialog.setSpinnerDialog(R.id.spinnerPeriod);
        EditText editBudget = customDialog.setEditDialog(R.id.editBudget);
        Button buttonDelete = customDialog.setButtonDialog(R.id.buttonDelete);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        List<String> periods = functions.getListFromResource(R.array.budget_periods);

        // Defaults for a new budget: every account, the placeholder category that saveBudget
        // refuses, and the monthly period, entry BUDGET_BY_MONTH - 1 = 3 of the list.
        spinnerAccount.setText(R.string.account_all);
        spinnerCategory.setText(R.string.spinner_text);
        spinnerPeriod.setText(periods.get(BUDGET_BY_MONTH - 1));
        if (rowId > 0) {
            // The query looks for the one row with that _id; if it finds none, the form keeps its
            // defaults but still opens in edit mode.
            Cursor cursor = database.getCursorWhere("table_budgets", "*", "_id='" + rowId + "'", "");
            if (cursor.moveToFirst()) {
                spinnerAccount.setText(database.getString(cursor, "account"));
                spinnerCategory.setText(database.getString(cursor, "category"));
                // The stored period is turned back into its list entry by subtracting one, so a
                // stored 4 shows the fourth entry.
                spinnerPeriod.setText(functions.getElementFromResource(database.getInteger(cursor, "period") - 1, R.array.budget_periods));
                editBudget.setText(functions.roundDouble(database.getDouble(cursor, "budget")));
            }
            cursor.close();
            titleDialog.setText(R.string.budget_edit);
            // Only an existing budget shows the delete button.
            buttonDelete.setVisibility(View.VISIBLE);
        }

        spinnerAccount.setOnClickListener(v -> showDialogAccounts(spinnerAccount));
        // The account is read when the category list opens, so the categories follow the account
        // chosen just before.
        spinnerCategory.setOnClickListener(v -> showDialogCategories(spinnerCategory, spinnerAccount.getText().toString()));
        spinnerPeriod.setOnClickListener(v -> {
            Dialog dialogPeriods = customDialog.buildDialog(R.layout.dialog_listview, true);
            // The period list opens with the current text marked; a tap writes the chosen entry
            // into the spinner and closes only that list, leaving the form open.
            functions.createListToChoose(dialogPeriods, spinnerPeriod.getText().toString(), periods)
                    .setOnItemClickListener((parent, view, position, id) -> {
                        spinnerPeriod.setText(periods.get(position));
                        dialogPeriods.dismiss();
                    });
        });
        buttonDelete.setOnClickListener(v -> showDialogDelete(rowId, dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
        // The period saved is the chosen entry's position plus one: the fourth entry, month, gives
        // 4.
        buttonSave.setOnClickListener(v -> saveBudget(rowId, dialog, spinnerAccount.getText().toString(),
                spinnerCategory.getText().toString(), periods.indexOf(spinnerPeriod.getText().toString()) + 1,
                editBudget.getText().toString()));
    }

    private void saveBudget(int rowId, Dialog dialog, String account, String category, int period, String limit) {
        // The placeholder text means no category was picked; saving is refused with an attention
        // dialog, and likewise for a limit that does not parse as a number, and the form stays
        // open.
        if (category.equals(getString(R.string.spinner_text))) {
            customDialog.showDialog(R.string.message_attention_11, "", R.layout.dialog_attention);
        } else if (functions.isNotValidDouble(limit)) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else {
            // The spent amount is added up again by updateList.
            database.writeBudget(rowId, account, category, period, 0, functions.strToDouble(limit), "", "", false);
            functions.toast(R.string.message_toast_01);
            dialog.dismiss();
            updateList();
        }
    }

    /**
     * Asks before deleting; the budget form stays open behind this confirmation until OK is
     * pressed.
     */
    private void showDialogDelete(int rowId, Dialog dialogBudget) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_budget);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            // Deleting also closes the budget form behind the confirmation, since that budget no
            // longer exists, then redraws the list.
            database.delete("table_budgets", "_id='" + rowId + "'");
            functions.toast(R.string.message_toast_02);
            dialog.dismiss();
            dialogBudget.dismiss();
            updateList();
        });
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogAccounts(TextView spinnerAccount) {
        String selected = spinnerAccount.getText().toString();
        String accountAll = getString(R.string.account_all);
        List<ModelAccounts> list = database.getListRowAccounts(selected);
        // The entry for every account is appended last and marked chosen when the spinner already
        // shows it.
        list.add(new ModelAccounts(accountAll, R.drawable.acc_cards, selected.equals(accountAll)));
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped entry's account name goes into the spinner as the value saveBudget will
            // store.
            spinnerAccount.setText(list.get(position).getAccount());
            dialog.dismiss();
        });
    }

    /**
     * The expense categories of the account; the last entry, "All", is stored as category_all.
     */
    private void showDialogCategories(TextView spinnerCategory, String account) {
        // The current spinner text goes in as the selection to mark, and the account comes from
        // the account spinner.
        List<ModelCategories> list = database.getListRowCategories(spinnerCategory.getText().toString(), "-", account, true);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCategoriesSelection(context, functions.isTablet(), list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            spinnerCategory.setText(position == list.size() - 1 ? getString(R.string.category_all) : list.get(position).getCategory());
            dialog.dismiss();
        });
    }

    /**
     * The rows of table_budgets, with the spent amount updateList stored.
     */
    private class AdapterBudgets extends CursorAdapter {

        /**
         * Starts with no cursor; rows appear once updateList calls changeCursor.
         */
        AdapterBudgets(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Styling is applied once per inflated row; bindView only sets values, so recycled
            // rows keep their theme.
            View view = LayoutInflater.from(context).inflate(R.layout.row_budget, parent, false);
            Theme theme = new Theme(context, view);
            theme.setRowLayout(R.id.layoutRow);
            theme.setRowText(R.id.textCategory);
            theme.setRowText(R.id.textPeriod);
            theme.setRowText(R.id.textAccount);
            theme.setRowText(R.id.textSpent);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            double spent = database.getDouble(cursor, "amount");
            // The bar shows the spent share of the limit as a percent capped at 100: 30 of 120
            // gives 25, 150 of 100 gives 100, and a limit of 0 shows a full bar.
            double limit = database.getDouble(cursor, "budget");
            ((TextView) view.findViewById(R.id.textCategory)).setText(database.getString(cursor, "category"));
            ((TextView) view.findViewById(R.id.textAccount)).setText(database.getString(cursor, "account"));
            ((TextView) view.findViewById(R.id.textPeriod)).setText(
                    functions.getElementFromResource(database.getInteger(cursor, "period") - 1, R.array.budget_periods));
            ((TextView) view.findViewById(R.id.textSpent)).setText(
                    getString(R.string.budget_spent, currency.format(spent), currency.format(limit)));
            ((ProgressBar) view.findViewById(R.id.progressBudget)).setProgress(
                    limit > 0 ? (int) Math.min(100, spent * 100 / limit) : 100);

            TextView textRemaining = view.findViewById(R.id.textRemaining);
            // Spending equal to the limit counts as within it and shows 0 left in green; only
            // spending above it shows the excess in red.
            if (spent > limit) {
                textRemaining.setText(getString(R.string.budget_over, currency.format(spent - limit)));
                textRemaining.setTextColor(ContextCompat.getColor(context, R.color.red_500));
            } else {
                textRemaining.setText(getString(R.string.budget_left, currency.format(limit - spent)));
                textRemaining.setTextColor(ContextCompat.getColor(context, R.color.green_500));
            }
        }
    }
}
