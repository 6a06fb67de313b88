/*
 * Shows every account with its balance worked out again from the records, and lets the user add,
 * edit, delete and transfer between accounts through dialogs built by CustomDialog over one
 * Database. updateAdapter is the hub: each change to an account or its records ends by calling it.
 * It rewrites the stored income, expense and balance of every account and reloads the list and the
 * total. The fields of the account and transfer dialogs hold the state of the dialog open at the
 * moment. The static handlers at the end receive the fragment as an argument, so picker,
 * calculator and rate answers read and change whatever fields the last opened dialog bound.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccounts;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.server.RequestExchangeRate;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The accounts screen (drawer entry 4): every account of table_accounts with its icon, currency and
 * balance, and the total of the accounts included in totals in the default currency. The add
 * button opens the account dialog, a tapped account offers edit, delete and a transfer to another
 * account, and the menu button chooses the accounts included in totals.
 */
public class FragmentAccounts extends Fragment {

    private static final String TAG = "FRAGMENT_ACCOUNTS";
    /**
     * Positions in the action menu built in showMenuActions.
     */
    private static final int OPERATION_EDIT = 0;
    private static final int OPERATION_DELETE = 1;
    private static final int OPERATION_TRANSFER = 2;
    /**
     * Tables whose rows belong to an account by its name: a rename or a delete reaches them all.
     */
    private static final String[] ACCOUNT_TABLES = {"table_movements", "table_categories",
            "table_automatics", "table_budgets", "table_records"};

    private Context context;
    private Functions functions;
    private Database database;
    private CustomDialog customDialog;
    private Currency currency;
    private IconFactory iconFactory;
    private AccountsCallbacks callbacks;
    /**
     * The list's own cursor, kept apart from the cursors opened only for reading, so onDestroy can
     * close the last one handed to the adapter.
     */
    private Cursor cursor;
    private AdapterAccounts adapter;
    private TextView textTotal;

    // The field the calculator result goes to: the initial balance or the transfer amount
    private EditText editCalculator;

    // The account dialog
    private String isoCode;
    private String iconName;
    private EditText editAccount;
    private EditText editDetail;
    private EditText editBalance;
    private EditText editRate;
    private EditText editPositive;
    private EditText editNegative;
    private RadioButton radioBalance;
    private CheckBox checkInclude;
    private View layoutRate;
    private ImageView imageRate;
    private String rateTitle;
    private String rateMessage;

    // The transfer dialog
    private String date;
    private int hour;
    private int minute;
    /**
     * Units of the target account's currency per unit of the source account's currency. It is set
     * when the transfer dialog opens, and onRateRequestFinished replaces it when a positive rate
     * arrives.
     */
    private double transferRate;
    private TextView textDate;
    private TextView textTime;

    public FragmentAccounts() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for building the helpers in onCreateView, which runs after onAttach.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        functions = new Functions(context);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        currency = new Currency(context);
        iconFactory = new IconFactory(context);
        callbacks = new AccountsCallbacks(this);
        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        textTotal = theme.setTotalText(R.id.textTotal);

        // Created with no cursor; updateAdapter supplies the first one at the end of onCreateView.
        adapter = new AdapterAccounts(context, null, database, currency);
        ListView listView = theme.setListView(R.id.listAccounts, 5);
        listView.setAdapter(adapter);
        // The row's item id is passed on as the account's _id, which getAccount then looks up.
        listView.setOnItemClickListener((parent, view1, position, id) -> showMenuActions(view1, (int) id));

        // The toolbar buttons belong to the activity, so they are bound again with each view
        ActivityMain.actionButtonAdd.setOnClickListener(v -> showDialogAccount(0));
        ActivityMain.actionButtonMenu.setOnClickListener(v -> showDialogTotals());

