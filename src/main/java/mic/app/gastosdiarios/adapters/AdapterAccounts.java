/*
 * Turns each row of an accounts cursor into a list row through Database's column readers. The icon
 * is looked up from the account name, and the balance is formatted in the row's ISO currency with
 * the symbol Database gives for that code.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cursoradapter.widget.CursorAdapter;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The accounts of FragmentAccounts (table_accounts): icon, name, number or detail, and the stored
 * balance in the account's own currency. The item id is the row _id.
 */
public class AdapterAccounts extends CursorAdapter {

    private final Database database;
    private final Currency currency;

    public AdapterAccounts(Context context, Cursor cursor, Database database, Currency currency) {
        // Flag 0 registers no content observer, so the list changes only when its owner hands it
        // another cursor.
        super(context, cursor, 0);
        this.database = database;
        this.currency = currency;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_account, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Styling is reapplied on every bind because the row view may be recycled.
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        String account = database.getString(cursor, "account");
        String isoCode = database.getString(cursor, "iso_code");
        ImageView imageAccount = view.findViewById(R.id.imageAccount);
        imageAccount.setImageResource(database.getAccountIcon(account));
        theme.setRowText(R.id.textAccount).setText(account);
        theme.setRowText(R.id.textDetail).setText(database.getString(cursor, "detail"));
        // Each account keeps its own currency, so the code and symbol come from the row, not from
        // the app default.
        theme.setRowText(R.id.textBalance).setText(currency.format(database.getDouble(cursor, "balance"),
                isoCode, database.getSymbolFromIsoCode(isoCode)));
    }
}
