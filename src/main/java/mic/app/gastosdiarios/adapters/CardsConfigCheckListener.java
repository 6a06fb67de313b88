/*
 * One checked-change listener type serves toggles in two places, with a numeric action code
 * selecting the static handler. Codes 0 to 8 go to the AdapterCardsConfig handlers, and any other
 * code goes to the permission handler in CustomDialog. The row position given at construction is
 * passed on with the button and its new state, so the handler knows which row changed.
 */
package mic.app.gastosdiarios.adapters;

import android.widget.CompoundButton;

import mic.app.gastosdiarios.utils.CustomDialog;

public final class CardsConfigCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int actionId;
    /**
     * Held as Object because its type depends on actionId: an AdapterCardsConfig for codes 0 to 8
     * and a CustomDialog otherwise. A mismatched pair throws ClassCastException on the first
     * toggle.
     */
    public final Object target;
    public final int position;


    public CardsConfigCheckListener(int position, int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
        this.position = position;
    }


    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (actionId) {
            case 0:
                AdapterCardsConfig.onCardCheckChanged0((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            case 1:
                AdapterCardsConfig.onCardCheckChanged1((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            case 2:
                AdapterCardsConfig.onCardCheckChanged2((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            case 3:
                AdapterCardsConfig.onCardCheckChanged3((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            case 4:
                AdapterCardsConfig.onCardCheckChanged4((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            case 5:
                AdapterCardsConfig.onCardCheckChanged5((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            case 6:
                AdapterCardsConfig.onCardCheckChanged6((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            case 7:
                AdapterCardsConfig.onCardCheckChanged7((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            case 8:
                AdapterCardsConfig.onCardCheckChanged8((AdapterCardsConfig) target, position, compoundButton, isChecked);
                return;
            default:
                // Every code outside 0 to 8 is treated as a permission toggle, so new card codes
                // need their own case above this.
                CustomDialog.onPermissionCheckChanged((CustomDialog) target, position, compoundButton, isChecked);
                return;
        }
    }
}
