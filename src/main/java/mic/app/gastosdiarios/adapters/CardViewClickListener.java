/*
 * One click listener type serves every button on the dashboard cards by carrying the adapter and a
 * numeric action code. On click it forwards the adapter and the clicked view to the static
 * AdapterCardViews handler matching that code. Codes 0 to 11 each map to their own handler, and
 * any other value goes to the default card handler.
 */
package mic.app.gastosdiarios.adapters;

import android.view.View;

public final class CardViewClickListener implements View.OnClickListener {

    /**
     * Chosen at construction and fixed, so a view bound with one listener always triggers the same
     * action.
     */
    public final int actionId;
    public final AdapterCardViews adapter;


    public CardViewClickListener(AdapterCardViews adapterCardViews, int actionId) {
        this.actionId = actionId;
        this.adapter = adapterCardViews;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                AdapterCardViews.onFlowRecentDaysClick(adapter, view);
                return;
            case 1:
                AdapterCardViews.onBalanceClick(adapter, view);
                return;
            case 2:
                AdapterCardViews.onBalanceRemainingClick(adapter, view);
                return;
            case 3:
                AdapterCardViews.onLastTenRecordsClick(adapter, view);
                return;
            case 4:
                AdapterCardViews.onSummaryByCategoryClick(adapter, view);
                return;
            case 5:
                AdapterCardViews.onChartPieClick(adapter, view);
                return;
            case 6:
                AdapterCardViews.onAddIncomeClick(adapter, view);
                return;
            case 7:
                AdapterCardViews.onAddExpenseClick(adapter, view);
                return;
            case 8:
                AdapterCardViews.onAddTransferClick(adapter, view);
                return;
            case 9:
                AdapterCardViews.onHideClick(adapter, view);
                return;
            case 10:
                AdapterCardViews.onPeriodClick(adapter, view);
                return;
            case 11:
                AdapterCardViews.onSignClick(adapter, view);
                return;
            default:
                // Any code outside 0 to 11 falls back to the generic card handler instead of being
                // ignored.
                AdapterCardViews.onCardClickDefault(adapter, view);
                return;
        }
    }
}
