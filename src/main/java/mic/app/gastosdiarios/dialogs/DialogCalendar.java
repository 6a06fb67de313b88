/*
 * Opens a date picker on the date passed to newInstance and returns the picked day through the
 * listener. As in the calculator, the fields are set only by newInstance, so a recreated instance
 * has no listener and closes.
 */
package mic.app.gastosdiarios.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import mic.app.gastosdiarios.utils.Functions;

/**
 * A calendar opened on the given date (today when it holds none); the chosen day goes back to the
 * listener as dd/mm/yyyy.
 */
public class DialogCalendar extends DialogFragment {

    private Functions functions;
    private String date;
    private OnUpdateDateListener listener;

    public interface OnUpdateDateListener {
        void onUpdateDate(String date);
    }

    public static DialogCalendar newInstance(Context context, String date, OnUpdateDateListener listener) {
        DialogCalendar dialog = new DialogCalendar();
        dialog.functions = new Functions(context);
        dialog.date = date;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Recreated by the system, it has lost its listener and closes.
        if (listener == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // A dialog that is already being dismissed gets a plain dialog without the picker.
        if (listener == null) {
            return super.onCreateDialog(bundle);
        }
        Calendar calendar = Calendar.getInstance();
        int year = functions.getYearInteger(date);
        int month = functions.getMonthInteger(date);
        int day = functions.getDayInteger(date);
        // Any part read as zero or less leaves the calendar on today. Calendar months count from
        // 0, so month 3 is set as index 2.
        if (year > 0 && month > 0 && day > 0) {
            calendar.set(year, month - 1, day);
        }
        return new DatePickerDialog(requireContext(), this::onDateSet, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months also count from 0, so index 2 is sent as month 3; day and month pass
        // through doubleDigit.
        listener.onUpdateDate(functions.doubleDigit(day) + "/" + functions.doubleDigit(month + 1) + "/" + year);
    }
}
