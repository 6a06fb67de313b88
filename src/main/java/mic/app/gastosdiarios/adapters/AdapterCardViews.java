/*
 * Builds one card per shown row of table_cardviews and fills it with sums read from Database.
 * updateCards must run before the cards can show: it loads listCards with the card ids in display
 * order, the sign of each card into signs, and the month and year that getPeriodWhere puts into
 * every period query. onBindViewHolder resets a recycled card, then either turns it into an add
 * button or hands its row area to the builder for its card id; builders add rows through addAmount
 * and addRow. The static click methods each take the adapter and the clicked view, and either move
 * the host to another drawer page, open a page of ActivityAddRecords through FragmentHome, or
 * change table_cardviews and reload with updateCards.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The cards of the home screen: the shown rows of table_cardviews in their number order, each one
 * filled with the figures of the selected accounts for the month chosen with the date button.
 */
public class AdapterCardViews extends RecyclerView.Adapter<AdapterCardViews.ViewHolder> {

    private static final String TAG = "ADAPTER_CARD_VIEWS";
    // Card ids of table_cardviews (Database CARD_ constants); a card body and an add button use
    // their card id as click id.
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAINING = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    /**
     * Card ids from this one up are add buttons (isButton), not figure cards.
     */
    private static final int CARD_BUTTONS_ADD_01 = 6;
    // Click ids of the card headers
    private static final int ACTION_HIDE = 9;
    private static final int ACTION_PERIOD = 10;
    private static final int ACTION_SIGN = 11;
    // Drawer positions of ActivityMain
    private static final int FRAGMENT_MOVEMENT_LIST = 2;
    private static final int FRAGMENT_AGENDA = 3;
    private static final int FRAGMENT_REPORTS_BY_DATE = 7;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;
    // Pages of ActivityAddRecords (pager_index)
    private static final int PAGE_INCOME = 0;
    private static final int PAGE_EXPENSE = 1;
    private static final int PAGE_TRANSFER = 2;
    /**
     * Number of days the recent-flow card lists, counting back from its start day.
     */
    private static final int RECENT_DAYS = 7;
    /**
     * Pie slices and their legend labels take these colours in order, starting over after the
     * last, so a ninth category reuses the first colour.
     */
    private static final int[] PIE_COLORS = {R.color.blue_500, R.color.red_500, R.color.green_500,
            R.color.orange_500, R.color.purple_500, R.color.yellow_500, R.color.pink_500, R.color.cyan_500};

    private final FragmentHome fragment;
    private final Context context;
    private final OnChangeFragment commander;
    private final Database database;
    private final Functions functions;
    private final Currency currency;
    /**
     * Indexed by card id, for the card title and the text of an add button.
     */
    private final String[] titles;
    /**
     * Indexed by card id like titles; only the summary and pie cards' entries are read when
     * binding.
     */
    private final String[] signs;
    private final int textColor;
    private final List<Integer> listCards = new ArrayList<>();
    /**
     * One-based month (1 to 12) the cards show; chosen in the preferences, today's month by
     * default.
     */
    private int month;
    /**
     * Always the current year, so picking a month never moves the cards into another year.
     */
    private int year;

    public interface OnChangeFragment {
        void changeFragment(int position);
    }

    /**
     * The context is the host activity, which must implement OnChangeFragment.
     */
    public AdapterCardViews(FragmentHome fragment, Context context, Database database) {
        this.fragment = fragment;
        this.context = context;
        this.database = database;
        // The cast fails at construction if the context does not implement OnChangeFragment.
        commander = (OnChangeFragment) context;
        functions = new Functions(context);
        currency = new Currency(context);
        titles = context.getResources().getStringArray(R.array.cards_titles);
        signs = new String[titles.length];
        // Theme is built without a view only to read the text colour used for labels and zero
        // amounts.
        textColor = new Theme(context, null).getEditTextColor();
    }

    /**
     * Reads the shown cards, their signs and the month again, then draws every card anew.
     */
    public void updateCards() {
        String today = functions.getDate();
        // The month comes from "views_month_number" while the year is taken from today's date, so
        // both are reread on each call.
        month = functions.getSharedPreferences().getInt("views_month_number", functions.getMonthInteger(today));
        year = functions.getYearInteger(today);
        listCards.clear();
        // Only rows with show='1', ordered by the number column, which sets the card order on
        // screen.
        Cursor cursor = database.getCursorWhere("table_cardviews", "*", "show='1'", "number");
        if (cursor.moveToFirst()) {
            do {
                int idCard = database.getInteger(cursor, "id_card");
                listCards.add(idCard);
                signs[idCard] = database.getString(cursor, "sign");
            } while (cursor.moveToNext());
        }
        cursor.close();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listCards.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_home, parent, false);
        Theme theme = new Theme(context, view);
        theme.setCardView(R.id.cardView);
        theme.setHeaderText(R.id.textTitle);
        theme.setTextView(R.id.textPeriod);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int idCard = listCards.get(position);
        // Compared by range, so every id from CARD_BUTTONS_ADD_01 upward is drawn as an add
        // button.
        boolean isButton = idCard >= CARD_BUTTONS_ADD_01;
        boolean isCategories = idCard == CARD_SUMMARY_BY_CATEGORY || idCard == CARD_CHART_PIE;

