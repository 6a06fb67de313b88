/*
 * Connects ItemTouchHelper gestures to an ItemTouchHelperAdapter, turning long-press drags into
 * onItemMove calls and swipes into onItemSwiped calls with adapter positions. The allowed
 * directions depend on the layout manager: grids drag in four directions with swipe off, while
 * other layouts drag vertically and swipe sideways. Holders that implement
 * ItemTouchHelperViewHolder are told when a gesture starts and when it ends, so they can show and
 * then clear their highlight.
 */
package mic.app.gastosdiarios.adapters.recyclerview;

import android.graphics.Canvas;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios.R;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Restored in clearView so a row always ends a gesture fully opaque.
     */
    private final static float ALPHA_FULL = 1.0f;
    private final ItemTouchHelperAdapter mAdapter;

    public ItemTouchCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // In a grid, neighbours sit to the sides as well, so horizontal drag is allowed and swipe
        // is turned off to avoid clashing with it.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager){
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // START and END follow layout direction, so the swipe follows the reading direction in
        // right-to-left locales.
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Rows of view type 99 can neither be dragged nor be dragged over, so the drop is refused
        // and the adapter is not called.
        if (source.getItemViewType() == 99 || target.getItemViewType() == 99) {
            return false;
        }
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // True tells ItemTouchHelper the move happened, so it keeps tracking the drag from the new
        // position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemSwiped(viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag or swipe triggers onItemSelected; the return to idle is handled
        // by clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // During a swipe, super is not called, so the row is not slid across; instead the subtitle
        // is rotated by dX degrees, for example 30 px of swipe gives a 30 degree turn.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final TextView subTitle = viewHolder.itemView.findViewById(R.id.textSubTitle);
            if (subTitle != null) {
                subTitle.setRotationY(dX);
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

}
