package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;

/**
 * The row shared by the choice lists of the dialogs: an icon and a text that is checked while its
 * item is the chosen one. Each list says how its model fills the row.
 */
public abstract class AdapterSelection<T> extends ArrayAdapter<T> {

    private final boolean isTablet;

    public AdapterSelection(Context context, boolean isTablet, List<T> list) {
        super(context, R.layout.row_selection, list);
        this.isTablet = isTablet;
    }

    /**
     * Fills one row from its model. It runs on every bind, reused rows too, so it must set the
     * icon and the checked state each time.
     */
    protected abstract void setRow(T model, ImageView imageItem, CheckedTextView textItem);

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_selection, parent, false);
        }
        CheckedTextView textItem = convertView.findViewById(R.id.textItem);
        // Tablets get larger text: 20 against 16 (sp).
        textItem.setTextSize(isTablet ? 20 : 16);
        setRow(getItem(position), convertView.findViewById(R.id.imageItem), textItem);
        return convertView;
    }
}
