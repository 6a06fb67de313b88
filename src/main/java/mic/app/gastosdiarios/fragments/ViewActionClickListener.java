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
 * except 1), and for frequent-records search (1).
 */
public final class ViewActionClickListener implements View.OnClickListener {

    public final Fragment fragment;
    public final View imageView;
    public final Object editText;
    public final Object secondText;
    public final TextView categoryText;
    public final String str1;
    // Selects which handler onClick dispatches to.
    public final int action;

    /**
     * action must not be 1 here. Case 1 casts the ImageView to ListView and title to Button, which
     * throws on click.
     */
    public ViewActionClickListener(@NonNull Fragment fragment, @NonNull ImageView imageView,
                                   String searchStr, @NonNull String title, @NonNull String message,
                                   @NonNull EditText amount, int action) {
        this.action = action;
        this.fragment = fragment;
        this.imageView = imageView;
        // searchStr may be null because it has no annotation. editText and secondText carry the
        // title and message strings despite their names.
        this.str1 = searchStr;
        this.editText = title;
        this.secondText = message;
        this.categoryText = amount;
    }

    /**
     * On this path imageView holds the ListView, and editText and secondText hold the Button and
     * sort TextView.
     */
    public ViewActionClickListener(@NonNull FragmentFrequentRecords fragment, String searchStr,
                                   @NonNull ListView listView, @NonNull Button noResultsAdd,
                                   @NonNull TextView sortByCategory, @NonNull TextView categoryText) {
        action = 1;
        this.fragment = fragment;
        this.str1 = searchStr;
        this.imageView = listView;
        this.editText = noResultsAdd;
        this.secondText = sortByCategory;
        this.categoryText = categoryText;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                FragmentAccounts.onExchangeRateClick((FragmentAccounts) fragment, (ImageView) imageView, str1,
                        (String) editText, (String) secondText, (EditText) categoryText, view);
                break;
            }
            case 1: {
                FragmentFrequentRecords.onSearchClick((FragmentFrequentRecords) fragment, str1,
                        (ListView) imageView, (Button) editText, (TextView) secondText, categoryText,
                        view);
                break;
            }
            // Every action other than 0 and 1 is sent to FragmentTransfer, so fragment must be a
            // FragmentTransfer.
            default: {
                FragmentTransfer.onExchangeRateClick((FragmentTransfer) fragment, (ImageView) imageView, str1,
                        (String) editText, (String) secondText, (EditText) categoryText, view);
                break;
            }
        }
    }
}
