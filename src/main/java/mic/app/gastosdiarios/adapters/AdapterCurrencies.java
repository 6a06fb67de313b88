/*
 * Shows each currency as its ISO code and symbol, three spaces apart, with the row image hidden
 * and the check taken from the model's selected flag; false is always passed for isTablet.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;

import mic.app.gastosdiarios.models.ModelCurrency;

/**
 * The currency list of the default-currency dialog: ISO code and symbol.
 */
public class AdapterCurrencies extends AdapterSelection<ModelCurrency> {

    public AdapterCurrencies(Context context, List<ModelCurrency> list) {
        super(context, false, list);
    }

    @Override
    protected void setRow(ModelCurrency model, ImageView imageItem, CheckedTextView textItem) {
        imageItem.setVisibility(View.GONE);
        textItem.setText(model.getIsoCode() + "   " + model.getSymbol());
        textItem.setChecked(model.isSelected());
    }
}
