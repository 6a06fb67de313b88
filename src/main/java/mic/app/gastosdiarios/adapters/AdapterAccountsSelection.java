package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;

import mic.app.gastosdiarios.models.ModelAccounts;

/**
 * The account list of the choice dialogs: icon and name, checked while the account is selected.
 */
public class AdapterAccountsSelection extends AdapterSelection<ModelAccounts> {

    public AdapterAccountsSelection(Context context, boolean isTablet, List<ModelAccounts> list) {
        super(context, isTablet, list);
    }

    @Override
    protected void setRow(ModelAccounts model, ImageView imageItem, CheckedTextView textItem) {
        imageItem.setImageResource(model.getResource());
        textItem.setText(model.getAccount());
        // The check mark only mirrors the model. A change of selection must update the model and
        // redraw the list.
        textItem.setChecked(model.isSelected());
    }
}
