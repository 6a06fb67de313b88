package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.cursoradapter.widget.CursorAdapter;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The rows of table_categories on the edit-categories screen: icon and name, the account too when
 * all accounts are listed, and a check mark on the rows chosen in select mode.
 */
public class AdapterEditCategories extends CursorAdapter {

    private final Database database;
    private final IconFactory iconFactory;
    private boolean allAccounts = false;

    public AdapterEditCategories(Context context, Cursor cursor, Database database, IconFactory iconFactory) {
        // Flags 0 neither requeries nor watches the cursor, so new data shows only when the owner
        // swaps in another cursor.
        super(context, cursor, 0);
        this.database = database;
        this.iconFactory = iconFactory;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_selection, parent, false);
        // The theme is applied once per inflated row; bindView only sets content.
        new Theme(context, view).setRowText(R.id.textItem);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String category = database.getString(cursor, "category");
        boolean selected = database.getBoolean(cursor, "selected");
        ImageView imageItem = view.findViewById(R.id.imageItem);
        CheckedTextView textItem = view.findViewById(R.id.textItem);

        imageItem.setImageResource(iconFactory.getCategoryResource(database.getString(cursor, "icon")));
        // For example "Food (Cash)".
        textItem.setText(allAccounts ? category + " (" + database.getString(cursor, "account") + ")" : category);
        // The check mark shows only on selected rows, so the list outside select mode stays plain
        textItem.setCheckMarkDrawable(selected ? context.getDrawable(android.R.drawable.checkbox_on_background) : null);
        // Set after the drawable, so the check state matches the mark just chosen.
        textItem.setChecked(selected);
    }

    /**
     * Under "all accounts" the same name can come from several accounts, so each row names its own.
     */
    public void setAllAccounts(boolean allAccounts) {
        // Rows already drawn keep their text until they are bound again.
        this.allAccounts = allAccounts;
    }
}
