package mic.app.gastosdiarios.dialogs;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

public class DialogCalendar extends DialogFragment {

    public interface OnUpdateDateListener {
        void onUpdateDate(String date);
    }

    public static DialogCalendar newInstance(Context context, String date, OnUpdateDateListener listener) {
        return new DialogCalendar();
    }
}
