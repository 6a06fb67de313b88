package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.server.RequestExchangeRate;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The transfer page of ActivityAddRecords: an amount leaves one account and reaches another. Saving
 * writes an expense on the origin and an income on the target, both marked as transfer and sharing
 * one date_idx; when the accounts have different currencies the income is the amount at the rate.
 */
public class FragmentTransfer extends Fragment {

    private Activity activity;
    private Context context;
    private Functions functions;
    private Database database;
    private CustomDialog customDialog;

    private TextView spinnerAccount, spinnerTarget, textAmount, textDate, textTime;
    private ImageView imageAccount, imageTarget, imageRate;
    private View layoutRate;
    private EditText editRate, editDetail;

    /**
     * The amount stays empty until the amount dialog accepts a positive number, and saving refuses
     * an empty amount.
     */
    private String account, target, amount = "";
    private String currentDate, rateTitle, rateMessage;
    private int hour, minute;
    /**
     * Fields outlive the view. Only the first view picks the defaults; later views show what was
     * chosen.
     */
    private boolean isFirstOpen = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context must be an Activity, and onResume further needs it to be ActivityAddRecords.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);

        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        Theme theme = new Theme(context, view);

        theme.setLayoutMain(R.id.layoutMain);
        theme.setCardView(R.id.cardView1);
        theme.setCardView(R.id.cardView2);
        theme.setLayoutLine(R.id.layoutLine1);
        theme.setLayoutLine(R.id.layoutLine2);
        imageAccount = view.findViewById(R.id.imageAccount);
        imageTarget = view.findViewById(R.id.imageTarget);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerTarget = theme.setSpinner(R.id.spinnerTarget);
        textAmount = theme.setSpinner(R.id.textAmount);
        textDate = theme.setSpinner(R.id.textDate);
        textTime = theme.setSpinner(R.id.textTime);
        layoutRate = view.findViewById(R.id.layoutRate);
        imageRate = view.findViewById(R.id.imageRate);
        theme.setTextView(R.id.text1);
        editRate = theme.setEditText(R.id.editRate);
        editDetail = theme.setEditText(R.id.editDetail);

        // The page keeps its choices when its view is made again.
        if (isFirstOpen) {
            isFirstOpen = false;
            // The first selected account is used only while it still exists. Otherwise the first
            // account is used, or "" when there are no accounts.
            account = database.getFirstSelectedAccount();
            List<String> accounts = database.getListAccounts();
            if (!accounts.contains(account)) {
                account = accounts.isEmpty() ? "" : accounts.get(0);
            }
            // With a single account the target stays "". isExchange and saving both treat that as
            // no target.
            accounts.remove(account);
            target = accounts.isEmpty() ? "" : accounts.get(0);
            currentDate = functions.getDate();
            hour = functions.getHour();
            minute = functions.getMinute();
        }
        updateAccounts();
        textAmount.setText(amount);
        textDate.setText(functions.getDateToDisplay(currentDate));
        textTime.setText(getTimeText());

        spinnerAccount.setOnClickListener(v -> showDialogAccounts(true));
        spinnerTarget.setOnClickListener(v -> showDialogAccounts(false));
        textAmount.setOnClickListener(v -> showDialogAmount());
        textDate.setOnClickListener(v -> DialogCalendar.newInstance(context, currentDate, this::applyCalendarDate)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR"));
        // This picker shows through the activity's platform fragment manager, not the parent
        // manager the calendar uses.
        textTime.setOnClickListener(v -> TimePickerDialog.newInstance(this::applyTime, hour, minute, functions.is24HoursMode())
                .show(activity.getFragmentManager(), "dialog_fragment_time"));
        theme.setButtonSave(R.id.buttonSave).setOnClickListener(v -> saveTransfer());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page shown is resumed, so the activity's save action becomes this page's.
        ((ActivityAddRecords) activity).setSaveExpense(this::saveTransfer);
    }

    private String getTimeText() {
        return functions.getTimeToDisplay(functions.getTime(hour, minute, functions.getAmPm(hour)));
    }

    private void applyCalendarDate(String date) {
        // An empty date means nothing was picked, so the current date is kept.
        if (!date.isEmpty()) {
            currentDate = date;
            textDate.setText(functions.getDateToDisplay(date));
        }
    }

    /**
     * Seconds are ignored; the time keeps only hour and minute.
     */
    private void applyTime(RadialPickerLayout view, int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        textTime.setText(getTimeText());
    }

    private boolean isExchange() {
        // This is false without a target, so the rate row stays hidden until two accounts are
        // shown.
        return !target.isEmpty() && !database.getISOCodeFromAccount(account).equals(database.getISOCodeFromAccount(target));
    }

    /**
     * The currencies of the two accounts, e.g. "USD/EUR": what the rate button asks for.
     */
    private String getRateKey() {
        return database.getISOCodeFromAccount(account) + "/" + database.getISOCodeFromAccount(target);
    }

    /**
     * Shows both accounts, and the rate only when their currencies differ; the rate button asks for
     * the rate of the pair shown.
     */
    private void updateAccounts() {
        spinnerAccount.setText(account);
        imageAccount.setImageResource(database.getAccountIcon(account));
        spinnerTarget.setText(target);
        imageTarget.setImageResource(target.isEmpty() ? R.drawable.category_empty : database.getAccountIcon(target));
        layoutRate.setVisibility(isExchange() ? View.VISIBLE : View.GONE);
        // The listener is built again on every update because it holds the pair key from when it
        // was made. An older listener would ask for the old pair.
        imageRate.setOnClickListener(new ViewActionClickListener(this, imageRate, getRateKey(),
                getString(R.string.message_rate_failed), getString(R.string.message_rate_missing), editRate, 2));
    }

    private void showDialogAccounts(boolean isOrigin) {
        List<ModelAccounts> listAccounts = database.getListRowAccounts(isOrigin ? account : target);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), listAccounts));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The key is read before the change so that a new pair can be told from the old one.
            String key = getRateKey();
            if (isOrigin) {
                account = listAccounts.get(position).getAccount();
            } else {
                target = listAccounts.get(position).getAccount();
            }
            // A rate belongs to its pair of currencies: another pair asks for its own.
            if (!key.equals(getRateKey())) editRate.setText("");
            updateAccounts();
            dialog.dismiss();
        });
    }

    private void showDialogAmount() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfer_amount, true);
        customDialog.setTitleDialog(R.id.titleDialog).setText(account + " \u2192 " + target);
        EditText editAmount = customDialog.setEditDialog(R.id.editAmount);
        editAmount.setText(amount);
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
        // The current rate and accounts are passed, but onAmountDialogClick reads neither.
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new RecordsTransferClickListener(this, dialog,
                editAmount, database.getISOCodeFromAccount(account), account, target, editRate.getText().toString()));
    }

    /**
     * OK of the amount dialog: a positive amount becomes the amount sent, shown with the origin's
     * currency (isoCode). The accounts and rate the dialog was opened with are not kept, since
     * saving reads the page's own.
     */
    public static void onAmountDialogClick(FragmentTransfer fragment, Dialog dialog, EditText editText, String isoCode,
                                           String currAccount, String altAccount, String rate, View view) {
        Functions functions = fragment.functions;
        String text = editText.getText().toString();
        // Text that is not a number, zero and negatives are refused, and the dialog stays open.
        if (functions.isNotValidDouble(text) || functions.strToDouble(text) <= 0) {
            functions.toast(R.string.message_attention_01);
        } else {
            // The stored amount has no currency code; only the label gets one.
            fragment.amount = functions.getFormattedValue(text);
            fragment.textAmount.setText(fragment.amount + " " + isoCode);
            dialog.dismiss();
        }
    }

    /**
     * The rate button: asks the rates service for the rate of key ("FROM/TO"); the button waits
     * disabled for the answer. If the request fails, title heads the service's message (message
     * when it gives none).
     */
    public static void onExchangeRateClick(FragmentTransfer fragment, ImageView imageView, String key, String title,
                                           String message, EditText editText, View view) {
        // The button is enabled again in onExchangeRateReceived, on success or failure.
        imageView.setEnabled(false);
        fragment.rateTitle = title;
        fragment.rateMessage = message;
        String[] pair = key.split("/");
        new RequestExchangeRate(pair[0], pair[1], new ExchangeLicenseCallback(1, key, fragment, imageView, editText));
    }

    /**
     * The rate fills the field, unless the accounts changed meanwhile; a failure shows the
     * service's message and leaves the field as it was.
     */
    public static void onExchangeRateReceived(FragmentTransfer fragment, ImageView imageView, String key, EditText editText,
                                              Boolean success, String result) {
        // The button is re-enabled first, so a failed request can be retried.
        imageView.setEnabled(true);
        if (!success) {
            Dialog dialog = fragment.customDialog.buildDialog(R.layout.dialog_attention, false);
            fragment.customDialog.setTextDialog(R.id.textLine1).setText(fragment.rateTitle);
            fragment.customDialog.setTextDialog(R.id.textLine2).setText(result.isEmpty() ? fragment.rateMessage : result);
            fragment.customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> dialog.dismiss());
        } else if (key.equals(fragment.getRateKey())) {
            editText.setText(result);
        }
    }

    /**
     * Checks in order: a target other than the origin, an amount, and a positive rate when the
     * currencies differ. Then the two movements are written and the amount and detail cleared.
     */
    private void saveTransfer() {
        String rate = editRate.getText().toString();
        // This is computed once so the checks and the income amount agree on whether a rate
        // applies.
        boolean exchange = isExchange();
        // A target equal to the origin is possible, because either dialog can pick any account.
        if (target.isEmpty() || target.equals(account)) {
            functions.toast(R.string.message_attention_17);
        } else if (amount.isEmpty()) {
            functions.toast(R.string.message_attention_01);
        } else if (exchange && (functions.isNotValidDouble(rate) || functions.strToDouble(rate) <= 0)) {
            functions.toast(R.string.message_rate_missing);
        } else {
            // The amount received is the amount sent times the rate, rounded by roundDouble; for
            // example 100 at 0.92 gives 92. Without an exchange the target receives the same text
            // as sent.
            String amountTarget = exchange ? functions.roundDouble(functions.strToDouble(amount) * functions.strToDouble(rate)) : amount;
            String detail = editDetail.getText().toString();
            String time = functions.getTime(hour, minute, functions.getAmPm(hour));
            // The shared date_idx ties the two movements together as one transfer.
            String dateIdx = database.getUniqueDateIdx(currentDate, time);
            // The expense is on the origin with the target as counterpart. The income below
            // mirrors it, with the same date, time and detail.
            database.writeMovement(0, account, target, amount, "-", detail, currentDate, time, dateIdx, "", "", true, true);
            database.writeMovement(0, target, account, amountTarget, "+", detail, currentDate, time, dateIdx, "", "", true, true);
            functions.toast(R.string.message_toast_01);
            // Only the amount and detail are cleared; accounts, date, time and rate stay for the
            // next transfer.
            amount = "";
            textAmount.setText(amount);
            editDetail.setText("");
        }
    }
}
