package mic.app.gastosdiarios.fragments;

import androidx.fragment.app.Fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;

public class FragmentAccounts extends Fragment {

    public static void onCalculatorResult(FragmentAccounts fragment, String result) {
    }

    public static void onDateSelected(FragmentAccounts fragment, String date) {
    }

    public static void onTimeSelected(FragmentAccounts fragment, RadialPickerLayout view, int hour, int minute, int second) {
    }

    public static void onRateRequestFinished(FragmentAccounts fragment, Boolean success, String result) {
    }

    public static void onExchangeRateReceived(FragmentAccounts fragment, ImageView imageView, String key, EditText editText, Boolean success, String result) {
    }

    public static void onExchangeRateClick(FragmentAccounts fragment, ImageView imageView, String a, String b, String c, EditText editText, View view) {
    }

    public static void onSaveDialogClick(FragmentAccounts fragment, Dialog dialog, Dialog parent, EditText editText, String a, String b, String c, String d, View view) {
    }
}
