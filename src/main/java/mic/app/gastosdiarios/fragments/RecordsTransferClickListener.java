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
 * Shared click listener for the frequent-records search dialog (action 0) and the transfer amount
 * dialog (action 1).
 */
public final class RecordsTransferClickListener implements View.OnClickListener {

    public final Fragment fragment;
    public final Dialog dialog;
    public final String str1;
    public final View anchor;
    public final Object firstExtra;
    public final Object secondExtra;
    public final Object thirdExtra;
    // Selects which handler onClick dispatches to.
    public final int action;

    /**
     * searchStr has no non-null annotation, so str1 may be null when it is passed to
     * onSearchDialogClick.
     */
    public RecordsTransferClickListener(@NonNull FragmentFrequentRecords fragment, String searchStr,
                                        @NonNull ListView listView, @NonNull Button noResultsAdd,
                                        @NonNull TextView sortByCategory, @NonNull TextView categoryText,
                                        @NonNull Dialog dialog) {
        action = 0;
        this.fragment = fragment;
        this.str1 = searchStr;
        this.anchor = listView;
        this.firstExtra = noResultsAdd;
        this.secondExtra = sortByCategory;
        this.thirdExtra = categoryText;
        this.dialog = dialog;
    }

    /**
     * Here anchor holds the amount EditText and str1 holds the record id. The field names do not
     * describe this use.
     */
    public RecordsTransferClickListener(@NonNull FragmentTransfer fragment, @NonNull Dialog custom,
                                        @NonNull EditText amount, @NonNull String id,
                                        @NonNull String currAccount, @NonNull String altAccount,
                                        @NonNull String rate) {
        action = 1;
        this.fragment = fragment;
        this.dialog = custom;
        this.anchor = amount;
        this.str1 = id;
        this.firstExtra = currAccount;
        this.secondExtra = altAccount;
        this.thirdExtra = rate;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                FragmentFrequentRecords.onSearchDialogClick((FragmentFrequentRecords) fragment, str1,
                        (ListView) anchor, (Button) firstExtra, (TextView) secondExtra, (TextView) thirdExtra, dialog, view);
                break;
            }
            // Every action except 0 is treated as the transfer case. The fields are then cast as
            // String and EditText, which only the transfer constructor stores.
            default: {
                FragmentTransfer.onAmountDialogClick((FragmentTransfer) fragment, dialog, (EditText) anchor, str1,
                        (String) firstExtra, (String) secondExtra, (String) thirdExtra, view);
                break;
            }
        }
    }
}
