/*
 * Lets the user reorder the home cards and show or hide each one, backed by table_cardviews. The
 * constructor loads the saved order into listCards and each card's flag into shown. When rows are
 * bound, a position goes through listCards to a card id, and that id picks the title, detail and
 * flag from the arrays. A drag rewrites every card's number from its new place, while checks and
 * swipes go through setShown, which updates the array and the database together. After each change
 * the callback passed to the constructor runs.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperAdapter;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperViewHolder;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The list of the nine home cards in their order, one check each to show or hide the card. A row
 * dragged to another place stores the new order; a swiped row switches its check.
 */
public class AdapterCardsConfig extends RecyclerView.Adapter<AdapterCardsConfig.ViewHolder>
        implements ItemTouchHelperAdapter {

    private final Context context;
    private final Database database;
    private final Runnable onCardsChanged;
    private final String[] titles;
    private final String[] details;
    // Indexed by card id
    private final boolean[] shown;
    /**
     * Card ids in display order; after any move, the card at index i is the one stored with number
     * i.
     */
    private final List<Integer> listCards = new ArrayList<>();
    private final Theme theme;

    /**
     * onCardsChanged runs after every change, so that the home draws its cards again.
     */
    public AdapterCardsConfig(Context context, Database database, Runnable onCardsChanged) {
        this.context = context;
        this.database = database;
        this.onCardsChanged = onCardsChanged;
        titles = context.getResources().getStringArray(R.array.cards_titles);
        details = context.getResources().getStringArray(R.array.cards_details);
        // One flag per title, so every id read from table_cardviews must be below the number of
        // titles or loading throws.
        shown = new boolean[titles.length];
        theme = new Theme(context, null);

        // Rows come sorted by number, so listCards starts in the saved order; on an empty table
        // moveToFirst fails and the list stays empty.
        Cursor cursor = database.getCursorOrder("table_cardviews", "*", "number");
        if (cursor.moveToFirst()) {
            do {
                int idCard = database.getInteger(cursor, "id_card");
                listCards.add(idCard);
                shown[idCard] = database.getBoolean(cursor, "show");
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    public int getItemCount() {
        return listCards.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_card_config, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is mapped to a card id here, and that id, not the position, indexes titles,
        // details and shown.
        int idCard = listCards.get(position);
        holder.textTitle.setText(titles[idCard]);
        holder.textTitle.setTextColor(theme.getEditTextColor());
        holder.textSubTitle.setText(details[idCard]);
        holder.textSubTitle.setTextColor(theme.getTextColor());
        // The listener goes after setChecked, so binding does not count as a change.
        holder.checkShow.setOnCheckedChangeListener(null);
        holder.checkShow.setChecked(shown[idCard]);
        holder.checkShow.setOnCheckedChangeListener(new CardsConfigCheckListener(position, idCard, this));
    }

    /**
     * The in-memory flag and the stored one change together before the home is told, so its redraw
     * reads the new value.
     */
    private void setShown(int idCard, boolean show) {
        shown[idCard] = show;
        database.setCardviewShow(idCard, show);
        onCardsChanged.run();
    }

    /**
     * Moves the card and stores every card's place as its number.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // remove shifts the later items down before add runs, so the card lands at toPosition of
        // the final list: [3,0,1] moved from 0 to 2 becomes [0,1,3].
        listCards.add(toPosition, listCards.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        // Every card is renumbered, not just the two ends, because a move shifts all the cards
        // between them; after the example above, cards 0, 1 and 3 get numbers 0, 1 and 2.
        for (int i = 0; i < listCards.size(); i++) {
            database.setCardviewIndex(listCards.get(i), i);
        }
        onCardsChanged.run();
        return true;
    }

    @Override
    public void onItemSwiped(int position, int direction) {
        int idCard = listCards.get(position);
        // A swipe toggles the card instead of removing the row: a shown card is hidden and a
        // hidden one is shown.
        setShown(idCard, !shown[idCard]);
        // Rebinding draws the new check; the bind detaches the listener first, so this does not
        // call setShown a second time.
        notifyItemChanged(position);
    }

    /**
     * Each of these static methods writes the flag of one fixed card id, here 0, whatever position
     * or button is passed.
     */
    public static void onCardCheckChanged0(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(0, isChecked);
    }

    public static void onCardCheckChanged1(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(1, isChecked);
    }

    public static void onCardCheckChanged2(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(2, isChecked);
    }

    public static void onCardCheckChanged3(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(3, isChecked);
    }

    public static void onCardCheckChanged4(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(4, isChecked);
    }

    public static void onCardCheckChanged5(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(5, isChecked);
    }

    public static void onCardCheckChanged6(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(6, isChecked);
    }

    public static void onCardCheckChanged7(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(7, isChecked);
    }

    /**
     * Writes the flag of card id 8 through setShown, with the same save and callback as the
     * others.
     */
    public static void onCardCheckChanged8(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
        adapter.setShown(8, isChecked);
    }

    /**
     * Holds the three views of row_card_config, looked up once so that binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private final TextView textTitle;
        private final TextView textSubTitle;
        private final CheckBox checkShow;

        public ViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textSubTitle = view.findViewById(R.id.textSubTitle);
            checkShow = view.findViewById(R.id.checkShow);
        }

        /**
         * The row being dragged or swiped is shown faded until it is let go.
         */
        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.5f);
        }

        @Override
        public void onItemClear() {
            textSubTitle.setRotationY(0);
        }
    }
}
