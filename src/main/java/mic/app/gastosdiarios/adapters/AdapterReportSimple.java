/*
 * Binds category report models to list rows. An ad model returns its own banner view. Any other
 * model fills row_report with its concept, a date column, its label, and its amount as a
 * percentage of the total given to the constructor. A date column is filled only for models that
 * have an account. The total is fixed when the adapter is built, so a changed list needs a new
 * adapter for the percentages to follow.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The rows of the report by category: concept, date (movement rows only), amount and its share of
 * the total. An ad row shows its banner.
 */
public class AdapterReportSimple extends ArrayAdapter<ModelReportSimple> {

    private static final int TYPE_ROW = 0;
    private static final int TYPE_AD = 1;
    private final Functions functions;
    /**
     * This is the sum every row's percentage is taken against, and it is set once at construction.
     */
    private final double total;

    public AdapterReportSimple(Context context, List<ModelReportSimple> list, double total) {
        super(context, R.layout.row_report, list);
        this.functions = new Functions(context);
        this.total = total;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad models get their own view type, so ListView never offers an ad view as convertView
        // for a report row.
        return getItem(position).isAd() ? TYPE_AD : TYPE_ROW;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ModelReportSimple model = getItem(position);
        if (model.isAd()) {
            return model.getAdView();
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_report, parent, false);
        }
        Theme theme = new Theme(getContext(), convertView);
        theme.setRowLayout(R.id.layoutRow);
        theme.setRowText(R.id.textTitle).setText(model.getConcept());
        // Category rows have no account; movement rows show their date.
        theme.setRowText(R.id.textColumn1).setText(model.getAccount() == null ? "" : functions.getDateToDisplay(model.getDate()));
        // The second column shows the model's label text as given, unlike the amount, which only
        // appears as a share.
        theme.setRowText(R.id.textColumn2).setText(model.getLabel());
        // The amount is shown as a share of the total: amount 25.0 with total 200.0 gives 100 * 25
        // / 200 = 12.5, which percentDouble formats.
        theme.setRowText(R.id.textColumn3).setText(functions.percentDouble(100 * model.getAmount() / total));
        return convertView;
    }
}
