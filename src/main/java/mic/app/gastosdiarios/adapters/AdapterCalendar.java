/*
 * Builds one list row per ModelCalendar day, filling day, income, expense and balance from the
 * model. Amounts go through Currency.format; the day number goes through Functions.doubleDigit.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCalendar;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The agenda's days as a list: day, income, expense and running balance. As in the grid, an income
 * or expense of 0 is left blank.
 */
public class AdapterCalendar extends ArrayAdapter<ModelCalendar> {

    private final Functions functions;
    private final Currency currency;

    public AdapterCalendar(Context context, Functions functions, Currency currency, List<ModelCalendar> list) {
        super(context, R.layout.row_calendar, list);
        this.functions = functions;
        this.currency = currency;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Theme styling goes on once, when the row is inflated, and stays with the recycled view;
        // only the texts change per position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_calendar, parent, false);
            Theme theme = new Theme(getContext(), convertView);
            theme.setRowLayout(R.id.layoutRow);
            theme.setRowText(R.id.text1);
            theme.setRowText(R.id.text4);
        }
        ModelCalendar calendar = getItem(position);
        setText(convertView, R.id.text1, functions.doubleDigit(calendar.getDay()));
        // The test is "> 0", so a zero (or negative) daily income or expense shows as blank.
        setText(convertView, R.id.text2, calendar.getDayIncome() > 0 ? currency.format(calendar.getDayIncome()) : "");
        setText(convertView, R.id.text3, calendar.getDayExpense() > 0 ? currency.format(calendar.getDayExpense()) : "");
        // The balance is always shown, including zero and negative values.
        setText(convertView, R.id.text4, currency.format(calendar.getDayBalance()));
        return convertView;
    }

    /**
     * Looks the view up on every call, as the row keeps no holder.
     */
    private void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}
