package mic.app.gastosdiarios.adapters;

import android.widget.CompoundButton;

public class AdapterCardsConfig {

    public static void onCardCheckChanged0(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }

    public static void onCardCheckChanged1(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }

    public static void onCardCheckChanged2(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }

    public static void onCardCheckChanged3(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }

    public static void onCardCheckChanged4(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }

    public static void onCardCheckChanged5(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }

    public static void onCardCheckChanged6(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }

    public static void onCardCheckChanged7(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }

    public static void onCardCheckChanged8(AdapterCardsConfig adapter, int position, CompoundButton button, boolean isChecked) {
    }
}
