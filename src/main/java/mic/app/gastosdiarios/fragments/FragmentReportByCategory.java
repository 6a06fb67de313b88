package mic.app.gastosdiarios.fragments;

import androidx.fragment.app.Fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentReportByCategory extends Fragment {

    public static List<String> getListCategories() {
        return new ArrayList<>();
    }

    public static List<String> getListLabels() {
        return new ArrayList<>();
    }

    public static List<Double> getListAmounts() {
        return new ArrayList<>();
    }

    public static void onCategoryItemClick(int position, long id, Dialog dialog, View view, AdapterView<?> parent, TextView textView, List list, FragmentReportByCategory fragment) {
    }

    public static void onAccountItemClick(int position, long id, Dialog dialog, View view, AdapterView<?> parent, TextView textView, List list, FragmentReportByCategory fragment) {
    }

    public static void onPeriodItemClick(int position, long id, Dialog dialog, View view, AdapterView<?> parent, TextView textView, List list, FragmentReportByCategory fragment) {
    }

    public static void onTypeItemClick(int position, long id, Dialog dialog, View view, AdapterView<?> parent, TextView textView, List list, FragmentReportByCategory fragment) {
    }
}
