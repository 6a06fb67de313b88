package mic.app.gastosdiarios.fragments;

import androidx.fragment.app.Fragment;

public class FragmentSettings extends Fragment {

    public interface OnChangeThemeListener {
        void updateTheme(String name);
    }

    public interface OnFloatingButtonListener {
        void setFloatingButton();
    }
}
