package mic.app.gastosdiarios.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Adds an income, an expense or a transfer, one page each under the tabs. The page to open comes
 * in "pager_index" (0 income, 1 expense, 2 transfer, 3 the page shown last time), and the
 * preference is kept equal to the page shown.
 */
public class ActivityAddRecords extends AppCompatActivity implements FragmentAddExpense.OnToolTipListener {

    private static final String TAG = "ACTIVITY_ADD_RECORDS";

    private static final int PAGE_INCOME = 0;
    private static final int PAGE_EXPENSE = 1;
    private static final int LAST_PAGE = 3;
    /**
     * The array length is the page count. Its order must match PAGE_INCOME, PAGE_EXPENSE and the
     * transfer page in createFragment.
     */
    private static final int[] TITLES = {R.string.income, R.string.expense, R.string.transfer};

    private SharedPreferences preferences;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private OnSaveListener saveListener;

    public interface OnSaveListener {
        void onSave();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_records);

        preferences = new Functions(this).getSharedPreferences();
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);

        toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        // The back arrow goes through onBackPressed, so it gets the same closing animation as the
        // system back.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        theme.setActionButton(R.id.actionButtonSave).setOnClickListener(v -> save());

        tabLayout = theme.setTabLayout(R.id.tabLayout);
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // The income page is the expense fragment given the "+" sign; a bare
                // FragmentAddExpense is the expense page.
                if (position == PAGE_INCOME) return FragmentAddExpense.newInstance("+");
                if (position == PAGE_EXPENSE) return new FragmentAddExpense();
                // Every other position, which can only be 2 with three titles, is the transfer
                // page.
                return new FragmentTransfer();
            }

            @Override
            public int getItemCount() {
                return TITLES.length;
            }
        });
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(TITLES[position])).attach();

        // "last_pager_index" remembers the page, since a caller asking for the last page writes 3
        // over "pager_index".
        int index = preferences.getInt("pager_index", PAGE_EXPENSE);
        // Any value outside 0..2 falls back to the remembered page, and then to expense. This
        // covers the LAST_PAGE request (3) and a stale or negative value.
        if (index < PAGE_INCOME || index >= LAST_PAGE) {
            index = preferences.getInt("last_pager_index", PAGE_EXPENSE);
        }
        // The callback below is registered only after setCurrentItem, so it does not see this
        // first page. Writing it here replaces a requested 3 with the real page.
        savePage(index);
        // false jumps straight to the page instead of scrolling through the ones before it.
        viewPager.setCurrentItem(index, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                savePage(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(this);
        // These flags belong to a visit to ActivityEditCategories from a page here; once back,
        // they are cleared so that screen opens normally from elsewhere.
        preferences.edit().putBoolean("hide_tab_layout", false).putBoolean("activity_add_records", false).apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    private void savePage(int index) {
        Log.i(TAG, "page: " + index);
        // Both keys always hold the same value. Only a caller writing 3 into "pager_index" makes
        // them differ.
        preferences.edit().putInt("pager_index", index).putInt("last_pager_index", index).apply();
    }

    /**
     * The page shown registers its save action when it resumes; the toolbar's save runs it.
     */
    public void setSaveExpense(OnSaveListener listener) {
        saveListener = listener;
    }

    private void save() {
        // Before any page has registered, a tap on save does nothing.
        if (saveListener != null) {
            saveListener.onSave();
        }
    }

    /**
     * The tour's last targets: TOOLTIP_EXIT on the back arrow, TOOLTIP_REMEMBER on the tabs. The
     * page's listener decides what a tap does.
     */
    @Override
    public void show(TapTargetView.Listener listener, int type) {
        TapTarget target;
        // Any type other than TOOLTIP_EXIT points at the tabs.
        if (type == FragmentAddExpense.TOOLTIP_EXIT) {
            target = TapTarget.forToolbarNavigationIcon(toolbar, getString(R.string.tutor_add_expenses_title_05),
                    getString(R.string.tutor_add_expenses_text_05));
        } else {
            target = TapTarget.forView(tabLayout, getString(R.string.tutor_add_expenses_title_06),
                    getString(R.string.tutor_add_expenses_text_06));
        }
        // cancelable(false) means a tap outside the target does not end the tour. Only the page's
        // listener moves it on.
        TapTargetView.showFor(this, target.outerCircleColor(R.color.tourBackground)
                        .targetCircleColor(R.color.tourCircle)
                        .textColor(R.color.tourTextColor)
                        .cancelable(false)
                        .drawShadow(true)
                        .tintTarget(false),
                listener);
    }
}
