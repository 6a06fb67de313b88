package mic.app.gastosdiarios.adapters.recyclerview;

/**
 * A RecyclerView adapter whose rows ItemTouchCallback moves and swipes.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Moves the row at fromPosition to toPosition while it is dragged.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The row at position was swiped in the given direction.
     */
    void onItemSwiped(int position, int direction);
}
