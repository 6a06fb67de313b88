/*
 * Binds the navigation drawer's rows from a list of ModelDrawer entries, each shown as a header
 * image, a divider line or a clickable item. The licence state is read once in the constructor,
 * and each getView call uses it to decide whether an item flagged as PRO is shown. Every bind
 * builds a fresh Theme on the row view and takes the background, divider colour, icon and text
 * styling from it.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterDrawer extends BaseAdapter {

    private final static int LAYOUT_RESOURCE = R.layout.row_drawer;
    private final ArrayList<ModelDrawer> list;
    private final Context context;
    /**
     * Fixed for the adapter's lifetime, so a licence gained later only reveals PRO items once a
     * new adapter is built.
     */
    private final boolean isLicensed;

    public AdapterDrawer(Context context, ArrayList<ModelDrawer> list) {
        this.context = context;
        this.list = list;
        PurchaseManager purchaseManager = new PurchaseManager(context);
        this.isLicensed = purchaseManager.isLicensed();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(layoutInflater);
            // Inflated with a null parent, so layout params declared on the row's root in the XML
            // are not applied.
            convertView = layoutInflater.inflate(LAYOUT_RESOURCE, null);
        }

        //CARGAMOS EL THEME
        Theme theme = new Theme(context, convertView);
        //OBJETO DEL LISTADO
        ModelDrawer listItem = list.get(position);

        //PARA MANEJARLO MAS FACIL LOS DE LINEA / ITEM
        View viewLine = convertView.findViewById(R.id.viewLine);
        RelativeLayout layoutItem = convertView.findViewById(R.id.layoutItem);

        //HEADER DEL DRAWER
        if (listItem.isHeaderImage()) {
            // Rows are recycled, so each branch sets the visibility of both the line and the item
            // block instead of relying on the inflated defaults.
            viewLine.setVisibility(View.GONE);
            layoutItem.setVisibility(View.GONE);
            convertView.setBackgroundResource(theme.getDrawerBackgroundResource());
        }

        //LINEA HORIZONTAL INTERMEDIA
        if (listItem.isLine()) {
            viewLine.setVisibility(View.VISIBLE);
            layoutItem.setVisibility(View.GONE);

            viewLine.setBackgroundColor(theme.getDrawerDividerColor());
            convertView.setBackgroundResource(theme.getDrawerBackgroundResource());
        }
        //ITEM PROPIAMENTE DICHO
        if (listItem.isItem()) {
            //LOS ITEMS PRO SOLO SE MUESTRAN CON LICENCIA
            if (isLicensed || !listItem.isPRO()) {
                layoutItem.setVisibility(View.VISIBLE);
            } else {
                layoutItem.setVisibility(View.GONE);
            }
            viewLine.setVisibility(View.GONE);

            ImageView imageItem = theme.setIconDrawer(R.id.imageItem);

            TextView textView = theme.setTextDrawer(R.id.textItem);

            textView.setText(listItem.getItem());
            imageItem.setImageResource(listItem.getResource());

            //FONDO DEL ITEM SELECCIONADO
            if (listItem.isChecked()) {
                convertView.setBackgroundResource(theme.getDrawerSelectedItem());
            } else {
                convertView.setBackgroundResource(theme.getDrawerBackgroundResource());
            }
            // Runs after setImageResource, so it acts on the icon just set for this row.
            theme.changeDrawableColor(imageItem, theme.getDrawerTextColor());
        }

        return convertView;
    }
}
