/*
 * Adapts four listener interfaces (calculator result, calendar date, time picker and exchange-rate
 * request) onto static handlers of FragmentAccounts, passing along the fragment held at
 * construction. Each callback forwards its arguments unchanged, so one instance can be registered
 * with all four dialogs or requests at once.
 */
package mic.app.gastosdiarios.fragments;

import androidx.annotation.NonNull;

import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import mic.app.gastosdiarios.server.RequestExchangeRate;

public final class AccountsCallbacks implements DialogCalculator.OnUpdateResultListener,
        DialogCalendar.OnUpdateDateListener, TimePickerDialog.OnTimeSetListener,
        RequestExchangeRate.OnFinished {

    /**
     * The fragment passed as the first argument to every forwarded handler; it is set once and
     * cannot change.
     */
    public final FragmentAccounts accounts;

    public AccountsCallbacks(@NonNull FragmentAccounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void onFinish(Boolean success, String result) {
        FragmentAccounts.onRateRequestFinished(accounts, success, result);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        FragmentAccounts.onTimeSelected(accounts, view, hour, minute, second);
    }

    @Override
    public void onUpdateDate(String date) {
        FragmentAccounts.onDateSelected(accounts, date);
    }

    @Override
    public void onUpdateResult(String result) {
        FragmentAccounts.onCalculatorResult(accounts, result);
    }
}
