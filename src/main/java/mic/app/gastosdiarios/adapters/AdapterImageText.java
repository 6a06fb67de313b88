package mic.app.gastosdiarios.adapters;

import android.content.Context;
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

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean showImage) {
        super(context, isTablet, list);
        this.showImage = showImage;
    }

    @Override
    protected void setRow(ModelImageText model, ImageView imageItem, CheckedTextView textItem) {
        imageItem.setImageResource(model.getResource());
        imageItem.setVisibility(showImage ? View.VISIBLE : View.GONE);
        if (model.getString() != 0) {
            textItem.setText(model.getString());
        } else {
            textItem.setText(model.getText());
        }
        textItem.setChecked(model.isChecked());
    }
}
