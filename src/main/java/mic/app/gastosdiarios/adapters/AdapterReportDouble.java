/*
 * Binds report models to list rows. An ad model returns its own banner view. Any other model fills
 * the row_report layout with its title, its formatted income and expense, and the difference
 * between them. Two view types keep a recycled report row from being handed back for an ad
 * position.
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
import mic.app.gastosdiarios.models.ModelReportDouble;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The rows of the report by date: period, income, expense and balance. An ad row shows its
 * banner.
 */
public class AdapterReportDouble extends ArrayAdapter<ModelReportDouble> {

    private static final int TYPE_ROW = 0;
    private static final int TYPE_AD = 1;
    private final Currency currency;

    public AdapterReportDouble(Context context, Currency currency, List<ModelReportDouble> list) {
        super(context, R.layout.row_report, list);
        this.currency = currency;
    }

    /**
     * This must match the number of distinct values getItemViewType returns, so that the list
     * keeps separate recycling pools for report rows and ads.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isAd() ? TYPE_AD : TYPE_ROW;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ModelReportDouble model = getItem(position);
        // Ad rows return the model's view and never touch convertView, so an ad view is never
        // reused as a report row.
        if (model.isAd()) {
            return model.getAdView();
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_report, parent, false);
        }
        // Theme styling is reapplied on every bind, because convertView may come back from any
        // earlier row.
        Theme theme = new Theme(getContext(), convertView);
        theme.setRowLayout(R.id.layoutRow);
        theme.setRowText(R.id.textTitle).setText(model.getTitle());
        theme.setRowText(R.id.textColumn1).setText(currency.format(model.getIncome()));
        theme.setRowText(R.id.textColumn2).setText(currency.format(model.getExpense()));
        // The balance is computed here, not stored: income 150.0 and expense 200.0 show as -50.0
        // formatted by currency.
        theme.setRowText(R.id.textColumn3).setText(currency.format(model.getIncome() - model.getExpense()));
        return convertView;
    }
}
