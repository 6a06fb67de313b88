/*
 * Binds one automatic record per cursor row into row_frequent_record. bindView reads account,
 * sign, period and repeat, then fills in the icon, the title, the period label with the account, a
 * status line and the amount. The status line says inactive first, then finished once counter has
 * reached a non-zero repeat, and otherwise shows the next date. The amount is formatted without a
 * sign; the sign appears as an income or expense drawable beside it.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;


import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The automatic records of FragmentFrequentRecords (table_automatics): category icon, title, period
 * and account, the next date (or why there is none) and the amount with its sign. The cursor is the
 * fragment's own, which it reads at the row that getItemId last moved it to.
 */
public class AdapterFrequentRecords extends CursorAdapter {

    private final Database database;
    private final Functions functions;
    private final Currency currency;

    public AdapterFrequentRecords(Context context, Cursor cursor, Database database, Functions functions) {
        super(context, cursor, 0);
        this.database = database;
        this.functions = functions;
        currency = new Currency(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_frequent_record, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A Theme is built on the row's view at every bind, so colours are applied again each time
        // a recycled row is reused.
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        String account = database.getString(cursor, "account");
        String sign = database.getString(cursor, "sign");
        int period = database.getInteger(cursor, "period");
        int repeat = database.getInteger(cursor, "repeat");

        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        // The icon lookup uses category, sign and account, and false marks the record as not a
        // transfer.
        imageCategory.setImageResource(database.getCategoryIcon(database.getString(cursor, "category"), sign, account, false));
        theme.setRowText(R.id.textTitle).setText(database.getString(cursor, "title"));
        // period picks its label from R.array.frequent_list, shown as the label, a dash, then the
        // account.
        String periodText = functions.getElementFromResource(period, R.array.frequent_list);
        theme.setRowText(R.id.textPeriod).setText(periodText + " - " + account);

        // Inactive, finished (repeat reached) or the date of the next movement
        String next;
        // A disabled record reads inactive even when its counter has already reached repeat.
        if (!database.getBoolean(cursor, "enabled")) {
            next = context.getString(R.string.operations_inactive);
        } else if (repeat != 0 && database.getInteger(cursor, "counter") >= repeat) {
            next = context.getString(R.string.operations_maximum);
        } else {
            next = context.getString(R.string.operations_next_record) + " "
                    + functions.getDateToDisplay(database.getString(cursor, "next_date"));
        }
        theme.setRowText(R.id.textNext).setText(next);

        TextView textAmount = theme.setRowText(R.id.textAmount);
        textAmount.setText(currency.format(database.getDouble(cursor, "amount")));
        // Any sign other than "+" gets the expense drawable.
        int signResource = sign.equals("+") ? R.drawable.sign_small_income : R.drawable.sign_small_expense;
        textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, signResource, 0);
    }
}