        holder.textTitle.setText(titles[idCard]);
        // The months array is zero-based, so month 3 reads index 2.
        holder.textPeriod.setText(functions.getElementFromResource(month - 1, R.array.months));
        holder.textPeriod.setVisibility(isButton ? View.GONE : View.VISIBLE);
        holder.textPeriod.setOnClickListener(new CardViewClickListener(this, ACTION_PERIOD));
        holder.imageHide.setTag(idCard);
        holder.imageHide.setOnClickListener(new CardViewClickListener(this, ACTION_HIDE));
        holder.imageSign.setVisibility(isCategories ? View.VISIBLE : View.GONE);
        holder.buttonAdd.setVisibility(isButton ? View.VISIBLE : View.GONE);
        // The holder may come from another card, so old rows, listeners and visibilities are all
        // reset here before drawing.
        holder.layoutRows.removeAllViews();

        if (isButton) {
            // A recycled holder could still carry the body click of the card it showed before;
            // button cards react only to their button.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            holder.buttonAdd.setText(titles[idCard]);
            holder.buttonAdd.setOnClickListener(new CardViewClickListener(this, idCard));
            return;
        }

        holder.itemView.setOnClickListener(new CardViewClickListener(this, idCard));
        switch (idCard) {
            case CARD_FLOW_RECENT_DAYS:
                setFlowRecentDays(holder.layoutRows);
                break;
            case CARD_BALANCE:
                setBalance(holder.layoutRows);
                break;
            case CARD_BALANCE_REMAINING:
                setBalanceRemaining(holder.layoutRows);
                break;
            case CARD_LAST_TEN_RECORDS:
                setLastTenRecords(holder.layoutRows);
                break;
            default:
                // Any stored value other than "+" counts as expense, matching changeSign, which
                // turns anything but "+" into "+".
                String sign = "+".equals(signs[idCard]) ? "+" : "-";
                holder.imageSign.setTag(idCard);
                holder.imageSign.setImageResource(sign.equals("+") ? R.drawable.sign_small_income : R.drawable.sign_small_expense);
                holder.imageSign.setOnClickListener(new CardViewClickListener(this, ACTION_SIGN));
                setCategories(holder.layoutRows, sign, idCard == CARD_CHART_PIE);
                break;
        }
    }

    /**
     * Both columns are compared as text to the selected month and year.
     */
    private String getPeriodWhere() {
        return "year='" + year + "' AND month='" + month + "'";
    }

    private double getSum(String sign, String where) {
        return database.getSumMultiCurrency(sign, where, TAG);
    }

    /**
     * Income and expense of each of the last seven days of the month, up to today.
     */
    private void setFlowRecentDays(LinearLayout layout) {
        // When the selected month is today's month the count starts today; otherwise it starts on
        // that month's last day, e.g. month 2 in a non-leap year starts on day 28 and runs back to
        // day 22.
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MONTH) != month - 1) {
            calendar.set(year, month - 1, 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        for (int i = 0; i < RECENT_DAYS; i++) {
            String date = format.format(calendar.getTime());
            double income = getSum("+", "date='" + date + "'");
            double expense = getSum("-", "date='" + date + "'");
            // The day's income goes in the detail text; the expense, negated, is the coloured
            // value, so a day with spending shows red.
            addAmount(layout, functions.getDateToDisplay(date), currency.format(income), -expense);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    private void setBalance(LinearLayout layout) {
        double income = getSum("+", getPeriodWhere());
        double expense = getSum("-", getPeriodWhere());
        addAmount(layout, context.getString(R.string.income), "", income);
        addAmount(layout, context.getString(R.string.expense), "", -expense);
        addAmount(layout, context.getString(R.string.balance), "", income - expense);
    }

    /**
     * The initial balance of the accounts plus every record up to the end of the month.
     */
    private void setBalanceRemaining(LinearLayout layout) {
        // CAST makes the comparison numeric, so month 10 counts as later than month 9. With month
        // 3 this takes every earlier year plus months 1 to 3 of the current year.
        String where = "(CAST(year AS INTEGER)<" + year + " OR (CAST(year AS INTEGER)=" + year
                + " AND CAST(month AS INTEGER)<=" + month + "))";
        double initial = database.getInitialBalance();
        double income = getSum("+", where);
        double expense = getSum("-", where);
        addAmount(layout, context.getString(R.string.initial_balance), "", initial);
        addAmount(layout, context.getString(R.string.income), "", income);
        addAmount(layout, context.getString(R.string.expense), "", -expense);
        addAmount(layout, context.getString(R.string.remaining), "", initial + income - expense);
    }

    private void setLastTenRecords(LinearLayout layout) {
        // Limited to the accounts selected in Database and the chosen month, newest first by
        // date_idx, at most ten rows.
        Cursor cursor = database.getCursor("SELECT * FROM table_movements WHERE " + database.getSqlAccounts()
                + " AND " + getPeriodWhere() + " ORDER BY date_idx DESC LIMIT 10");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                double amount = database.getDouble(cursor, "amount");
                String sign = database.getString(cursor, "sign");
                addAmount(layout, database.getString(cursor, "category"),
                        functions.getDateToDisplay(database.getString(cursor, "date")), sign.equals("-") ? -amount : amount);
            } while (cursor.moveToNext());
        }
        closeOrEmpty(layout, cursor);
    }

    /**
     * The month's records of one sign added per category, largest first; the pie card draws them
     * above the list, each category in its slice's colour.
     */
    private void setCategories(LinearLayout layout, String sign, boolean isPie) {
        // Sums per category in SQL, already sorted by total, so the first row is the largest
        // slice.
        Cursor cursor = database.getCursor("SELECT category, SUM(amount) AS total FROM table_movements WHERE "
                + database.getSqlAccounts() + " AND " + getPeriodWhere() + " AND sign='" + sign
                + "' GROUP BY category ORDER BY total DESC");
        List<String> categories = new ArrayList<>();
        List<Double> amounts = new ArrayList<>();
        double total = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                categories.add(database.getString(cursor, "category"));
                amounts.add(database.getDouble(cursor, "total"));
                total += amounts.get(amounts.size() - 1);
            } while (cursor.moveToNext());
        }
        // The values are already copied into the lists, so the cursor can close here; when it
        // found nothing the empty line is added before any pie or rows.
        closeOrEmpty(layout, cursor);
        int[] colors = new int[PIE_COLORS.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(context, PIE_COLORS[i]);
        }
        // No pie without a positive total, which also keeps PieView from dividing by zero; its
        // height is 160 dp turned into pixels.
        if (isPie && total > 0) {
            int height = (int) (160 * context.getResources().getDisplayMetrics().density);
            layout.addView(new PieView(context, amounts, total, colors),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        for (int i = 0; i < categories.size(); i++) {
            double amount = amounts.get(i);
            // The percent is the category's share of the total, e.g. totals 30 and 10 give 75 and
            // 25.
            TextView textLabel = addAmount(layout, categories.get(i), functions.percentDouble(amount * 100 / total),
                    sign.equals("-") ? -amount : amount);
            if (isPie) {
                textLabel.setTextColor(colors[i % colors.length]);
            }
        }
    }

    /**
     * Closes the cursor, and says so on the card when it found no records.
     */
    private void closeOrEmpty(LinearLayout layout, Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            addRow(layout, context.getString(R.string.card_empty), "", "", textColor);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * A line whose value is an amount: green when positive, red when negative. Returns its label.
     */
    private TextView addAmount(LinearLayout layout, String label, String detail, double amount) {
        // The colour is chosen from currency.cleanMinus(amount), not the raw amount; a zero keeps
        // the normal text colour.
        int color = textColor;
        double clean = currency.cleanMinus(amount);
        if (clean > 0) {
            color = ContextCompat.getColor(context, R.color.green_500);
        } else if (clean < 0) {
            color = ContextCompat.getColor(context, R.color.red_500);
        }
        return addRow(layout, label, detail, currency.format(amount), color);
    }

    /**
     * Inflated with the card's row area as parent but added by hand, so the row gets that area's
     * layout params.
     */
    private TextView addRow(LinearLayout layout, String label, String detail, String value, int valueColor) {
        View row = LayoutInflater.from(context).inflate(R.layout.row_card, layout, false);
        TextView textLabel = row.findViewById(R.id.textLabel);
        TextView textDetail = row.findViewById(R.id.textDetail);
        TextView textValue = row.findViewById(R.id.textValue);
        textLabel.setText(label);
        textLabel.setTextColor(textColor);
        textDetail.setText(detail);
        textDetail.setTextColor(textColor);
        textValue.setText(value);
        textValue.setTextColor(valueColor);
        layout.addView(row);
        return textLabel;
    }

    private void changeFragment(int position) {
        commander.changeFragment(position);
    }

    /**
     * Stores show false and reloads, so the card leaves the list at once.
     */
    private void hideCard(int idCard) {
        database.setCardviewShow(idCard, false);
        updateCards();
    }

    /**
     * Switches the summary or pie card between expenses and incomes, kept in its sign.
     */
    private void changeSign(int idCard) {
        // Flips between "+" and "-" in table_cardviews, then reloads so the card redraws with the
        // new sign.
        String sign = "+".equals(signs[idCard]) ? "-" : "+";
        database.update("table_cardviews", "sign", sign, "id_card='" + idCard + "'");
        updateCards();
    }

    public static void onFlowRecentDaysClick(AdapterCardViews adapter, View view) {
        adapter.changeFragment(FRAGMENT_REPORTS_BY_DATE);
    }

    public static void onBalanceClick(AdapterCardViews adapter, View view) {
        adapter.changeFragment(FRAGMENT_MOVEMENT_LIST);
    }

    /**
     * The remaining balance opens the agenda, which carries it from month to month; the agenda is
     * PRO, so an unlicensed user gets the licence-required dialog instead.
     */
    public static void onBalanceRemainingClick(AdapterCardViews adapter, View view) {
        // A fresh PurchaseManager is asked on every click, so a licence bought meanwhile takes
        // effect.
        if (new PurchaseManager(adapter.context).isLicensed()) adapter.changeFragment(FRAGMENT_AGENDA);
        else new CustomDialog(adapter.context).showDialogLicenseRequired();
    }

    public static void onLastTenRecordsClick(AdapterCardViews adapter, View view) {
        adapter.changeFragment(FRAGMENT_MOVEMENT_LIST);
    }

    public static void onSummaryByCategoryClick(AdapterCardViews adapter, View view) {
        adapter.changeFragment(FRAGMENT_REPORTS_BY_CATEGORY);
    }

    public static void onChartPieClick(AdapterCardViews adapter, View view) {
        adapter.changeFragment(FRAGMENT_REPORTS_BY_CATEGORY);
    }

    public static void onAddIncomeClick(AdapterCardViews adapter, View view) {
        adapter.fragment.startActivityAddRecords(PAGE_INCOME);
    }

    public static void onAddExpenseClick(AdapterCardViews adapter, View view) {
        adapter.fragment.startActivityAddRecords(PAGE_EXPENSE);
    }

    public static void onAddTransferClick(AdapterCardViews adapter, View view) {
        adapter.fragment.startActivityAddRecords(PAGE_TRANSFER);
    }

    public static void onHideClick(AdapterCardViews adapter, View view) {
        // The tag is the card id set on the hide icon when the card was bound.
        adapter.hideCard((int) view.getTag());
    }

    public static void onPeriodClick(AdapterCardViews adapter, View view) {
        adapter.fragment.showDialogMonths();
    }

    public static void onSignClick(AdapterCardViews adapter, View view) {
        // The tag is set only on summary and pie cards, the only ones that show the sign icon.
        adapter.changeSign((int) view.getTag());
    }

    public static void onCardClickDefault(AdapterCardViews adapter, View view) {
        Log.i(TAG, "No action for the view " + view.getId());
    }

    /**
     * Holds the card's views so each bind skips findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textTitle;
        private final TextView textPeriod;
        private final ImageView imageSign;
        private final ImageView imageHide;
        private final LinearLayout layoutRows;
        private final Button buttonAdd;

        public ViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textPeriod = view.findViewById(R.id.textPeriod);
            imageSign = view.findViewById(R.id.imageSign);
            imageHide = view.findViewById(R.id.imageHide);
            layoutRows = view.findViewById(R.id.layoutRows);
            buttonAdd = view.findViewById(R.id.buttonAdd);
        }
    }

    /**
     * The pie of the pie card: one slice per amount, clockwise from the top.
     */
    private static class PieView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final List<Double> amounts;
        private final double total;
        private final int[] colors;

        PieView(Context context, List<Double> amounts, double total, int[] colors) {
            super(context);
            this.amounts = amounts;
            this.total = total;
            this.colors = colors;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The pie is a square as wide as the smaller side, centred across and touching the
            // top.
            float size = Math.min(getWidth(), getHeight());
            rect.set((getWidth() - size) / 2, 0, (getWidth() + size) / 2, size);
            // Starts at -90 degrees, the top of the circle; each slice sweeps its share of 360,
            // e.g. 30 of 40 sweeps 270 degrees.
            float start = -90;
            for (int i = 0; i < amounts.size(); i++) {
                float sweep = (float) (amounts.get(i) * 360 / total);
                paint.setColor(colors[i % colors.length]);
                canvas.drawArc(rect, start, sweep, true, paint);
                start += sweep;
            }
        }
    }
}
