package mic.app.gastosdiarios.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.getkeepsafe.taptargetview.TapTargetView;

import mic.app.gastosdiarios.fragments.FragmentAddExpense;

public class ActivityAddRecords extends AppCompatActivity implements FragmentAddExpense.OnToolTipListener {

    public interface OnSaveListener {
        void onSave();
    }

    public void setSaveExpense(OnSaveListener listener) {
    }

    @Override
    public void show(TapTargetView.Listener listener, int type) {
    }
}
