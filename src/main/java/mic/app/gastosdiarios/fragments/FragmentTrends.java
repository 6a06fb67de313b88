package mic.app.gastosdiarios.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.models.ModelTrends;

public class FragmentTrends extends Fragment {

    public static List<String> getListChosenCategories() {
        return new ArrayList<>();
    }

    public static List<String> getListLabels() {
        return new ArrayList<>();
    }

    public static HashMap<String, List<ModelTrends>> getListDataTrends() {
        return new HashMap<>();
    }

    public static double getMaxValue() {
        return 0;
    }

    public static int getTotalCategories() {
        return 0;
    }
}
