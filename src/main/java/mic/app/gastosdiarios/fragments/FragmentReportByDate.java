package mic.app.gastosdiarios.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentReportByDate extends Fragment {

    public static List<String> getListLabels() {
        return new ArrayList<>();
    }

    public static List<Double> getListIncomes() {
        return new ArrayList<>();
    }

    public static List<Double> getListExpenses() {
        return new ArrayList<>();
    }
}
