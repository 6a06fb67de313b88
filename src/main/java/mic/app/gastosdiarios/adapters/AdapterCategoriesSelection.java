/*
 * Fills the shared selection row for one category with its icon resource, its name, and a check
 * when the model is marked selected; AdapterSelection supplies the list and the views, and only
 * setRow is specific to categories.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;

import mic.app.gastosdiarios.models.ModelCategories;

/**
 * The category list of the choice dialogs: icon and name, the current category checked.
 */
public class AdapterCategoriesSelection extends AdapterSelection<ModelCategories> {

    public AdapterCategoriesSelection(Context context, boolean isTablet, List<ModelCategories> list) {
        super(context, isTablet, list);
    }

    @Override
    protected void setRow(ModelCategories model, ImageView imageItem, CheckedTextView textItem) {
        imageItem.setImageResource(model.getResource());
        textItem.setText(model.getCategory());
        textItem.setChecked(model.isSelected());
    }
}
