package mic.app.gastosdiarios.adapters.recyclerview;

/**
 * A row holder told by ItemTouchCallback when a drag or swipe starts and ends on it.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * A drag or swipe has started on this row.
     */
    void onItemSelected();

    /**
     * The drag or swipe on this row has ended.
     */
    void onItemClear();
}
