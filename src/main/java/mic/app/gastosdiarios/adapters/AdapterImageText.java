package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;

import mic.app.gastosdiarios.models.ModelImageText;

/**
 * The image-and-text list of the option popups; a row takes its text from a string id or, without one, from its text.
 */
public class AdapterImageText extends AdapterSelection<ModelImageText> {

    private final boolean showImage;
    private final int checkMark;

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean showImage) {
        super(context, isTablet, list);
        this.showImage = showImage;
        TypedValue value = new TypedValue();
        // The theme's multiple-choice indicator, so choice rows look like the platform's check
        // boxes.
        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
        checkMark = value.resourceId;
    }

    @Override
    protected void setRow(ModelImageText model, ImageView imageItem, CheckedTextView textItem) {
        imageItem.setImageResource(model.getResource());
        imageItem.setVisibility(showImage ? View.VISIBLE : View.GONE);
        // Menu rows (a string id) take no check mark; the rows of a choice list do.
        if (model.getTextResource() != 0) {
            textItem.setText(model.getTextResource());
            textItem.setCheckMarkDrawable(null);
        } else {
            textItem.setText(model.getText());
            textItem.setCheckMarkDrawable(checkMark);
        }
        // Menu rows have no drawable, so their checked state shows nothing.
        textItem.setChecked(model.isChecked());
    }
}
