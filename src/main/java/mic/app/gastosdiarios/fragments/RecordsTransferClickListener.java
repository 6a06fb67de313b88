/*
 * Bundles the arguments for one of two dialog buttons and forwards them, with the clicked view, to
 * a static handler on FragmentFrequentRecords or FragmentTransfer. Each constructor sets action
 * and fills the shared slots with its own types, and onClick casts them back to those types. On
 * the transfer path the three String extras are the current account, the alternate account and the
 * rate, in that order.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Shared click listener for the frequent-records delete-all confirmation (action 0) and the
 * transfer amount dialog (action 1).
 */
public final class RecordsTransferClickListener implements View.OnClickListener {

    /**
     * Typed as Fragment so that both constructors can store their own subclass; onClick downcasts
     * it according to action.
     */
    public final Fragment fragment;
    public final Dialog dialog;
    public final String code;
    public final View anchor;
    public final Object firstExtra;
    public final Object secondExtra;
    /**
     * Holds the info TextView on the frequent-records path and the rate string on the transfer
     * path.
     */
    public final Object thirdExtra;
    // Selects which handler onClick dispatches to.
    public final int action;

    /**
     * code has no non-null annotation, so it may be null when it is passed to
     * onDeleteAllConfirmClick.
     */
    public RecordsTransferClickListener(@NonNull FragmentFrequentRecords fragment, String code,
                                        @NonNull ListView listView, @NonNull Button buttonDeleteAll,
                                        @NonNull TextView textTotal, @NonNull TextView textInfo,
                                        @NonNull Dialog dialog) {
        action = 0;
        this.fragment = fragment;
        this.code = code;
        this.anchor = listView;
        this.firstExtra = buttonDeleteAll;
        this.secondExtra = textTotal;
        this.thirdExtra = textInfo;
        this.dialog = dialog;
    }

    /**
     * Here anchor holds the amount EditText and code the currency code of the origin account.
     */
    public RecordsTransferClickListener(@NonNull FragmentTransfer fragment, @NonNull Dialog dialog,
                                        @NonNull EditText amount, @NonNull String isoCode,
                                        @NonNull String currAccount, @NonNull String altAccount,
                                        @NonNull String rate) {
        // Every argument on this path is non-null by annotation, unlike code on the
        // frequent-records path.
        action = 1;
        this.fragment = fragment;
        this.dialog = dialog;
        this.anchor = amount;
        this.code = isoCode;
        this.firstExtra = currAccount;
        this.secondExtra = altAccount;
        this.thirdExtra = rate;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                FragmentFrequentRecords.onDeleteAllConfirmClick((FragmentFrequentRecords) fragment, code,
                        (ListView) anchor, (Button) firstExtra, (TextView) secondExtra, (TextView) thirdExtra, dialog, view);
                break;
            }
            // Any action other than 0 lands here, and only the transfer constructor sets such a
            // value, so the casts to EditText and String match what it stored.
            default: {
                FragmentTransfer.onAmountDialogClick((FragmentTransfer) fragment, dialog, (EditText) anchor, code,
                        (String) firstExtra, (String) secondExtra, (String) thirdExtra, view);
                break;
            }
        }
    }
}
