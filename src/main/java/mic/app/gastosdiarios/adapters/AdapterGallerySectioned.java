package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The icon gallery: each section (icon pack) is a title across the whole grid row followed by its
 * icons, one per cell. Positions are flattened: a title takes a position, as does each icon.
 */
public class AdapterGallerySectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ICON = 1;

    private final Context context;
    // One entry per position: a section title (String) or an icon (ModelIcon)
    private final List<Object> items = new ArrayList<>();

    public AdapterGallerySectioned(Context context, List<ModelSection> list, RecyclerView recyclerView) {
        this.context = context;
        // Two sections of 3 and 2 icons give 7 positions: title 0, icons 1-3, title 4, icons 5-6.
        for (ModelSection section : list) {
            items.add(section.getTitle());
            items.addAll(section.getIcons());
        }

        // Titles span the full row of the grid
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A title takes every column, so each section's icons start on a new row.
                return getItemViewType(position) == TYPE_HEADER ? manager.getSpanCount() : 1;
            }
        });
    }

    /**
     * The icon at this position, or null for a section title.
     */
    public ModelIcon getItem(int position) {
        Object item = items.get(position);
        // Titles are the only other items.
        return item instanceof ModelIcon ? (ModelIcon) item : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a ModelIcon is a title, and onBindViewHolder casts it to String.
        return items.get(position) instanceof ModelIcon ? TYPE_ICON : TYPE_HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 8 dp in pixels: at density 2.0 this is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        View view;
        if (viewType == TYPE_HEADER) {
            TextView textView = new TextView(context);
            textView.setTextColor(new Theme(context, parent).getTextColor());
            // One-argument setTextSize is in sp.
            textView.setTextSize(16);
            view = textView;
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            // Only icons take clicks (see ItemClickSupport), a title is no pick
            imageView.setClickable(true);
            view = imageView;
        }
        view.setPadding(padding, padding, padding, padding);
        // The width fills the grid cell; the height follows the content.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, hence the empty subclass.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ModelIcon icon = getItem(position);
        if (icon == null) {
            ((TextView) holder.itemView).setText((String) items.get(position));
        } else {
            ((ImageView) holder.itemView).setImageResource(icon.getResource());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
