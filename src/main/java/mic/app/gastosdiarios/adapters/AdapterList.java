package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of table_movements: category icon and name, detail, date and time (and the account when
 * showAccount), and the amount with its sign in the sign's colour. The item id is the row's _id,
 * which the screens hand to MenuRecords.
 */
public class AdapterList extends CursorAdapter {

    /**
     * Any textSize other than 0 gets the medium sizes.
     */
    private static final int TEXT_SMALL = 0;
    private final Database database;
    private final Functions functions;
    private final Currency currency;
    private final int textSize;
    private final boolean showAccount;

    /**
     * textSize 0 is small (dialogs), 1 medium (the movement list). showAccount is false where all
     * the rows come from one account, as the records of an automatic record do.
     */
    public AdapterList(Context context, Cursor cursor, Database database, Functions functions, Currency currency,
                       int textSize, boolean showAccount) {
        super(context, cursor, 0);
        this.database = database;
        this.functions = functions;
        this.currency = currency;
        this.textSize = textSize;
        this.showAccount = showAccount;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_list, parent, false);
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        theme.setRowText(R.id.textCategory);
        theme.setTextView(R.id.textDetail);
        theme.setTextView(R.id.textDate);
        // Small gives 14, 14, 12 and 11 sp for category, amount, detail and date; medium gives 16,
        // 16, 14 and 13.
        int size = textSize == TEXT_SMALL ? 14 : 16;
        setSize(view, R.id.textCategory, size);
        setSize(view, R.id.textAmount, size);
        setSize(view, R.id.textDetail, size - 2);
        setSize(view, R.id.textDate, size - 3);
        return view;
    }

    /**
     * Sizes are in sp, so they follow the user's font scale.
     */
    private void setSize(View view, int id, int size) {
        ((TextView) view.findViewById(id)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        String sign = database.getString(cursor, "sign");
        String detail = database.getString(cursor, "detail");
        String isoCode = database.getString(cursor, "iso_code");
        boolean transfer = database.getBoolean(cursor, "transfer");
        double amount = database.getDouble(cursor, "amount");

        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        // transfer is passed on, so a transfer row can get an icon of its own.
        imageCategory.setImageResource(database.getCategoryIcon(category, sign, account, transfer));
        ((TextView) view.findViewById(R.id.textCategory)).setText(category);

        TextView textDetail = view.findViewById(R.id.textDetail);
        textDetail.setText(detail);
        // An empty detail hides its line so the row does not keep a blank gap.
        textDetail.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);

        String date = functions.getDateToDisplay(database.getString(cursor, "date")) + "  "
                + functions.getTimeToDisplay(database.getString(cursor, "time"));
        if (showAccount) {
            // For example "date  time  Cash".
            date = date + "  " + account;
        }
        ((TextView) view.findViewById(R.id.textDate)).setText(date);

        // Expenses show with a minus. A record in another currency than the one shown keeps its own
        // ISO code and symbol.
        double value = sign.equals("-") ? -amount : amount;
        // An empty ISO code counts as the shown currency.
        String text = isoCode.isEmpty() || isoCode.equals(currency.getIsoCode()) ? currency.format(value)
                : currency.format(value, isoCode, database.getSymbolFromIsoCode(isoCode));
        TextView textAmount = view.findViewById(R.id.textAmount);
        textAmount.setText(text);
        // The colour follows only the sign: "-" red, anything else green, transfers included.
        textAmount.setTextColor(ContextCompat.getColor(context, sign.equals("-") ? R.color.red_500 : R.color.green_500));
    }
}
