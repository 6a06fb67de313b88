/*
 * Sets up item clicks for a RecyclerView. The constructor registers a child-attach listener, so
 * each row that is clickable when attached gets a click handler. A click is turned into the row's
 * current adapter position and passed to the one listener. The listener may be set after addTo;
 * clicks that arrive while it is null are dropped.
 */
package mic.app.gastosdiarios.adapters.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a RecyclerView: every clickable row attached to it passes its clicks to the
 * listener with the row's adapter position; rows made not clickable (titles) pass none.
 */
public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Clickability is checked at attach time, so a row must be made clickable or not
                // before the RecyclerView attaches it.
                if (view.isClickable()) {
                    view.setOnClickListener(v -> onClick(v));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /**
     * Each call creates a new instance and registers one more attach listener on the given
     * RecyclerView.
     */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void onClick(View v) {
        // The position is looked up at click time, so it stays right after inserts or moves. It is
        // NO_POSITION for a row being removed, and such a click is ignored.
        int position = recyclerView.getChildAdapterPosition(v);
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClicked(recyclerView, position, v);
        }
    }
}
