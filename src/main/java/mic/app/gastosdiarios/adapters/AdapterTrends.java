/*
 * Feeds an expandable list where each group is a header string and its children are the
 * ModelTrends entries stored in a map under that same string. Child lookups go header list, then
 * map, then child list, and getChild is shared by getChildView and the Android framework. Each
 * bind creates a Theme on the recycled view to style the row layout and texts before filling them.
 * Each child shows the category icon, its name, an amount formatted with the supplied Currency,
 * and a sign marker chosen from the entry's sign.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelTrends;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterTrends extends BaseExpandableListAdapter {

    private final Context context;
    private final Currency currency;
    private final static int LAYOUT_RESOURCE_HEADER = R.layout.row_trends_header;
    private final static int LAYOUT_RESOURCE_CHILD = R.layout.row_trends_child;
    /**
     * Group order comes from this list, and each entry is also the key into listData.
     */
    private final List<String> listHeader; //HEADER (TITLE) CATEGORIES
    /**
     * Every header in listHeader needs an entry here, otherwise getChild and getChildrenCount
     * throw a NullPointerException from requireNonNull. Two equal header strings share one child
     * list.
     */
    private final HashMap<String, List<ModelTrends>> listData; //CHILD DATA

    public AdapterTrends(Context context, Currency currency, List<String> listHeader, HashMap<String, List<ModelTrends>> listData) {
        this.context = context;
        this.currency = currency;
        this.listHeader = listHeader;
        this.listData = listData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group's header string, fetches its list from the map, then indexes into it
        // by child position.
        return Objects.requireNonNull(listData.get(listHeader.get(groupPosition))).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(layoutInflater);
            // Inflated with a null parent, so the root's XML layout params are ignored.
            convertView = layoutInflater.inflate(LAYOUT_RESOURCE_CHILD, null);
        }

        //CARGAMOS EL THEME
        Theme theme = new Theme(context, convertView);
        //EL LAYOUTPRINCIPAL
        theme.setRowLayout(R.id.layoutRow);
        //IMAGEN Y TEXTO DE LA CATEGORIA
        ImageView imageCategory = convertView.findViewById(R.id.imageCategory);
        TextView textCategory = theme.setRowText(R.id.textCategory);
        //EL TEXTO DEL IMPORTE
        TextView textAmount = theme.setRowText(R.id.textAmount);
        //OBTENEMOS EL CHILD EN CUESTION
        ModelTrends modelTrends = (ModelTrends) getChild(groupPosition, childPosition);
        final String category = modelTrends.getCategory();
        final float categoryAmount = modelTrends.getAmount();

        //IMAGENES
        imageCategory.setImageResource(modelTrends.getImageResource());
        textCategory.setText(category);
        // The amount is stored as a float and rendered by Currency.format rather than by String
        // formatting.
        textAmount.setText(this.currency.format(categoryAmount));

        //DIBUJITOS SEGUN SIGNO
        String signo = modelTrends.getSign();
        // A sign of "+" shows the income marker, "-" the expense marker, and any other string the
        // result marker. A null sign throws here.
        if (signo.equals("+")) {
            textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sign_small_income, 0);
        } else if (signo.equals("-")) {
            textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sign_small_expense, 0);
        } else {
            // Drawables are set on every branch so a recycled row never keeps the previous row's
            // marker.
            textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sign_small_result, 0);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return Objects.requireNonNull(this.listData.get(this.listHeader.get(groupPosition))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(layoutInflater);
            convertView = layoutInflater.inflate(LAYOUT_RESOURCE_HEADER, null);
        }

        //CARGAMOS EL THEME
        Theme theme = new Theme(context, convertView);
        //EL LAYOUTPRINCIPAL
        theme.setRowLayout(R.id.layoutRow);
        //EL TEXTO DEL HEADER
        TextView textHeader = theme.setRowText(R.id.textHeader);
        //TITULO DEL HEADER
        String headerTitle = (String) getGroup(groupPosition);
        // Set on each bind because the header view may be recycled.
        textHeader.setTypeface(null, Typeface.BOLD);
        textHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids returned are positions, which change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so child clicks are not delivered as selections.
        return false;
    }
}