        // Recomputes every balance before the first display, so the list shows balances worked out
        // from the current records.
        updateAdapter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until updateAdapter has run once.
        if (cursor != null) cursor.close();
    }

    //************************************************************************************
    //---------------- Balances and list -------------------------------------------------
    //************************************************************************************

    /**
     * Brings each account's income, expense and balance up to date with its records, shows the
     * total of the accounts included in totals and refreshes the list.
     */
    @SuppressLint("SetTextI18n")
    private void updateAdapter() {
        String mainIsoCode = database.getISOCode();
        double total = 0;
        // A separate cursor for the pass over the accounts; it is closed after the loop.
        Cursor c = database.getCursorOrder("table_accounts", "*", "_id");
        if (c.moveToFirst()) {
            do {
                String account = database.getString(c, "account");
                // sqlEscapeString quotes the name, so the where clause matches the exact account
                // text.
                String where = "account=" + DatabaseUtils.sqlEscapeString(account);
                double income = database.getSum("+", where);
                double expense = database.getSum("-", where);
                double initial = database.getDouble(c, "initial_balance");
                // A credit account starts with a debt, as getInitialBalance counts it
                if (!database.getBoolean(c, "value_type")) {
                    initial = -initial;
                }
                // Example: a credit account with initial 500, income 100 and expense 50 gives -500
                // + 100 - 50 = -450. A balance account with the same numbers gives 550.
                double balance = initial + income - expense;
                // Stored in the account's row, so the cursor queried after the loop reads these
                // values.
                database.writeAccount(account, income, expense, balance);
                if (database.getBoolean(c, "include_total")) {
                    // Converted to the default currency: a balance of 100 in an account whose rate
                    // is 20 adds 2000 to the total.
                    total += balance * getRate(database.getString(c, "iso_code"), database.getDouble(c, "rate"), mainIsoCode);
                }
            } while (c.moveToNext());
        }
        c.close();
        textTotal.setText(getString(R.string.accounts_total) + "  " + currency.format(total));
        // Queried after the writes in the loop, so the list shows the balances just stored.
        cursor = database.getCursorOrder("table_accounts", "*", "_id");
        adapter.changeCursor(cursor);
    }

    /**
     * The value of one unit of an account's currency in the default currency: the account's rate,
     * or 1 for the default currency or a rate not given.
     */
    private double getRate(String accountIsoCode, double rate, String mainIsoCode) {
        // Example: an account in the default currency, one with no ISO code, or one whose rate is
        // 0 or negative all count at 1. An account in another currency with rate 0.9 counts each
        // unit as 0.9.
        return (accountIsoCode.isEmpty() || accountIsoCode.equals(mainIsoCode) || rate <= 0) ? 1 : rate;
    }

    private Cursor getAccount(int id) {
        // Moved to the first row before it is returned; the caller reads it and must close it.
        Cursor c = database.getCursorWhere("table_accounts", "*", "_id='" + id + "'", "");
        c.moveToFirst();
        return c;
    }

    private void showMenuActions(View view, int id) {
        Dialog dialog = customDialog.buildPopupDialog(R.layout.dialog_listview);
        List<ModelImageText> items = functions.getListActions(false);
        // Appended after the common actions, so its position is the count of those actions, which
        // OPERATION_TRANSFER has to match.
        items.add(new ModelImageText(R.drawable.action_transfer, R.string.account_transfer));
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterImageText(context, functions.isTablet(), items, true));
        listView.setOnItemClickListener((parent, view1, position, l) -> {
            dialog.dismiss();
            switch (position) {
                case OPERATION_EDIT:
                    showDialogAccount(id);
                    break;
                case OPERATION_DELETE:
                    showDialogDelete(id);
                    break;
                case OPERATION_TRANSFER:
                    showDialogTargetAccounts(id);
                    break;
            }
        });
        customDialog.setPositionChange(dialog, view);
    }

    //************************************************************************************
    //---------------- Add or edit an account --------------------------------------------
    //************************************************************************************

    /**
     * id 0 adds an account; any other id edits that row.
     */
    private void showDialogAccount(int id) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_account, true);
        editAccount = customDialog.setEditDialog(R.id.editAccount);
        editDetail = customDialog.setEditDialog(R.id.editDetail);
        editBalance = customDialog.setEditDialog(R.id.editBalance);
        editRate = customDialog.setEditDialog(R.id.editRate);
        editPositive = customDialog.setEditDialog(R.id.editPositive);
        editNegative = customDialog.setEditDialog(R.id.editNegative);
        checkInclude = customDialog.setCheckBoxDialog(R.id.checkInclude);
        customDialog.setTextDialog(R.id.text1);
        TextView spinnerCurrency = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        radioBalance = dialog.findViewById(R.id.radioBalance);
        RadioButton radioCredit = dialog.findViewById(R.id.radioCredit);
        ImageView imageAccount = dialog.findViewById(R.id.imageAccount);
        layoutRate = dialog.findViewById(R.id.layoutRate);
        imageRate = dialog.findViewById(R.id.imageRate);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Defaults for a new account; an edit replaces them with the row's values below.
        String oldName = "";
        boolean selected = false;
        // A new account starts in the default currency at rate 1, with the cash icon, as a balance
        // account included in totals.
        if (id == 0) {
            isoCode = database.getISOCode();
            iconName = "cash";
            radioBalance.setChecked(true);
            checkInclude.setChecked(true);
            editRate.setText("1");
        } else {
            // The row's values are copied into the dialog and the cursor is closed once they are
            // read.
            Cursor c = getAccount(id);
            oldName = database.getString(c, "account");
            isoCode = database.getString(c, "iso_code");
            iconName = database.getString(c, "icon");
            selected = database.getBoolean(c, "selected");
            editAccount.setText(oldName);
            editDetail.setText(database.getString(c, "detail"));
            editBalance.setText(functions.roundDouble(database.getDouble(c, "initial_balance")));
            editRate.setText(database.getString(c, "rate"));
            editPositive.setText(functions.roundDouble(database.getDouble(c, "positive_max")));
            editNegative.setText(functions.roundDouble(database.getDouble(c, "negative_max")));
            radioBalance.setChecked(database.getBoolean(c, "value_type"));
            radioCredit.setChecked(!database.getBoolean(c, "value_type"));
            checkInclude.setChecked(database.getBoolean(c, "include_total"));
            c.close();
        }
        imageAccount.setImageResource(iconFactory.getAccountResource(iconName));
        spinnerCurrency.setText(isoCode);
        // Hides the rate row when the currency is the default one and binds the rate button to the
        // current currency pair.
        updateRate();

        dialog.findViewById(R.id.imageCalculator).setOnClickListener(v -> showCalculator(editBalance));
        spinnerCurrency.setOnClickListener(v -> showDialogCurrencies(spinnerCurrency));
        imageAccount.setOnClickListener(v -> showDialogIcons(imageAccount));
        // These are copies for the lambda. oldName and selected are assigned in two places, so
        // Java won't let the lambda capture them directly.
        String name = oldName;
        boolean isSelected = selected;
        buttonSave.setOnClickListener(v -> saveAccount(dialog, id, name, isSelected));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * The rate row shows only for a currency other than the default one. Its button asks the rates
     * service for the value of one unit of the account's currency in the default one; the key is
     * that pair, "from/to".
     */
    private void updateRate() {
        String mainIsoCode = database.getISOCode();
        layoutRate.setVisibility(isoCode.equals(mainIsoCode) ? View.GONE : View.VISIBLE);
        // For an account in EUR when the default currency is USD, the key is "EUR/USD".
        imageRate.setOnClickListener(new ViewActionClickListener(this, imageRate, isoCode + "/" + mainIsoCode,
                getString(R.string.message_rate_error), getString(R.string.message_rate_check), editRate, 0));
    }

    private void showCalculator(EditText editText) {
        editCalculator = editText;
        // editCalculator records which field waits for the result, since one calculator serves
        // both the balance and the transfer amount.
        DialogCalculator.newInstance(context, editText.getText().toString(), callbacks)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    private void showDialogCurrencies(TextView spinnerCurrency) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelCurrency> list = database.getListRowCurrencies(isoCode);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCurrencies(context, list));
        listView.setOnItemClickListener((parent, view, position, l) -> {
            // The new currency also rebinds the rate button, so a later rate request uses the new
            // pair.
            isoCode = list.get(position).getIsoCode();
            spinnerCurrency.setText(isoCode);
            updateRate();
            dialog.dismiss();
        });
    }

    private void showDialogIcons(ImageView imageAccount) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelIcon> icons = iconFactory.getListAccountModel();
        List<ModelImageText> items = new ArrayList<>();
        for (ModelIcon icon : icons) {
            items.add(new ModelImageText(icon.getName(), icon.getResource(), icon.getName().equals(iconName)));
        }
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterImageText(context, functions.isTablet(), items, true));
        listView.setOnItemClickListener((parent, view, position, l) -> {
            // Only the dialog changes here; the icon reaches the database when the account is
            // saved.
            iconName = icons.get(position).getName();
            imageAccount.setImageResource(icons.get(position).getResource());
            dialog.dismiss();
        });
    }

    private void saveAccount(Dialog dialog, int id, String oldName, boolean selected) {
        // Only the end is trimmed, so a leading space survives and the check below catches it.
        String name = functions.trimEnd(editAccount.getText().toString());
        String balance = editBalance.getText().toString();
        // Stays 0 only when every check passes; the first check that fails chooses the message.
        int message = 0;
        if (name.isEmpty()) {
            message = R.string.message_account_name;
        } else if (name.startsWith(" ")) {
            message = R.string.message_attention_03;
        } else if (name.contains("'")) {
            // Account names go into SQL text in several screens
            message = R.string.message_attention_19;
        } else if (id == 0 ? database.existAccount(name) : database.existAccount(name, id)) {
            message = R.string.message_exist_account;
        } else if (!balance.isEmpty() && functions.isNotValidDouble(balance)) {
            message = R.string.message_attention_46;
        }
        if (message != 0) {
            customDialog.showDialog(message, "", R.layout.dialog_attention);
            return;
        }

        boolean realValue = radioBalance.isChecked();
        // The default currency always gets rate 1, whatever the hidden rate field holds.
        double rate = isoCode.equals(database.getISOCode()) ? 1 : functions.strToDouble(editRate.getText().toString());
        // Income, expense and balance are worked out from the records again by updateAdapter
        database.writeAccount(id, name, editDetail.getText().toString(), functions.strToDouble(balance),
                realValue ? "+" : "-", isoCode, rate, iconName, 0, 0, 0,
                functions.strToDouble(editNegative.getText().toString()),
                functions.strToDouble(editPositive.getText().toString()), realValue, checkInclude.isChecked(), selected);
        // Only an edit that changes the name rewrites the other tables. The old name, fixed when
        // the dialog opened, selects their rows.
        if (id != 0 && !name.equals(oldName)) {
            // The records of the account follow it under its new name
            for (String table : ACCOUNT_TABLES) {
                database.update(table, "account", name, "account=" + DatabaseUtils.sqlEscapeString(oldName));
            }
        }
        Log.i(TAG, "saved: " + name);
        functions.toast(R.string.message_toast_01);
        // Recomputes the balances, which replaces the zeros just written for income, expense and
        // balance.
        updateAdapter();
        dialog.dismiss();
    }

    //************************************************************************************
    //---------------- Delete an account and the accounts in totals ----------------------
    //************************************************************************************

    private void showDialogDelete(int id) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_account);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setOnClickListener(v -> {
            // The name is read before the row is deleted, since the other tables are matched by
            // name and not by id.
            Cursor c = getAccount(id);
            String where = "account=" + DatabaseUtils.sqlEscapeString(database.getString(c, "account"));
            c.close();
            database.delete("table_accounts", "_id='" + id + "'");
            // Removes the account's rows in every table of ACCOUNT_TABLES, so its movements and
            // records go with it.
            for (String table : ACCOUNT_TABLES) {
                database.delete(table, where);
            }
            functions.toast(R.string.message_toast_02);
            updateAdapter();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Every account with a check when it is included in totals; a tap switches it.
     */
    private void showDialogTotals() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        title.setText(R.string.accounts_in_totals);
        title.setVisibility(View.VISIBLE);
        List<ModelImageText> items = new ArrayList<>();
        // Kept parallel to items, so the tapped position gives the row's _id.
        List<Integer> ids = new ArrayList<>();
        Cursor c = database.getCursorOrder("table_accounts", "*", "_id");
        // A fresh cursor sits before the first row, so moveToNext starts from the first row.
        while (c.moveToNext()) {
            String account = database.getString(c, "account");
            ids.add(database.getInteger(c, "_id"));
            items.add(new ModelImageText(account, iconFactory.getAccountResource(database.getString(c, "icon")),
                    database.getBoolean(c, "include_total")));
        }
        c.close();
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapterItems = new AdapterImageText(context, functions.isTablet(), items, true);
        listView.setAdapter(adapterItems);
        listView.setOnItemClickListener((parent, view, position, l) -> {
            ModelImageText item = items.get(position);
            item.setChecked(!item.isChecked());
            // Written at once, with no save button: 1 includes the account in totals and 0 leaves
            // it out.
            database.update("table_accounts", "include_total", item.isChecked() ? "1" : "0", "_id='" + ids.get(position) + "'");
            adapterItems.notifyDataSetChanged();
            // The total at the top of the screen follows each tap.
            updateAdapter();
        });
    }

    //************************************************************************************
    //---------------- Transfer to another account ---------------------------------------
    //************************************************************************************

    private void showDialogTargetAccounts(int id) {
        Cursor c = getAccount(id);
        String currAccount = database.getString(c, "account");
        c.close();
        List<ModelAccounts> list = database.getListRowAccounts(currAccount);
        // Entries the list marks as selected are left out of the choices.
        list.removeIf(ModelAccounts::isSelected);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        title.setText(R.string.target_account);
        title.setVisibility(View.VISIBLE);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), list));
        // The list dialog stays open under the transfer dialog and is passed on, so a save can
        // close both.
        listView.setOnItemClickListener((parent, view, position, l) ->
                showDialogTransfer(dialog, currAccount, list.get(position).getAccount()));
    }

    /**
     * The amount dialog over the list of target accounts. The amount reaches the target in its own
     * currency: at the rates the two accounts hold, until the rates service answers.
     */
    @SuppressLint("SetTextI18n")
    private void showDialogTransfer(Dialog accountsDialog, String currAccount, String altAccount) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_account_transfer, true);
        customDialog.setTitleDialog(R.id.titleDialog).setText(currAccount + " → " + altAccount);
        EditText editAmount = customDialog.setEditDialog(R.id.editAmount);
        textDate = customDialog.setSpinnerDialog(R.id.textDate);
        textTime = customDialog.setSpinnerDialog(R.id.textTime);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // The transfer starts at the current date and time; onDateSelected and onTimeSelected
        // change these fields.
        date = functions.getDate();
        hour = functions.getHour();
        minute = functions.getMinute();
        textDate.setText(functions.getDateToDisplay(date));
        textTime.setText(getTimeText());

        String mainIsoCode = database.getISOCode();
        String fromIsoCode = database.getISOCodeFromAccount(currAccount);
        String toIsoCode = database.getISOCodeFromAccount(altAccount);
        // Example: a source at rate 2 and a target at rate 0.5 give 2 / 0.5 = 4. So 10 units
        // leaving the source, worth 20 in the default currency, arrive as 40.
        transferRate = getRate(fromIsoCode, database.getRateFromAccount(currAccount), mainIsoCode)
                / getRate(toIsoCode, database.getRateFromAccount(altAccount), mainIsoCode);
        // The service is asked only when both accounts have a currency and the two differ;
        // otherwise the rate from the accounts stays.
        if (!fromIsoCode.isEmpty() && !toIsoCode.isEmpty() && !fromIsoCode.equals(toIsoCode)) {
            new RequestExchangeRate(fromIsoCode, toIsoCode, callbacks);
        }

        dialog.findViewById(R.id.imageCalculator).setOnClickListener(v -> showCalculator(editAmount));
        textDate.setOnClickListener(v -> DialogCalendar.newInstance(context, date, callbacks)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR"));
        textTime.setOnClickListener(v -> TimePickerDialog.newInstance(callbacks, hour, minute, functions.is24HoursMode())
                .show(requireActivity().getFragmentManager(), "dialog_fragment_time"));
        buttonSave.setOnClickListener(new AccountsSaveClickListener(this, dialog, accountsDialog, editAmount,
                currAccount, altAccount, getString(R.string.message_attention_46), getString(R.string.message_attention_01)));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private String getTimeText() {
        return functions.getTimeToDisplay(functions.getTime(hour, minute, functions.getAmPm(hour)));
    }

    private void showAttention(String title, String message) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);
        customDialog.setTextDialog(R.id.textLine1).setText(title);
        customDialog.setTextDialog(R.id.textLine2).setText(message);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> dialog.dismiss());
    }

    //************************************************************************************
    //---------------- Listener handlers -------------------------------------------------
    //************************************************************************************

    public static void onCalculatorResult(FragmentAccounts fragment, String result) {
        // An empty result means the calculator was closed without one
        if (!result.isEmpty() && fragment.editCalculator != null) {
            fragment.editCalculator.setText(result);
        }
    }

    public static void onDateSelected(FragmentAccounts fragment, String date) {
        // An empty date leaves the chosen date as it was.
        if (!date.isEmpty()) {
            fragment.date = date;
            fragment.textDate.setText(fragment.functions.getDateToDisplay(date));
        }
    }

    /**
     * The seconds are ignored; the transfer keeps only the hour and minute.
     */
    public static void onTimeSelected(FragmentAccounts fragment, RadialPickerLayout view, int hour, int minute, int second) {
        fragment.hour = hour;
        fragment.minute = minute;
        fragment.textTime.setText(fragment.getTimeText());
    }

    /**
     * The rate between the two accounts of the transfer dialog.
     */
    public static void onRateRequestFinished(FragmentAccounts fragment, Boolean success, String result) {
        // Parsed before the success check. A failed or non-positive answer keeps the current rate
        // and shows a toast.
        double rate = fragment.functions.strToDouble(result);
        if (success && rate > 0) {
            fragment.transferRate = rate;
        } else {
            fragment.functions.toast(R.string.message_rate_error);
        }
    }

    /**
     * The rate button of the account dialog: it stays disabled until the answer arrives.
     */
    public static void onExchangeRateClick(FragmentAccounts fragment, ImageView imageView, String key, String title,
                                           String message, EditText editText, View view) {
        // Disabled so a second tap doesn't start another request before the answer;
        // onExchangeRateReceived enables it again.
        imageView.setEnabled(false);
        // Stored on the fragment for the attention dialog shown if the request fails.
        fragment.rateTitle = title;
        fragment.rateMessage = message;
        // Example: the key "USD/EUR" gives "USD" as the currency to convert from and "EUR" as the
        // one to convert to.
        String[] pair = key.split("/");
        new RequestExchangeRate(pair[0], pair[1], new ExchangeLicenseCallback(0, key, fragment, imageView, editText));
    }

    public static void onExchangeRateReceived(FragmentAccounts fragment, ImageView imageView, String key, EditText editText,
                                              Boolean success, String result) {
        // Enabled again whatever the answer, so the user can retry.
        imageView.setEnabled(true);
        if (!success) {
            fragment.showAttention(fragment.rateTitle, fragment.rateMessage);
        } else if (key.startsWith(fragment.isoCode + "/")) {
            // A rate for a currency no longer chosen is dropped
            editText.setText(result);
        }
    }

    /**
     * Save of the transfer dialog (dialog) over the list of target accounts (accountsDialog): the
     * amount leaves currAccount and reaches altAccount. Both movements share one date_idx, which
     * marks them as the two sides of one transfer.
     */
    public static void onSaveDialogClick(FragmentAccounts fragment, Dialog dialog, Dialog accountsDialog, EditText editAmount,
                                         String currAccount, String altAccount, String message, String title, View view) {
        Functions functions = fragment.functions;
        Database database = fragment.database;
        String text = editAmount.getText().toString();
        // Parsed first; the check below rejects text that isn't a number, as well as zero and
        // negative amounts.
        double amount = functions.strToDouble(text);
        if (functions.isNotValidDouble(text) || amount <= 0) {
            fragment.showAttention(title, message);
            return;
        }
        String time = functions.getTime(fragment.hour, fragment.minute, functions.getAmPm(fragment.hour));
        // One date_idx built from the chosen date and time serves both movements.
        String dateIdx = database.getUniqueDateIdx(fragment.date, time);
        // The source side is an expense of the typed amount in its own currency, with the target
        // account in the second place.
        database.writeMovement(0, currAccount, altAccount, functions.getFormattedValue(text), "-", "",
                fragment.date, time, dateIdx, "", "", true, true);
        // The target side is income converted by transferRate: 10 at a rate of 4 writes 40.
        database.writeMovement(0, altAccount, currAccount, functions.roundDouble(amount * fragment.transferRate), "+", "",
                fragment.date, time, dateIdx, "", "", true, true);
        functions.toast(R.string.message_toast_01);
        // Recomputes every balance, so both accounts show the transfer at once.
        fragment.updateAdapter();
        dialog.dismiss();
        // Closes the list of target accounts as well, which ends the transfer flow.
        accountsDialog.dismiss();
    }
}
