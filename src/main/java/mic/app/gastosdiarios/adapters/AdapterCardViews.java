package mic.app.gastosdiarios.adapters;

import android.view.View;

public class AdapterCardViews {

    public interface OnChangeFragment {
        void changeFragment(int position);
    }

    public static void onCardClick0(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick1(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick2(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick3(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick4(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick5(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick6(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick7(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick8(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick9(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick10(AdapterCardViews adapter, View view) {
    }

    public static void onCardClick11(AdapterCardViews adapter, View view) {
    }

    public static void onCardClickDefault(AdapterCardViews adapter, View view) {
    }
}
