package mic.app.gastosdiarios.fragments;

import androidx.fragment.app.Fragment;

public class FragmentBudgets extends Fragment {
}
