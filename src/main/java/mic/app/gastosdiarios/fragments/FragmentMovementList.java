/*
 * Shows the movements list for a chosen month, year, category, sign filter, search text and set of
 * selected accounts, along with a running balance. Each change of a filter goes through
 * updateAdapter, which builds the SQL WHERE clause in getCursor, swaps the list cursor and starts
 * a background sum. getCursor stores the sum clause in shared preferences. computeBalance reads it
 * on a worker thread and posts the total back to the main thread. The toolbar buttons, search
 * field and floating buttons belong to ActivityMain as static views, so this fragment sets their
 * listeners whenever it builds its view or resumes. The search and filter flags are static and are
 * shared with other classes through static accessors.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.ads.InterstitialManager;
import mic.app.gastosdiarios.dialogs.DialogShare;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentMovementList
        extends Fragment {

    private static final String TAG = "MOVEMENT_LIST";
    /**
     * Page indexes for ActivityAddRecords. LAST_FRAGMENT is not a page: it means "reopen the
     * stored page".
     */
    private static final int FRAGMENT_ADD_INCOME = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;
    private static final int LAST_FRAGMENT = 3;
    private static final int TEXT_MEDIUM = 1;
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * A year equal to 0 drops the year condition from both the list query and the sum clause.
     */
    private static final int ALL_YEARS = 0;
    /**
     * Positions in the popup menu. They must match the order in which getListMenu adds its rows.
     */
    private static final int ACTION_SHARE = 0;
    private static final int ACTION_ORDER_ASC = 1;
    private static final int ACTION_ORDER_DES = 2;
    private static final int ACTION_FILTER_INCOME = 3;
    private static final int ACTION_FILTER_EXPENSE = 4;
    private static final int ACTION_FILTER_TRANSFER = 5;
    /**
     * These flags are static, so every instance and outside callers see the same search and filter
     * state through the static accessors.
     */
    private static boolean searchMode = false;
    private static boolean filterMode = false;
    /**
     * When false and search mode is off, getCursor leaves both the WHERE clause and the sum clause
     * empty.
     */
    private boolean filters = true;
    private Context context;
    private Activity activity;
    private OnUpdateToolbarListener commander;
    private TextView spinnerMonth, spinnerYear, textSelectedAccount, textBalance, textCurrencyUsed;
    private CustomDialog customDialog;
    private Functions functions;
    private Currency currency;
    private SharedPreferences preferences;
    private Database database;
    /**
     * signFilter is one of "*" (none), "+", "-" or "transfers". category holds either a category
     * name or the localized "all" string.
     */
    private String signFilter, order, category, nameMonth, searchText = "";
    /**
     * month runs from 1 to 12 for a real month. The "all" entry of the month dialog stores 13,
     * which updateNameMonth maps back to "all".
     */
    private int month, year;
    private AdapterList adapter;
    private InterstitialManager interstitialManager;
    private Cursor cursor;
    /**
     * Written on the worker thread by computeBalance and read on the main thread by applyBalance.
     */
    private double totalBalance;
    private TextWatcher searchWatcher;

    public FragmentMovementList() {
    }

    /**
     * Must run after onAttach, since it uses context. The sign filter and category always start as
     * "*" and "all", while month, year, order and the filters switch are restored from
     * preferences.
     */
    private void initialize(View view) {
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        preferences = functions.getSharedPreferences();
        Theme theme = new Theme(context, view);

        signFilter = "*";
        category = context.getString(R.string.all);
        // The defaults are the current month and year, taken from functions.getDate().
        month = preferences.getInt("list_month_number", functions.getMonthInteger(functions.getDate()));
        year = preferences.getInt("list_year_number", functions.getYearInteger(functions.getDate()));
        order = preferences.getString("list_order", "ASC");
        filters = preferences.getBoolean("filters_enabled", true);

        // Must run after month is set, because the month spinner text and getCursor's "all" check
        // both read nameMonth.
        updateNameMonth();

        // These buttons are static views of ActivityMain. Setting them here replaces the listeners
        // left by any earlier view of this fragment.
        ActivityMain.actionButtonAccount.setOnClickListener(v -> openAccountsPopup(v));
        ActivityMain.actionButtonSearch.setOnClickListener(v -> enableSearchMode(v));
        ActivityMain.actionButtonMenu.setOnClickListener(v -> openMenuPopup(v));
        ActivityMain.actionButtonShare.setOnClickListener(v -> showShareDialogFromClick(v));
        ActivityMain.spinnerCategories.setText(category);

        // Set theme.
        theme.setLayoutMain(R.id.layoutMain);
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);
        setTextSelectedAccount(functions.getSelectedAccounts(database));
        spinnerMonth = theme.setSpinner(R.id.spinnerMonth);
        spinnerYear = theme.setSpinner(R.id.spinnerYear);
        spinnerMonth.setText(nameMonth);
        spinnerYear.setText(year == ALL_YEARS ? context.getString(R.string.all) : String.valueOf(year));

        // Set the list view. A view made again by this fragment leaves the old list's cursor.
        if (cursor != null) cursor.close();
        // Placeholder query for the adapter's first cursor. onResume calls updateAdapter, which
        // swaps it for the filtered cursor.
        cursor = database.getCursor("SELECT * FROM TABLE_MOVEMENTS");
        adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_MEDIUM, true);
        ListView listView = theme.setListView(R.id.listMovements, 5);
        listView.setAdapter(adapter);
        textBalance = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);

        if (!filters) {
            customDialog.showDialog(R.string.text_empty, "The filters are disabled", R.layout.dialog_information);
        }

        listView.setOnItemClickListener((parent, view1, position, id) ->
            showRecordMenu(parent, view1, position, id));
        spinnerMonth.setOnClickListener(v -> showMonthDialog(v));
        spinnerYear.setOnClickListener(v -> showYearDialog(v));
        ActivityMain.imageCancelFilter.setOnClickListener(v -> clearSignFilter(v));
        ActivityMain.spinnerCategories.setOnClickListener(v -> showCategoriesDialog(v));
        ActivityMain.imageCancelSearch.setOnClickListener(v -> disableSearchMode(v));
        // The search field outlives this view, so its watcher is removed in onDestroyView.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Only stores the text. The query runs in afterTextChanged, so the cursor is
                // rebuilt after every change to the search field.
                searchText = text.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAdapter(false);
            }
        };
        ActivityMain.editSearch.addTextChangedListener(searchWatcher);

        interstitialManager = new InterstitialManager(context);
        // Loaded ahead of time so that showInterstitial, which updateAdapter calls when showAd is
        // true, has an ad ready.
        interstitialManager.requestNewInterstitial();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movement_list, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityMain.editSearch.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list and balance each time the fragment returns, so records added in
        // ActivityAddRecords appear.
        updateAdapter(false);
        new SetAnalytics(context);
        // Preference value 1 wires the single floating button to the last used page. Value 2 wires
        // three separate buttons. Any other value sets no listeners.
        int floatingButton = preferences.getInt("floating_button", 1);
        if (floatingButton == 1) ActivityMain.floatingActionButton.setOnClickListener(v -> addLastFragmentRecord(v));
        if (floatingButton == 2) {
            ActivityMain.buttonAddIncome.setOnClickListener(v -> addIncomeRecord(v));
            ActivityMain.buttonAddExpense.setOnClickListener(v -> addExpenseRecord(v));
            ActivityMain.buttonTransfer.setOnClickListener(v -> addTransferRecord(v));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must be an Activity that implements OnUpdateToolbarListener, otherwise
        // these casts throw ClassCastException.
        activity = (Activity) context;
        this.context = context;
        commander = (OnUpdateToolbarListener) activity;
    }

    // Methods for action bar.
    private void openAccountsPopup(View v) {
        showPopupAccounts(ActivityMain.toolbar);
    }

    private void enableSearchMode(View v) {
        searchModeEnable(true);
    }

    private void disableSearchMode(View v) {
        searchModeEnable(false);
    }

    private void openMenuPopup(View v) {
        showPopupMenu(ActivityMain.toolbar);
    }

    private void showShareDialogFromClick(View v) {
        showDialogShare();
    }
    // end methods for action bar .

    private void showMonthDialog(View v) { showDialogMonths(); }
    private void showYearDialog(View v) { showDialogYears(); }
    private void clearSignFilter(View v) { setSignFilter("*"); }
    private void showCategoriesDialog(View v) { showDialogCategories(); }
    private void addLastFragmentRecord(View v) { ActivityMain.actionMenu.close(true); startActivityAddRecords(LAST_FRAGMENT); }
    private void addIncomeRecord(View v) { ActivityMain.actionMenu.close(true); startActivityAddRecords(FRAGMENT_ADD_INCOME); }
    private void addExpenseRecord(View v) { ActivityMain.actionMenu.close(true); startActivityAddRecords(FRAGMENT_ADD_EXPENSE); }
    private void addTransferRecord(View v) { ActivityMain.actionMenu.close(true); startActivityAddRecords(FRAGMENT_TRANSFER); }

    /**
     * Passes the row id and current sign filter to MenuRecords, along with textBalance so the menu
     * can update the total.
     */
    private void showRecordMenu(AdapterView<?> parent, final View view, int position, long id) {
        MenuRecords menuRecords = new MenuRecords(context, adapter);
        menuRecords.setValues(id, signFilter);
        menuRecords.setTotal(textBalance);
        menuRecords.show(view);
    }

    private void startActivityAddRecords(int index) {
        if (activity != null && isAdded()) {
            // ActivityAddRecords reads the page to open from "pager_index", so it is written
            // before the activity starts. LAST_FRAGMENT (3) is no page: it leaves the stored one,
            // so the single button opens the last used page.
            if (index != LAST_FRAGMENT) preferences.edit().putInt("pager_index", index).apply();
            startActivity(new Intent(activity, ActivityAddRecords.class));
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        }
    }

    /**
     * The dialog lists the twelve month names plus "all". The current spinner text is passed in so
     * the list can mark the present choice.
     */
    private void showDialogMonths() {
        String currentMonth = spinnerMonth.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayList<String> listMonths = getMonths();
        listMonths.add(context.getString(R.string.all));

        ListView listView = functions.createListToChoose(dialog, currentMonth, listMonths);

        listView.setOnItemClickListener((parent, view, which, id) -> {
            // Positions 0 to 11 become months 1 to 12, and the trailing "all" at position 12
            // becomes 13. For example, tapping the third row gives month 3.
            month = which + 1;
            nameMonth = listMonths.get(which);
            spinnerMonth.setText(nameMonth);
            // Saved before the reload so the stored month matches what the new cursor uses.
            saveChanges();
            updateAdapter(true);
            dialog.dismiss();
        });
    }

    private void showDialogYears() {
        String currentYear = spinnerYear.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // Only years present in the database are offered, newest first, followed by "all".
        ArrayList<String> listYears = database.getYears("DESC");
        listYears.add(context.getString(R.string.all));

        ListView listView = functions.createListToChoose(dialog, currentYear, listYears);

        listView.setOnItemClickListener((parent, view, which, id) -> {
            String selectedYear = listYears.get(which);
            spinnerYear.setText(selectedYear);
            // The year condition is dropped only when this value equals ALL_YEARS (0).
            year = functions.strToInt(selectedYear);
            saveChanges();
            updateAdapter(true);
            dialog.dismiss();
        });
    }

    private void showDialogShare() {
        // Shares the rows of the current filtered cursor, so an empty result shows an attention
        // message instead of the share dialog.
        if (cursor.getCount() > 0) {
            DialogShare dialogShare = DialogShare.init(context);
            dialogShare.setFileExcelFromMovementList(cursor, year, month);
            dialogShare.show(getParentFragmentManager(), "");
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    private void showDialogCategories() {
        // The categories offered depend on the current category, sign filter and selected
        // accounts. If none match, the user is offered to create categories instead.
        String selectedAccounts = functions.getSelectedAccounts(database);
        ArrayList<ModelCategories> listRowCategories = database
                .getListRowCategories(category, signFilter, selectedAccounts, true);

        if (!listRowCategories.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterCategoriesSelection adapterCategories = new AdapterCategoriesSelection(context, functions.isTablet(), listRowCategories);
            listView.setAdapter(adapterCategories);

            listView.setOnItemClickListener((parent, view, which, id) -> {
                // Unlike the month and year choices, the category change is not saved here. It is
                // stored the next time saveChanges runs.
                category = listRowCategories.get(which).getCategory();
                ActivityMain.spinnerCategories.setText(category);
                updateAdapter(true);
                dialog.dismiss();
            });
        } else {
            customDialog.showDialogCreateCategories(selectedAccounts);
        }
    }


    private void showPopupMenu(View v) {
        List<ModelImageText> listMenu = getListMenu();
        PopupWindow popupWindow = customDialog.buildPopupWindow(v);
        // Build the list.
        ListView listView = new ListView(context);
        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), listMenu, true);
        listView.setAdapter(adapter);
        // The which values line up with the ACTION_* constants because getListMenu adds rows in
        // the same order.
        listView.setOnItemClickListener((parent, view, which, id) -> {
            switch (which) {
                case ACTION_SHARE:
                    showDialogShare();
                    break;
                case ACTION_ORDER_ASC:
                    setOrder("ASC");
                    break;
                case ACTION_ORDER_DES:
                    setOrder("DESC");
                    break;
                case ACTION_FILTER_INCOME:
                    setSignFilter("+");
                    break;
                case ACTION_FILTER_EXPENSE:
                    setSignFilter("-");
                    break;
                case ACTION_FILTER_TRANSFER:
                    setSignFilter("transfers");
                    break;
            }
            popupWindow.dismiss();
        });
        popupWindow.setContentView(listView);
        // Get the width of the popup.
        View contentView = popupWindow.getContentView();
        // The x offset is the anchor's width minus the list's measured width, which pushes the
        // popup toward the anchor's right edge.
        popupWindow.showAsDropDown(v, v.getWidth() - contentView.getMeasuredWidth(), 0);
    }

    private void showPopupAccounts(View v) {
        List<ModelAccounts> listRowAccounts = functions.getListRowAccounts(database);
        PopupWindow popupWindow = customDialog.buildPopupWindow(v);
        // Build the list.
        ListView listView = new ListView(context);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, functions.isTablet(), listRowAccounts);
        listView.setAdapter(adapter);
        // The last two rows are fixed entries. With five rows, position 4 selects all accounts,
        // position 3 opens multiple selection, and positions 0 to 2 select a single account.
        listView.setOnItemClickListener((parent, view, which, id) -> {
            popupWindow.dismiss();
            // Case: all accounts.
            if (which == listRowAccounts.size() - 1) {
                // The database selection is changed before calling setAccount(""), so the empty
                // argument only refreshes the label and list.
                saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                database.selectAllAccounts();
                setAccount("");
            }
            // Case: multiple selection.
            else if (which == listRowAccounts.size() - 2) {
                saveAccountSelection(SELECTION_MULTIPLE);
                dialogMultiSelection(); // Dialog with multiple selection using a listView and check boxes.
            }
            // Case: selected account.
            else {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
                // Get the selected account.
                setAccount(listRowAccounts.get(which).getAccount());
            }
        });
        customDialog.displayPopup(popupWindow, v, listView);
    }

    /**
     * Builds the list's WHERE clause and the separate sum clause from the current filters, and
     * stores both in preferences. Single quotes in the category and search text are doubled before
     * being placed in the SQL strings.
     */
    private Cursor getCursor() {
        String sqlYear = "year=" + "'" + year + "'";
        String sqlMonth = " AND month=" + "'" + month + "'";
        String sqlCategory = " AND category=" + "'" + category.replace("'", "''") + "'";

        String all = context.getString(R.string.all);
        if (category.equals(all)) {
            sqlCategory = "";
        }
        if (nameMonth.equals(all)) {
            sqlMonth = "";
        }
        String and = " AND ";
        // With no year, both the year condition and its joiner are removed, so a month clause
        // follows the accounts clause directly. For example, year 0 and month 3 give the accounts
        // clause followed by " AND month='3'".
        if (year == ALL_YEARS) {
            sqlYear = "";
            and = "";
        }
        String where = "";
        String sum = "";

        if (searchMode) {
            if (searchText.isEmpty()) {
                // A text that find nothing.
                where = "detail='&%$#'";
                sum = where;
            } else {
                where = database.getSqlAccounts() + and + sqlYear + sqlMonth + " AND detail LIKE '%" + searchText.replace("'", "''") + "%'";
                // The sum clause uses getWhereSum, which adds only year and month conditions to
                // the detail condition.
                sum = getWhereSum("detail LIKE '%" + searchText.replace("'", "''") + "%'");
            }
        } else if (filters) {
            // With filters on and no sign, the category condition is left out of the list query
            // and the sum covers only year and month.
            if (signFilter.equals("*")) {
                where = database.getSqlAccounts() + and + sqlYear + sqlMonth;
                sum = getWhereSum("");
            } else {
                if (signFilter.equals("+")) {
                    where = database.getSqlAccounts() + and + sqlYear + sqlMonth + sqlCategory + " AND sign='+'";
                    // The income and expense cases add the category both to the list query and to
                    // the sum, unless the category is "all".
                    sum = category.equals(all) ? getWhereSum("") : getWhereSum("category='" + category.replace("'", "''") + "'");
                }
                if (signFilter.equals("-")) {
                    where = database.getSqlAccounts() + and + sqlYear + sqlMonth + sqlCategory + " AND sign='-'";
                    sum = category.equals(all) ? getWhereSum("") : getWhereSum("category='" + category.replace("'", "''") + "'");
                }
                if (signFilter.equals("transfers")) {
                    where = database.getSqlAccounts() + and + sqlYear + sqlMonth + " AND transfer='1'";
                    sum = getWhereSum("transfer='1'");
                }
            }
        }
        Log.i(TAG, "*******************************************************************************************");
        Log.i(TAG, "sum: " + sum);
        // computeBalance reads sum_where back from preferences on its worker thread. Because apply
        // updates the in-memory values at once, the sum sees this clause. The cursor clause and
        // order are stored under their own keys.
        preferences.edit().putString("sum_where", sum).apply();
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", "date_idx " + order).apply();
        // Rows are sorted on date_idx in the stored order, either ASC or DESC.
        return database.getCursorWhere("table_movements", "*", where, "date_idx " + order);
    }

    private List<ModelImageText> getListMenu() {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.action_share, R.string.popup_menu_03));
        list.add(new ModelImageText(R.drawable.action_order_asc, R.string.popup_menu_04));
        list.add(new ModelImageText(R.drawable.action_order_des, R.string.popup_menu_05));
        list.add(new ModelImageText(R.drawable.simple_income_enabled, R.string.popup_menu_06));
        list.add(new ModelImageText(R.drawable.simple_expense_enabled, R.string.popup_menu_07));
        list.add(new ModelImageText(R.drawable.action_transfer, R.string.popup_menu_08));
        return list;
    }

    private ArrayList<String> getMonths() {
        String[] months = getResources().getStringArray(R.array.months);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, months);
        return list;
    }

    /**
     * Changing the sign filter also resets the category to "all". Any filter other than "*" turns
     * on filter mode and tells the host to show the filter toolbar.
     */
    private void setSignFilter(String signFilter) {
        this.signFilter = signFilter;
        category = context.getString(R.string.all);
        ActivityMain.spinnerCategories.setText(category);
        filterMode = !signFilter.equals("*");
        commander.setToolbarEnabled(filterMode, "filter");
        updateAdapter(true);
        saveChanges();
    }

    /**
     * Saves month, year, order, sign and category under list_* keys. initialize reads back only
     * the month number, year and order.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("list_name_month", nameMonth);
        editor.putInt("list_month_number", month);
        editor.putInt("list_year_number", year);
        editor.putString("list_sign", signFilter);
        editor.putString("list_order", order);
        editor.putString("list_category", category);
        editor.apply();
    }

    private void setOrder(String order) {
        this.order = order;
        updateAdapter(true);
        saveChanges();
    }

    /**
     * Entering or leaving search mode clears the search text and reloads without an ad. Entering
     * also drops any sign filter so the search covers every sign.
     */
    private void searchModeEnable(boolean mode) {
        FragmentMovementList.searchMode = mode;
        searchText = "";
        ActivityMain.editSearch.setText(searchText);
        if (mode) signFilter = "*";
        // Update the toolbar for the search mode.
        commander.setToolbarEnabled(mode, "search");
        updateAdapter(false);
    }

    /**
     * An empty account leaves the database selection as it is. Callers use it after they have
     * already changed the selection themselves. A named account becomes the only selected one, and
     * Currency is built again after the change.
     */
    private void setAccount(String account) {
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
            currency = new Currency(context);
        }
        setTextSelectedAccount(functions.getSelectedAccounts(database));
        updateAdapter(true);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK, and OK requires at least one
     * selected account.
     */
    private void dialogMultiSelection() {
        List<ModelAccounts> listAccounts = database.getListRowAccounts(false, false);
        Dialog dialog = customDialog.buildList(R.layout.dialog_list_accounts);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection accountsSelection = new AdapterAccountsSelection(context, functions.isTablet(), listAccounts);
        dialog.setCancelable(false);
        listView.setAdapter(accountsSelection);
        listView.setOnItemClickListener((parent, view, which, id) ->
                toggleAccountSelection(listAccounts, accountsSelection, parent, view, which, id));
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v ->
                confirmAccountSelection(dialog, v));
    }

    /**
     * Each tap writes the new selected state to the database at once, then flips the row's model
     * so the check box redraws.
     */
    private void toggleAccountSelection(List<ModelAccounts> list,
                                        AdapterAccountsSelection adapter, AdapterView<?> parent, View view, int which, long id) {
        ModelAccounts modelAccounts = list.get(which);
        String account = modelAccounts.getAccount();
        boolean isSelected = modelAccounts.isSelected();

        if (isSelected) {
            database.unSelectAccount(account);
            modelAccounts.setSelected(false);
        } else {
            database.selectAccount(account);
            modelAccounts.setSelected(true);
        }
        list.set(which, modelAccounts);
        adapter.notifyDataSetChanged();
    }

    private void confirmAccountSelection(Dialog dialog, View v) {
        List<String> listSelected = database.getListSelectedAccounts();
        if (!listSelected.isEmpty()) {
            // If there is only one account, then save the selection of one account.
            if (listSelected.size() == 1) {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
            }
            setAccount("");
            dialog.dismiss();
        } else {
            customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
        }
    }

    /**
     * Maps month to a name. Months 1 to 12 use the months array, and 13 gives the "all" string.
     * Any other value leaves nameMonth unchanged.
     */
    private void updateNameMonth() {
        List<String> listMonths = functions.getListFromResource(R.array.months);
        try {
            int currentMonth = month - 1;
            if (currentMonth >= 0 && currentMonth <= 11) {
                nameMonth = listMonths.get(currentMonth);
            }
            if (currentMonth == 12) {
                nameMonth = context.getString(R.string.all);
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "error: " + exception.getMessage());
            nameMonth = listMonths.get(0); // January
            month = 1;
        }
    }

    private void saveAccountSelection(int group) {
        preferences.edit().putInt("account_selection", group).apply();
    }

    /**
     * Text whose length is at least the maximum is cut to that many characters and "..." is
     * appended. With a maximum of 20, a 25-character list becomes 20 characters plus "...".
     */
    private void setTextSelectedAccount(String text) {
        if (text.length() >= functions.getMaxLength()) {
            text = text.substring(0, functions.getMaxLength()) + "...";
        }
        textSelectedAccount.setText(text);
    }

    /**
     * Prefixes the extra condition with whichever year and month conditions apply. For example,
     * year Y, month 3 and "transfer='1'" give "year='Y' AND month='3' AND transfer='1'". With
     * neither year nor month, the extra condition is returned alone.
     */
    private String getWhereSum(String where) {
        String yearStr = "year=" + "'" + year + "'";
        String monthStr = "month=" + "'" + month + "'";
        String all = context.getString(R.string.all);
        if (year == ALL_YEARS) {
            yearStr = "";
        }
        if (nameMonth.equals(all)) {
            monthStr = "";
        }
        if (!yearStr.isEmpty() && !monthStr.isEmpty()) {
            return yearStr + " AND " + monthStr + (!where.isEmpty() ? " AND " + where : "");
        } else if (yearStr.isEmpty() && !monthStr.isEmpty()) {
            return !where.isEmpty() ? monthStr + " AND " + where : monthStr;
        } else if (!yearStr.isEmpty() && monthStr.isEmpty()) {
            return !where.isEmpty() ? yearStr + " AND " + where : yearStr;
        }
        return where;
    }

    private boolean isFragmentSafe() {
        // Check if fragment is attached to an activity AND it's View is created.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    /**
     * The fragment may be detached or its view destroyed by the time the background sum finishes,
     * so the views are touched only while isFragmentSafe holds.
     */
    private void applyBalance() {
        if (isFragmentSafe()) {
            textBalance.setText(currency.format(totalBalance));
            if (currency.isCurrencyHidden()) {
                textCurrencyUsed.setText(context.getString(R.string.currency_used) + " " + currency.getIsoCode());
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the shown balance at once so a stale total is not displayed while the new sum runs; a
     * new single-thread executor is created on every call and shut down once its sum has run.
     */
    public void updateBalanceOnBackground() {
        // Called on the main thread from updateAdapter after getCursor has stored the new sum
        // clause. The sum must not start before that.
        textBalance.setText("");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            computeBalance();
        });
        executor.shutdown();
    }

    /**
     * Runs on a worker thread. The sums run one at a time, each reading the clause and sign when it
     * starts, so the last one holds the latest filters; every sum posts applyBalance.
     */
    private void computeBalance() {
        // Each updateBalanceOnBackground call creates its own executor, so sums from quick
        // successive changes can run on separate threads. Locking on the fragment makes them take
        // turns writing totalBalance.
        synchronized (this) {
            String sumWhere = preferences.getString("sum_where", "");
            Log.i(TAG, sumWhere);
            // With no sign filter the balance is income minus expense, e.g. 500 in and 320 out
            // gives 180. With a sign filter only that sign is summed. "transfers" is no sign
            // value (sum_where already holds transfer='1'), so transfers are summed as income
            // minus expense.
            if (signFilter.equals("*") || signFilter.equals("transfers")) {
                totalBalance = getSum(sumWhere, "+") - getSum(sumWhere, "-");
            } else {
                // Only "+" or "-" reach this branch, so the sum covers that sign alone.
                totalBalance = getSum(sumWhere, signFilter);
            }
        }
        // View updates must happen on the main thread, so applyBalance is posted to the main
        // looper's queue.
        new Handler(Looper.getMainLooper()).post(this::applyBalance);
    }

    /**
     * User choices pass true and may show an interstitial ad. Typing in the search field and
     * onResume pass false. The steps run in order: badge, cursor, then balance, because the
     * balance reads the clause that getCursor stores.
     */
    private void updateAdapter(boolean showAd) {
        if (showAd) {
            interstitialManager.showInterstitial();
        }
        // Income and expense filters get their own badge next to the balance. "*" and "transfers"
        // share the result badge.
        switch (signFilter) {
            case "+": updateDrawable(R.drawable.sign_small_income);
            break;
            case "-": updateDrawable(R.drawable.sign_small_expense);
            break;
            default: updateDrawable(R.drawable.sign_small_result);
        }
        cursor = getCursor();
        adapter.changeCursor(cursor);
        updateBalanceOnBackground();
    }

    private void updateDrawable(int drawable) {
        textBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * The third argument is a caller label built from the class name.
     */
    private double getSum(String sqlWhere, String sign) {
        if (sign.isEmpty()) {
            return database.getSumMultiCurrency("", sqlWhere, getClass().getSimpleName() + " (553)");
        } else {
            return database.getSumMultiCurrency(sign, sqlWhere, getClass().getSimpleName() + " (555)");
        }
    }

    /**
     * Static, so other classes can read the shared search flag without holding this fragment.
     */
    public static boolean isSearchModeEnable(){
        return searchMode;
    }

    public static void setSearchModeEnable(boolean searchMode){
        FragmentMovementList.searchMode = searchMode;
    }

    public static boolean isFilterModeEnable(){
        return filterMode;
    }

    public static void setFilterModeEnable(boolean filterMode){
        FragmentMovementList.filterMode = filterMode;
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type. This fragment passes
     * "filter" or "search" as typeMode.
     */
    public interface OnUpdateToolbarListener {
        void setToolbarEnabled(boolean enabled, String typeMode);
    }
}
