/*
 * Forwards a button click, with its captured views and strings, to a static handler chosen by
 * action: the exchange-rate click of FragmentAccounts for 0, the delete-all click of
 * FragmentFrequentRecords for 1, and FragmentTransfer's exchange-rate click otherwise. The general
 * constructor stores an ImageView, key, title, message and EditText, while the frequent-records
 * constructor fixes action at 1 and reuses the same slots with other types.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Click listener for the exchange-rate buttons in accounts (0) and transfer (any other value
 * except 1), and for the delete-all button of frequent records' created movements (1).
 */
public final class ViewActionClickListener implements View.OnClickListener {

    public final Fragment fragment;
    public final View anchor;
    public final Object firstExtra;
    public final Object secondExtra;
    /**
     * Declared as TextView so it can hold the EditText of the exchange-rate paths or the info text
     * of the delete-all path; the exchange-rate branches cast it back to EditText.
     */
    public final TextView textView;
    public final String key;
    // Selects which handler onClick dispatches to.
    public final int action;

    /**
     * With this constructor action must not be 1, because the delete-all handler casts anchor to
     * ListView and firstExtra to Button, and the ImageView and title String stored here are
     * neither. key has no non-null annotation and is passed on unchanged.
     */
    public ViewActionClickListener(@NonNull Fragment fragment, @NonNull ImageView imageView,
                                   String key, @NonNull String title, @NonNull String message,
                                   @NonNull EditText editText, int action) {
        this.action = action;
        this.fragment = fragment;
        this.anchor = imageView;
        this.key = key;
        this.firstExtra = title;
        this.secondExtra = message;
        this.textView = editText;
    }

    /**
     * On this path key holds the record's code, anchor the list of its movements, firstExtra the
     * delete-all button and secondExtra the total.
     */
    public ViewActionClickListener(@NonNull FragmentFrequentRecords fragment, String code,
                                   @NonNull ListView listView, @NonNull Button buttonDeleteAll,
                                   @NonNull TextView textTotal, @NonNull TextView textInfo) {
        action = 1;
        this.fragment = fragment;
        this.key = code;
        this.anchor = listView;
        this.firstExtra = buttonDeleteAll;
        this.secondExtra = textTotal;
        this.textView = textInfo;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                FragmentAccounts.onExchangeRateClick((FragmentAccounts) fragment, (ImageView) anchor, key,
                        (String) firstExtra, (String) secondExtra, (EditText) textView, view);
                break;
            }
            case 1: {
                FragmentFrequentRecords.onDeleteAllClick((FragmentFrequentRecords) fragment, key,
                        (ListView) anchor, (Button) firstExtra, (TextView) secondExtra, textView,
                        view);
                break;
            }
            default: {
                FragmentTransfer.onExchangeRateClick((FragmentTransfer) fragment, (ImageView) anchor, key,
                        (String) firstExtra, (String) secondExtra, (EditText) textView, view);
                break;
            }
        }
    }
}
