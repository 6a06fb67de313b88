package mic.app.gastosdiarios.adapters;

import android.view.View;

/**
 * Click listener that routes a click to one of the AdapterCardViews handlers chosen by actionId.
 */
public final class CardViewClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; values 0 to 11 pick a specific handler and any other value goes to
     * onCardClickDefault.
     */
    public final int actionId;
    public final AdapterCardViews adapter;


    public CardViewClickListener(AdapterCardViews adapterCardViews, int actionId) {
        this.actionId = actionId;
        this.adapter = adapterCardViews;
    }

    @Override
    public final void onClick(View view) {
        int actionId = this.actionId;
        AdapterCardViews adapterCardViews = this.adapter;
        // Each case returns at once, so exactly one handler runs per click.
        switch (actionId) {
            case 0:
                AdapterCardViews.onCardClick0(adapterCardViews, view);
                return;
            case 1:
                AdapterCardViews.onCardClick1(adapterCardViews, view);
                return;
            case 2:
                AdapterCardViews.onCardClick2(adapterCardViews, view);
                return;
            case 3:
                AdapterCardViews.onCardClick3(adapterCardViews, view);
                return;
            case 4:
                AdapterCardViews.onCardClick4(adapterCardViews, view);
                return;
            case 5:
                AdapterCardViews.onCardClick5(adapterCardViews, view);
                return;
            case 6:
                AdapterCardViews.onCardClick6(adapterCardViews, view);
                return;
            case 7:
                AdapterCardViews.onCardClick7(adapterCardViews, view);
                return;
            case 8:
                AdapterCardViews.onCardClick8(adapterCardViews, view);
                return;
            case 9:
                AdapterCardViews.onCardClick9(adapterCardViews, view);
                return;
            case 10:
                AdapterCardViews.onCardClick10(adapterCardViews, view);
                return;
            case 11:
                AdapterCardViews.onCardClick11(adapterCardViews, view);
                return;
            // Negative or out-of-range ids also land here rather than throwing.
            default:
                AdapterCardViews.onCardClickDefault(adapterCardViews, view);
                return;
        }
    }
}
