package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraphics;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * What the report screens (by date, by category, trends) share: the account selection of the
 * toolbar button, the year and month choice, the sums over the selected accounts, the ad row of
 * the report lists and the full-screen chart.
 */
public abstract class FragmentReportBase extends Fragment {

    private static final String TAG = "REPORT";
    /**
     * The values that saveAccountSelection writes to the account_selection preference.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * The month number that stands for the whole year. getWherePeriod then drops the month
     * condition and getPeriodName shows the year alone.
     */
    protected static final int ALL_MONTHS = 13;
    protected Context context;
    protected Activity activity;
    protected Functions functions;
    protected Currency currency;
    protected CustomDialog customDialog;
    protected Database database;
    protected SharedPreferences preferences;
    protected Theme theme;
    protected TextView textSelectedAccount;
    // The banner shown as the first row of the report list, once one has loaded.
    protected AdView adView;
    /**
     * The month runs from 1 to 12, or is ALL_MONTHS; the year is a plain number such as 2024.
     */
    protected int month, year;
    private String preferencesPrefix;

    /**
     * Computes the screen's figures again and shows them.
     */
    protected abstract void update();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be an Activity, or this cast throws.
        activity = (Activity) context;
    }

    /**
     * The month and year are kept in the preferences prefix_month_number (13 = the whole year) and
     * prefix_year_number; ActivityMain seeds the month with the current one.
     */
    protected View initialize(LayoutInflater inflater, ViewGroup container, int layout, String prefix) {
        // Subclasses call this first in onCreateView, since every field used by the other methods
        // is set here.
        View view = inflater.inflate(layout, container, false);
        functions = new Functions(context);
        currency = new Currency(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        preferences = functions.getSharedPreferences();
        theme = new Theme(context, view);
        preferencesPrefix = prefix;
        // With nothing saved yet, the period starts at the current month and year.
        month = preferences.getInt(prefix + "_month_number", functions.getMonthInteger(functions.getDate()));
        year = preferences.getInt(prefix + "_year_number", functions.getYearInteger(functions.getDate()));

        theme.setLayoutMain(R.id.layoutMain);
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);
        textSelectedAccount.setText(functions.getSelectedAccounts(database));
        // The toolbar button is shared, so the screen created last takes it over. A subclass may
        // bind it again after this call.
        ActivityMain.actionButtonAccount.setOnClickListener(v -> showPopupAccounts(ActivityMain.toolbar));
        return view;
    }

    /**
     * Over the selected accounts, converted as the movement list converts them.
     */
    protected double getSum(String sign, String where) {
        return database.getSumMultiCurrency(sign, where, TAG);
    }

    /**
     * The values of a movements column in the selected accounts, numbers in numeric order.
     */
    protected List<String> getDistinct(String field, String where) {
        List<String> list = new ArrayList<>();
        // The field and the where text go into the SQL as they are, so the field must be a column
        // name and the values in where must be quoted already. An empty where leaves only the
        // account condition. Casting to INTEGER puts "2" before "10"; values that are not numbers
        // cast to 0 and then sort by their text.
        Cursor cursor = database.getCursor("SELECT DISTINCT " + field + " FROM table_movements WHERE " +
                database.getSqlAccounts() + (where.isEmpty() ? "" : " AND " + where) +
                " ORDER BY CAST(" + field + " AS INTEGER), " + field);
        // With no cursor the list is empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * For example "year='2024' AND month='3'", or "year='2024'" for the whole year.
     */
    protected String getWherePeriod(boolean withMonth) {
        String where = "year='" + year + "'";
        if (withMonth && month != ALL_MONTHS) {
            where += " AND month='" + month + "'";
        }
        return where;
    }

    /**
     * For example "March 2024", or "2024" for the whole year.
     */
    protected String getPeriodName(boolean withMonth) {
        if (!withMonth || month == ALL_MONTHS) {
            return String.valueOf(year);
        }
        // The months array is zero-based, so month 3 reads item 2.
        return functions.getElementFromResource(month - 1, R.array.months) + " " + year;
    }

    /**
     * The periods to choose from: the first months entries (12, or 13 with "all" for the whole
     * year), then the years with records, the latest first.
     */
    protected List<String> getListPeriods(int months) {
        List<String> list = new ArrayList<>();
        // With months 0 only the years are listed. With 12 the "all" entry is cut off; with 13 it
        // stays. More than 13 makes subList throw.
        if (months > 0) {
            list.addAll(functions.getListFromResource(R.array.months));
            list.add(context.getString(R.string.all));
            list = new ArrayList<>(list.subList(0, months));
        }
        list.addAll(database.getYears("DESC"));
        return list;
    }

    /**
     * A month entry changes the month and a year entry the year, keeping the other.
     */
    protected void setPeriod(List<String> list, int position, int months) {
        // Positions below months are month entries, so position 12 of a 13-entry list gives month
        // 13, ALL_MONTHS. Any later position is a year and is parsed from its text.
        if (position < months) {
            month = position + 1;
        } else {
            year = functions.strToInt(list.get(position));
        }
        preferences.edit()
                .putInt(preferencesPrefix + "_month_number", month)
                .putInt(preferencesPrefix + "_year_number", year)
                .apply();
    }

    protected interface OnChosenListener {
        void onChosen(int position);
    }

    /**
     * The current item is shown checked. The dialog is dismissed before the listener hears the
     * position.
     */
    protected void showDialogList(String current, List<String> items, OnChosenListener listener) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = functions.createListToChoose(dialog, current, items);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onChosen(position);
        });
    }

    /**
     * Shows the chart of the figures last computed (ActivityGraphics). ViewGraphics reads the chart
     * kind and title from the preferences and its data from the screen's static lists.
     */
    protected void showChart(String typeGraph, String title, boolean hasData) {
        if (!hasData) {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
            return;
        }
        // apply updates the in-memory preferences at once, so ActivityGraphics reads these values
        // even before they reach the disk.
        preferences.edit()
                .putString("report_type_graph", typeGraph)
                .putString("report_title_graph", title)
                .apply();
        startActivity(new Intent(activity, ActivityGraphics.class));
    }

    /**
     * The report list shows a banner row only once one has loaded; licensed users get none.
     */
    protected void requestAdRow() {
        // Licensed users get no request, so adView stays null and no banner row appears.
        if (new PurchaseManager(context).isLicensed()) return;
        AdView banner = new AdView(context);
        banner.setAdUnitId(context.getString(R.string.id_admob_banner_main));
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The load can finish after the fragment has left its activity. Updating then
                // would touch a screen that is gone.
                if (isAdded()) {
                    adView = banner;
                    // update is what inserts the banner as the first row.
                    update();
                }
            }
        });
        banner.loadAd(new AdRequest.Builder().build());
    }

    private void showPopupAccounts(View anchor) {
        List<ModelAccounts> listModel = functions.getListRowAccounts(database);
        PopupWindow popup = customDialog.buildPopupWindow(anchor);
        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), listModel));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            onAccountChosen(listModel, position);
        });
        customDialog.displayPopup(popup, anchor, listView);
    }

    /**
     * The list is the one of Functions.getListRowAccounts: the accounts, then "some accounts"
     * (opens the multiple selection), then "all accounts".
     */
    protected void onAccountChosen(List<ModelAccounts> listModel, int position) {
        // The last two rows are "all accounts" and then, one above it, "some accounts". The list
        // must hold both, and account rows come before them.
        if (position == listModel.size() - 1) {
            saveAccountSelection(SELECTION_ALL_ACCOUNTS);
            database.selectAllAccounts();
            // An empty name leaves the selection made by selectAllAccounts and only refreshes the
            // label and the figures.
            setAccount("");
        } else if (position == listModel.size() - 2) {
            saveAccountSelection(SELECTION_MULTIPLE);
            // The choice is saved before the dialog opens. The OK button may still change it to
            // one account.
            dialogMultiSelection();
        } else {
            saveAccountSelection(SELECTION_ONE_ACCOUNT);
            setAccount(listModel.get(position).getAccount());
        }
    }

    /**
     * A non-empty name makes that account the only one selected.
     */
    private void setAccount(String account) {
        // An empty name leaves the database selection as it stands.
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
            currency = new Currency(context);
        }
        textSelectedAccount.setText(functions.getSelectedAccounts(database));
        update();
    }

    /**
     * Each tap is written at once, so the dialog closes only through OK, with at least one account
     * selected.
     */
    private void dialogMultiSelection() {
        List<ModelAccounts> listModel = database.getListRowAccounts(false, false);
        Dialog dialog = customDialog.buildList(R.layout.dialog_list_accounts);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, functions.isTablet(), listModel);
        // With no cancel, back cannot close the dialog; only OK with at least one account does.
        // This keeps an empty selection from reaching the reports.
        dialog.setCancelable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ModelAccounts model = listModel.get(position);
            if (model.isSelected()) {
                database.unSelectAccount(model.getAccount());
            } else {
                database.selectAccount(model.getAccount());
            }
            // The database is written first, then the row's flag is flipped so the checkmark
            // follows.
            model.setSelected(!model.isSelected());
            adapter.notifyDataSetChanged();
        });
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            List<String> listSelected = database.getListSelectedAccounts();
            // With nothing selected the warning is shown and the dialog stays open.
            if (listSelected.isEmpty()) {
                customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
            } else {
                // A single account ticked here counts as a one-account selection.
                if (listSelected.size() == 1) {
                    saveAccountSelection(SELECTION_ONE_ACCOUNT);
                }
                setAccount("");
                dialog.dismiss();
            }
        });
    }

    private void saveAccountSelection(int selection) {
        preferences.edit().putInt("account_selection", selection).apply();
    }
}
