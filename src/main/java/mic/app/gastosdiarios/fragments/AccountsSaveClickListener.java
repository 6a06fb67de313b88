/*
 * Captures what a FragmentAccounts save dialog needs when its button is clicked and hands it,
 * together with the clicked view, to FragmentAccounts.onSaveDialogClick. The fields are final and
 * set once in the constructor, so a different pair of dialogs, account names or texts needs a new
 * listener.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

public final class AccountsSaveClickListener implements View.OnClickListener {

    public final String title;
    public final String message;
    public final String altAccount;
    public final String currAccount;
    public final FragmentAccounts accounts;
    public final Dialog dialog;
    public final Dialog secondDialog;
    public final EditText editText;

    /**
     * All eight arguments are non-null by annotation and are stored by reference as given, with no
     * checks.
     */
    public AccountsSaveClickListener(@NonNull FragmentAccounts accounts, @NonNull Dialog dialog,
                                     @NonNull Dialog secondDialog, @NonNull EditText editText,
                                     @NonNull String currAccount, @NonNull String altAccount,
                                     @NonNull String message, @NonNull String title) {
        this.accounts = accounts;
        this.dialog = dialog;
        this.secondDialog = secondDialog;
        this.editText = editText;
        this.currAccount = currAccount;
        this.altAccount = altAccount;
        this.message = message;
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        FragmentAccounts.onSaveDialogClick(accounts, dialog, secondDialog, editText, currAccount, altAccount, message, title, view);
    }
}
