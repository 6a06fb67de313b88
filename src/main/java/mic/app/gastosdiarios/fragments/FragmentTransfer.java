package mic.app.gastosdiarios.fragments;

import androidx.fragment.app.Fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class FragmentTransfer extends Fragment {

    public static void onExchangeRateReceived(FragmentTransfer fragment, ImageView imageView, String key, EditText editText, Boolean success, String result) {
    }

    public static void onExchangeRateClick(FragmentTransfer fragment, ImageView imageView, String a, String b, String c, EditText editText, View view) {
    }

    public static void onAmountDialogClick(FragmentTransfer fragment, Dialog dialog, EditText editText, String a, String b, String c, String d, View view) {
    }
}
