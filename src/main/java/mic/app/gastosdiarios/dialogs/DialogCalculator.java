package mic.app.gastosdiarios.dialogs;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

public class DialogCalculator extends DialogFragment {

    public interface OnUpdateResultListener {
        void onUpdateResult(String result);
    }

    public static DialogCalculator newInstance(Context context, String value, OnUpdateResultListener listener) {
        return new DialogCalculator();
    }
}
