/*
 * Runs the app's main screen, which holds one fragment container, a themed toolbar, a side drawer
 * and a floating add-menu, and switches screens by integer ids that are also positions in the
 * drawer list. onCreate builds its helpers and opens or seeds the database. It then creates the
 * floating button, the toolbar and the drawer, in that order, before showing home, because
 * displayFragment touches all three. Toolbar buttons and the floating menu sit in public static
 * fields, which are replaced each time setToolbar or setFloatingButton runs. Scheduler runs,
 * folder cleanup and alarm setup happen on one worker thread, which then posts the currency check,
 * banner and automatic backup back to the main thread. Back presses return to home first and close
 * the screen only on a second press within two seconds.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.adapters.AdapterDrawer;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.ads.InterstitialManager;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.server.RequestLocationV2;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.NotificationTools;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Scheduler;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.utils.UpdateManager;
import mic.app.gastosdiarios.widgets.WidgetHandler;

/**
 * Lint is silenced for the static view fields and for the Resources.getDrawable calls used below.
 * The listener interfaces let the settings fragment, the card adapter and the movement list call
 * back into this activity to change the theme, rebuild the floating button, switch screens or
 * switch the toolbar mode.
 */
@SuppressLint({ "StaticFieldLeak", "UseCompatLoadingForDrawables" })
public class ActivityMain extends AppCompatActivity implements FragmentSettings.OnChangeThemeListener,
        FragmentSettings.OnFloatingButtonListener, AdapterCardViews.OnChangeFragment, FragmentMovementList.OnUpdateToolbarListener {

    // Each fragment id equals the index of its row in listModelDrawer built in setListDrawer, so a
    // drawer tap position can be passed straight to displayFragment; reordering the drawer rows
    // means renumbering these constants.
    private static final int FRAGMENT_HOME = 1;
    private static final int FRAGMENT_MOVEMENT_LIST = 2;
    private static final int FRAGMENT_AGENDA = 3;
    private static final int FRAGMENT_ACCOUNTS = 4;
    private static final int FRAGMENT_BUDGETS = 5;
    private static final int FRAGMENT_REPORTS_BY_DATE = 7;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;
    private static final int FRAGMENT_TRENDS = 9;
    private static final int FRAGMENT_ICON_STORE = 11;
    private static final int FRAGMENT_FREQUENT_RECORDS = 12;
    private static final int FRAGMENT_SETTINGS = 13;
    // Indexes 0, 6 and 10 hold the "line" separator rows of the drawer; displayFragment returns at
    // once for them, so tapping a separator changes nothing.
    private static final int DRAWER_LINE_01 = 0;
    private static final int DRAWER_LINE_02 = 6;
    private static final int DRAWER_LINE_03 = 10;
    private static final String TAG = "ACTIVITY_MAIN";
    // Views drawer
    private ListView listDrawer;
    private LinearLayout layoutLandScape;
    private AdapterDrawer adapterDrawer;
    private ArrayList<ModelDrawer> listModelDrawer;
    // Views Toolbar
    public static Toolbar toolbar;
    // Every action button is hidden by displayFragment and then only the ones the chosen screen
    // uses are shown again; setToolbarEnabled and restoreToolbar also flip some of them.
    public static ImageButton actionButtonAccount;
    public static ImageButton actionButtonAdd;
    public static ImageButton actionButtonDate;
    public static ImageButton actionButtonConfig;
    public static ImageButton actionButtonAddCategories;
    public static ImageButton actionButtonSave;
    public static ImageButton actionButtonScheduled;
    public static ImageButton actionButtonTransfer;
    public static ImageButton actionButtonShare;
    public static ImageButton actionButtonSearch;
    public static ImageButton actionButtonMenu;
    public static EditText editSearch;
    public static ImageView imageCancelSearch;
    public static ImageView imageCancelFilter;
    public static TextView spinnerCategories;
    // Views Floating Button
    public static SubActionButton buttonTransfer;
    public static SubActionButton buttonAddIncome;
    public static SubActionButton buttonAddExpense;
    // Rebuilt by setFloatingButton; its visibility depends on both the user setting read through
    // functions and isFragmentForFAB.
    public static FloatingActionButton floatingActionButton;
    public static FloatingActionMenu actionMenu;
    // Created once in onCreate and kept in a static field.
    public static IconFactory iconFactory;
    private ActionBarDrawerToggle drawerToggle;
    // Views & values
    private int currentFragment;
    // True only while home, the movement list or the agenda is shown; showFloatingButton and
    // onResume consult it so other screens never get the button back.
    private boolean isFragmentForFAB = true;
    // isTablet and isLandscape are set in onCreate, setListDrawer and onConfigurationChanged;
    // setListDrawer only ever raises them to true, so a false value there comes from the earlier
    // callers.
    private boolean isTablet;
    private boolean isLandscape;
    // Raised by the first back press on home and cleared 2000 ms later by resetDoubleBackPressed.
    private boolean doubleBackToExitPressedOnce = false;
    private RelativeLayout layoutDrawer;
    private RelativeLayout layoutSearch;
    private RelativeLayout layoutCategories;
    private DrawerLayout drawerLayout;
    private TextView textTitle;
    private TextView textFilter;
    private Button actionButtonIGetIt;

    // Classes
    private BannerManager bannerManager;
    private CustomDialog customDialog;
    private Database database;
    private Functions functions;
    private InterstitialManager interstitialManager;
    private SetAnalytics analytics;
    private SharedPreferences preferences;
    private UpdateManager updateManager;
    private Theme theme;
    // Stays empty until onResume builds the version label; onResume then calls setListDrawer again
    // so the drawer shows it.
    private String appVersion = "";


    /**
     * Create floating button
     */
    private FloatingActionButton createFloatingButton(int backgroundDrawable) {
        // The icon is always the edit image; only the background drawable resource id passed in
        // varies with the theme.
        ImageView imageFloatingButton = new ImageView(this);
        imageFloatingButton.setImageDrawable(getResources().getDrawable(R.drawable.fab_image_edit));
        return new FloatingActionButton.Builder(this)
                .setContentView(imageFloatingButton)
                .setBackgroundDrawable(backgroundDrawable)
                .build();
    }

    /**
     * Create new SubActionButton options floating button
     */
    private SubActionButton createSubActionButton(int drawable, int resourceBackground) {

        // Both arguments are drawable resource ids: the first is the icon and the second is the
        // round coloured background.
        SubActionButton.Builder newButton = new SubActionButton.Builder(this);
        Drawable background = getResources().getDrawable(resourceBackground);
        newButton.setBackgroundDrawable(background);

        ImageView button = new ImageView(this);
        button.setImageDrawable(getResources().getDrawable(drawable));
        return newButton.setContentView(button).build();
    }


    /**
     * Checks the installed license package and shows the update dialog if needed
     */
    private void checkLicenseOnDevice(boolean isResumed) {

        // Check the old license
        if (functions.existPackageLicence()) {
            // This runs only when the separate license package is installed; without it the app
            // only logs which package variant applies.
            if (functions.isValidLicense()) {
                Log.i(TAG, "License is updated!");
            } else {
                // onCreate passes true and onResume passes false, so the update reminder appears
                // only when the screen is created, not each time it returns to the foreground.
                if (isResumed)
                    showDialogLicenseUpdate();
            }

            // Written whenever the license package is present, whether or not its license is
            // valid.
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, "mic.app.gastosdiarios_licencia");
        } else {
            Log.i(TAG, "mic.app.gastosdiarios_clasico");
        }
    }

    /**
     * Asks the user to check enable button to add expenses or income
     */
    private void confirmWayToAddRecords() {

        // Read before the database check, although it is only needed when the database says the
        // add buttons are not shown.
        boolean isFloatingButtonEnabled = functions.isEnabledFloatingButton();

        // When the database reports the add buttons as shown, nothing else happens; otherwise the
        // dialog is offered only if the floating button is also disabled.
        if (database.isShownViewButtonsAdd())  // Add controller buttons
            Log.i(TAG, "Enable buttons to add records");
        else {
            if (!isFloatingButtonEnabled)   // Condition for enable buttons
                showDialogEnableButtons();
        }
    }

    /**
     * Shows or hides the floating button
     */
    private void showFloatingButton() {
        // When the setting is on but the current screen does not use the button, visibility is
        // left as it is instead of hidden; callers that need it hidden call hideFloatingButton.
        if ((functions.isEnabledFloatingButton())) {
            if (isFragmentForFAB)
                floatingActionButton.setVisibility(View.VISIBLE);
        } else
            floatingActionButton.setVisibility(View.GONE);
    }

    /**
     * Displays on the screen the respective fragment
     */
    private void displayFragment(int fragmentId) {

        // The separator check must come first, before the ad calls and before setChecked moves the
        // highlight onto a separator row.
        if (fragmentId == DRAWER_LINE_01 || fragmentId == DRAWER_LINE_02 || fragmentId == DRAWER_LINE_03)
            return;

        // Opening the movement list, either report or settings loads an interstitial, and
        // returning home shows one, so the ad appears on the way back to home rather than on entry
        // to those screens.
        if (fragmentId == FRAGMENT_MOVEMENT_LIST || fragmentId == FRAGMENT_REPORTS_BY_DATE
                || fragmentId == FRAGMENT_REPORTS_BY_CATEGORY || fragmentId == FRAGMENT_SETTINGS) {
            interstitialManager.requestNewInterstitial();
        }

        if (fragmentId == FRAGMENT_HOME) {
            interstitialManager.showInterstitial();
        }

        // Reset before the switch so any screen without its own case ends up with the floating
        // button hidden.
        isFragmentForFAB = false; // fragments which show floating button
        isLandscape = functions.isTabletLandscape();
        Fragment fragment = null;

        // Closing the menu here keeps its sub-buttons from staying spread over the new screen.
        if (actionMenu.isOpen())
            actionMenu.close(true);

        // Hide controller buttons
        actionButtonAccount.setVisibility(View.GONE);
        actionButtonAdd.setVisibility(View.GONE);
        actionButtonAddCategories.setVisibility(View.GONE);
        actionButtonDate.setVisibility(View.GONE);
        actionButtonConfig.setVisibility(View.GONE);
        actionButtonMenu.setVisibility(View.GONE);
        actionButtonSave.setVisibility(View.GONE);
        actionButtonSearch.setVisibility(View.GONE);
        actionButtonShare.setVisibility(View.GONE);
        actionButtonScheduled.setVisibility(View.GONE);
        actionButtonTransfer.setVisibility(View.GONE);
        actionButtonIGetIt.setVisibility(View.GONE);

        Log.i(TAG, "position: " + fragmentId);

        // Only non-negative ids move the drawer highlight and close the drawer; the icon store is
        // skipped so the highlight and currentFragment stay on the screen left behind.
        if (fragmentId >= 0) {
            if (fragmentId != FRAGMENT_ICON_STORE)
                setChecked(fragmentId);
            drawerLayout.closeDrawer(layoutDrawer);
        }

        // Validate for fragment
        switch (fragmentId) {

            // Home, movement list and agenda are the only cases that set isFragmentForFAB, so only
            // they keep the floating button.
            case FRAGMENT_HOME:
                isFragmentForFAB = true; // Set to true for floating button
                actionButtonDate.setVisibility(View.VISIBLE);
                actionButtonConfig.setVisibility(View.VISIBLE);
                fragment = new FragmentHome();
                break;

            case FRAGMENT_MOVEMENT_LIST:
                isFragmentForFAB = true; // Set to true for floating button
                actionButtonMenu.setVisibility(View.VISIBLE);
                actionButtonSearch.setVisibility(View.VISIBLE);
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentMovementList();
                break;

            case FRAGMENT_AGENDA:
                isFragmentForFAB = true; // Set to true for floating button
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentAgenda();
                break;

            case FRAGMENT_ACCOUNTS:
                actionButtonMenu.setVisibility(View.VISIBLE);
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentAccounts();
                break;

            case FRAGMENT_BUDGETS:
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentBudgets();
                break;

            case FRAGMENT_REPORTS_BY_DATE:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentReportByDate();
                break;

            case FRAGMENT_REPORTS_BY_CATEGORY:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentReportByCategory();
                break;

            case FRAGMENT_TRENDS:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentTrends();
                break;

            case FRAGMENT_FREQUENT_RECORDS:
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentFrequentRecords();
                break;

            // Settings shows no toolbar action buttons at all.
            case FRAGMENT_SETTINGS:
                fragment = new FragmentSettings();
                break;

            // Leaves fragment null, so no transaction runs below and the previous fragment
            // stays in the container behind the store activity.
            case FRAGMENT_ICON_STORE:
                // The store opens as a separate activity with a slide animation instead of
                // replacing the fragment.
                startActivity(new Intent(ActivityMain.this, ActivityStore.class));
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
        }

        // Runs for every id that reaches this point, including the icon store, so the button
        // follows the flag set in the switch.
        if (isFragmentForFAB)
            showFloatingButton();
        else
            hideFloatingButton();

        // A null fragment means no swap. Clearing the toolbar menu first drops items the previous
        // fragment added. The replace is not put on the back stack, so onBackPressed does all back
        // navigation. commitAllowingStateLoss does not throw if state has already been saved,
        // which fits the empty onSaveInstanceState.
        if (fragment != null && toolbar != null) {
            toolbar.getMenu().clear();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameContainer, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Hides the floating button
     */
    private void hideFloatingButton() {
        // The menu is collapsed with animation before the main button goes, so no sub-button is
        // left visible.
        if (actionMenu.isOpen()) {
            actionMenu.close(true);
        }

        floatingActionButton.setVisibility(View.GONE);
    }

    /**
     * Slide menu item click listener
     */
    public class SlideMenuClickListener implements ListView.OnItemClickListener {
        /**
         * The tapped row position is used directly as the fragment id, relying on the drawer order
         * matching the FRAGMENT_ constants.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            displayFragment(position);
        }
    }

    /**
     * Runs the checks that need the UI once the background setup has finished
     */
    private void runBackgroundChecks() {
        // Posted from the worker thread, so the activity may already be finishing when this runs;
        // the UI work and the backup are skipped in that case.
        if (!isFinishing()) {
            // verifyCurrency can open a dialog, which is why it runs here on the main thread and
            // not in runBackgroundSetup.
            verifyCurrency();
            bannerManager.setBanner(R.string.id_admob_banner_main);
            // A new BackupManager is built on each launch and asked to create the automatic backup
            // file.
            BackupManager backupManager = new BackupManager(this);
            backupManager.createAutomaticBackup(); // Create automatic backup file
        }
    }

    /**
     * Runs background-related setup and initialization tasks.
     */
    private void runBackgroundSetup() {
        // Runs on the executor thread; it computes isLandscape from resources alone, a tablet in
        // landscape orientation.
        isLandscape = getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A RuntimeException from the scheduler or the folder work is only logged, so the alarm
        // setup below still runs.
        try {
            // Run scheduler in the background
            Scheduler scheduler = new Scheduler(this);
            scheduler.execute();
            // Organize and clean the application folders
            FileManager fileManager = new FileManager(this);
            fileManager.moveToAuthorizedFolders();
            fileManager.cleanFolderBackups();
            fileManager.cleanFolderTemporary();

        } catch (RuntimeException e) {
            Log.i(TAG, "error: " + e.getMessage());
        }

        // If is enabled run alarm for notification
        if (preferences.getBoolean("notifications_enabled", true)) {
            AlarmNotification alarm = new AlarmNotification(this, false);

            // Set only when missing; an alarm already set is kept, so it stays set at every launch.
            // The defaults are 20:30.
            if (!alarm.isSetAlarm())
                alarm.set(preferences.getInt("notification_hours", 20),
                        preferences.getInt("notification_minutes", 30));
        }

        // Hands the UI-bound checks back to the main thread once the worker-thread setup is done.
        new Handler(Looper.getMainLooper()).post(this::runBackgroundChecks);
    }

    /**
     * Reset value when press twice the back button
     */
    private void resetDoubleBackPressed() {
        doubleBackToExitPressedOnce = false;
    }

    /**
     * Save the user location to preferences
     */
    private void saveUserLocation(boolean serverResponse, String city, String country) {
        // Callback given to RequestLocationV2; city and country code are written in one apply, and
        // a stored non-empty country code stops requestLocation from asking again on later
        // launches.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_city", city);
        editor.putString("user_country_code", country);
        editor.apply();
    }

    public void initializeOnBackground() {
        Log.i(TAG, "Opening application Daily Expenses...");
        // For single mode of ExecutorService
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::runBackgroundSetup);
        executor.shutdown();
    }

    /**
     * Listener used to purchase a license
     */
    private void onGetProClicked(View v) {
        // Opens the license purchase screen, the same as the drawer's Get PRO text.
        startActivityLicensePurchase();
    }

    /**
     * Listener used to close the side menu
     */
    private void onDrawerCloseClicked(View v) {
        drawerLayout.closeDrawer(layoutDrawer);
    }

    /**
     * Listener used to purchase a license
     */
    private void onDrawerPurchaseClicked(View v) {
        // Closes the drawer before starting the purchase screen so the drawer is shut when the
        // user comes back.
        drawerLayout.closeDrawer(layoutDrawer);
        Intent intent = new Intent(ActivityMain.this, ActivityLicensePurchase.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Listener used to display the main fragment
     */
    private void onToolbarHomeClicked(View view) {
        // Used by the "got it" toolbar button to go back to home.
        displayFragment(ActivityMain.FRAGMENT_HOME);
    }

    /**
     * Alert dialog listener used to enabling controller buttons
     */
    private void onEnableButtonsConfirmed(Dialog dialog, View view) {
        // Stores the same value openDatabase writes on first run, then showFloatingButton reads
        // the setting again through functions.
        preferences.edit().putInt("floating_button", 1).apply();
        showFloatingButton(); // Display floating button

        dialog.dismiss();
    }

    // Declining only closes the dialog; no preference is written.
    private static void onEnableButtonsCancelled(Dialog dialog, View view) {

        dialog.dismiss();
    }

    // The dialog is closed before leaving for the store.
    private void onAppUpdateClicked(Dialog dialog, View view) {
        dialog.dismiss();
        try {
            // The market scheme opens the installed store app; when no app can handle it,
            // ActivityNotFoundException is caught and the same path is opened as a web URL
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));
        }
    }

    private void onLicenseStoreClicked(Dialog dialog, View view) {
        dialog.dismiss();
        try {
            // Same fallback as onAppUpdateClicked, but for the license package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageLicense())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageLicense())));
        }
    }

    // Closes the reminder without opening the store.
    private static void onLicenseUpdateCancelled(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Listener used for show currencies list
     */
    private void onCurrencyFieldClicked(TextView text, View view) {
        // The chosen ISO code is written into the same TextView that the confirm button reads
        // later.
        showDialogCurrencies(text);
    }

    private void onCurrencyConfirmClicked(TextView text, Dialog dialog, View view) {

        // The field text is the currency ISO code chosen in showDialogCurrencies, or the
        // placeholder text if nothing has been picked.
        String iso = text.getText().toString();

        // If the text still equals the placeholder, an attention dialog is shown and the currency
        // dialog stays open, because it cannot be cancelled. Otherwise accounts with no currency
        // get this code before it is stored as the app's currency.
        if (!iso.equals(getString(R.string.spinner_text))) {
            database.updateEmptyCurrencyAccounts(iso);
            database.setISOCode(iso);
            functions.toast(R.string.message_toast_01);
            dialog.dismiss();
        } else {
            customDialog.showDialog(R.string.currency_message, "", R.layout.dialog_attention);
        }
    }

    /**
     * Initialize database
     */
    private void openDatabase() {
        Log.i(TAG, "openDatabase()");

        // Column, old-table and budget checks run before the empty-table checks, so the structure
        // is updated before any default rows are inserted.
        database = new Database(this);
        database.verifyColumns();
        database.verifyDeleteOldTables();
        database.verifyBudgets();

        // Verify tables
        if (database.isTableEmpty("table_categories")) {
            database.createCategories(getString(R.string.cash));
            database.createAccounts(true);
            database.createBudgets();
            functions.toast(R.string.message_toast_03);

            // Update some default preferences when the application is first initialized
            preferences.edit().putInt("floating_button", 1).apply();
            preferences.edit().putString("verify_accounts", "si").apply();
            preferences.edit().putString("verify_categories", "si").apply();

            preferences.edit().putBoolean("show_update_fragment", false).apply();
            preferences.edit().putBoolean("verify_frequent_records", true).apply();
        }
        // Each remaining table is checked on its own, so a single empty table is refilled even
        // when categories already exist.
        if (database.isTableEmpty("table_accounts"))
            database.createAccounts(false);   // Create default account
        if (database.isTableEmpty("table_cardviews"))
            database.createCardviews();
        // Filling the currency table also sets USD on every account and as the app currency.
        if (database.isTableEmpty("table_currencies")) {
            database.createCurrencies();
            database.updateCurrencyAccounts("USD");     // Add USD value to all accounts
            database.setISOCode("USD");                 // Set USD as default currency
        }
        // The preferences table is only cleaned when it exists.
        if (database.isTableExists("table_preferences"))
            database.cleanTablePreferences();
    }

    /**
     * Request the user location
     */
    private void requestLocation() {
        Log.i(TAG, "RequestLocation()");
        // The location is asked for only while no country code is stored; saveUserLocation stores
        // it when the request answers.
        String country = preferences.getString("user_country_code", "");
        if (country.isEmpty()) {
            new RequestLocationV2(this::saveUserLocation);
        } else Log.i(TAG, "country: " + country);
    }

    /**
     * Restore the toolbar in original state
     */
    private void restoreToolbar() {
        // The static mode flags are cleared first, so later checks of isSearchModeEnable and
        // isFilterModeEnable in onBackPressed see both as off.
        FragmentMovementList.setSearchModeEnable(false);
        FragmentMovementList.setFilterModeEnable(false);

        // Enable drawers when exit search and filter
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);

        // Hide layouts and show action buttons
        layoutCategories.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.GONE);
        actionButtonDate.setVisibility(View.VISIBLE);
        actionButtonConfig.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);

        floatingActionButton.setVisibility(View.VISIBLE);
        drawerToggle.syncState();

        // The keyboard service lookup can return null, so hiding the keyboard is skipped in that
        // case.
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null)
            keyboard.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    private void setApplicationColor() {

        // Runs once per install: the flag is set before the theme colour is sent to analytics, so
        // later resumes send nothing.
        if (!preferences.getBoolean("set_analytic_color", false)) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            analytics.setTracker(theme.color, "application");
        }
    }

    /**
     * Highlight menu item selected on menu drawer
     */
    private void setChecked(int position) {
        // Recorre y deselecciona todos los items del drawer
        for (ModelDrawer modelDrawer : listModelDrawer)
            modelDrawer.setChecked(false);

        // Obtiene el item a selecionar
        ModelDrawer modelDrawer = listModelDrawer.get(position);
        modelDrawer.setChecked(true); // Cambiamos el estado a seleccionado
        // onBackPressed and onConfigurationChanged read it.
        currentFragment = position;

        // Update the toolbar title
        setToolbarTitle(modelDrawer.getItem());

        // Without this the drawer would not redraw and the old row would stay highlighted.
        adapterDrawer.notifyDataSetChanged();
    }

    /**
     * Initializes the side menu
     */
    private void setListDrawer() {

        // Row order is what ties the drawer to the FRAGMENT_ ids; the trailing numbers give each
        // row's index and id.
        listModelDrawer = new ArrayList<>();
        // "line" rows at indexes 0, 6 and 10 are the separators matching DRAWER_LINE_01,
        // DRAWER_LINE_02 and DRAWER_LINE_03.
        listModelDrawer.add(new ModelDrawer("line"));
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_home, R.string.title_home, false));    //01
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_movement_list, R.string.title_movements, false));//02
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_agenda, R.string.title_agenda, true));  //03
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_accounts, R.string.title_accounts, true));//04
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_budgets, R.string.title_budgets, true));  //05
        listModelDrawer.add(new ModelDrawer("line"));
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_report_by_date, R.string.title_report_by_date, false));//07
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_report_by_category, R.string.title_report_by_category, false)); //08
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_trends, R.string.title_trends, true)); //09
        listModelDrawer.add(new ModelDrawer("line"));
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_icon_store, R.string.icon_store_title, false)); //11
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_frequent_records, R.string.title_frequent_records, false));//12
        listModelDrawer.add(new ModelDrawer(R.drawable.drawer_settings, R.string.title_settings, false)); //13

        // Drawer
        layoutDrawer = findViewById(R.id.layoutDrawer);
        // The side drawer and the landscape panel share the theme's drawer background; updateTheme
        // sets both again when the theme changes.
        layoutDrawer.setBackgroundResource(theme.getDrawerBackgroundResource());

        // Drawer layout
        drawerLayout = findViewById(R.id.drawerLayout);

        // For landscape
        layoutLandScape = findViewById(R.id.layoutLandscape);
        layoutLandScape.setBackgroundResource(theme.getDrawerBackgroundResource());

        /* ****************************  Action get PRO  ****************************** */
        View constraintLayoutIcon = findViewById(R.id.constraintLayoutIcon);
        // Tapping the app icon in the header opens the purchase screen; tapping the header itself
        // only closes the drawer.
        constraintLayoutIcon.setOnClickListener(this::onGetProClicked);

        View layoutUser = findViewById(R.id.layoutHeader);
        layoutUser.setOnClickListener(this::onDrawerCloseClicked);

        ImageView imagePro = findViewById(R.id.imagePro);
        theme.setTextDrawer(R.id.textAppName);
        // appVersion is empty on the first call from onCreate and is filled by onResume before its
        // own call here.
        theme.setTextDrawer(R.id.textAppVersion).setText(appVersion);

        PurchaseManager purchaseManager = new PurchaseManager(this);
        TextView textGetPro = findViewById(R.id.textGetPRO);
        // Licensed users see the PRO image and not the Get PRO text; the check runs again on every
        // rebuild, so a purchase shows up on the next resume.
        if (purchaseManager.isLicensed()) {
            textGetPro.setVisibility(View.GONE);
            imagePro.setVisibility(View.VISIBLE);
        } else {
            textGetPro.setVisibility(View.VISIBLE);
            imagePro.setVisibility(View.GONE);
        }

        textGetPro.setOnClickListener(this::onDrawerPurchaseClicked);
        /* ********************************************************************************* */

        // Slide menu items
        listDrawer = theme.setListDrawer(R.id.listSliderMenu);
        // A new listener and adapter are made on each rebuild, bound to the freshly loaded list
        // models.
        listDrawer.setOnItemClickListener(new SlideMenuClickListener());
        // The adapter gets the application context instead of the activity.
        adapterDrawer = new AdapterDrawer(getApplicationContext(), listModelDrawer);
        listDrawer.setAdapter(adapterDrawer);

        // Enabling action bar app icon and behaving it as toggle button
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                showFloatingButton();
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideFloatingButton();
                invalidateOptionsMenu();
            }
        };

        // Set drawer toggle to the Drawer Layout
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);

        // This check only turns the flags on; it never clears values set earlier by onCreate or
        // onConfigurationChanged.
        if (functions.isTabletLandscape()) {
            isTablet = true;
            isLandscape = true;
        }

        // Hide the sliding menu when view is landscape
        if (isTablet) {
            // On a tablet in landscape the drawer layout is hidden and locked closed and the
            // toolbar loses its navigation icon, so the drawer cannot be opened; in portrait all
            // of this is turned back on.
            if (isLandscape) {
                drawerLayout.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.setDrawerIndicatorEnabled(false);
                toolbar.setNavigationIcon(null);
            } else {
                drawerLayout.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerToggle.setDrawerIndicatorEnabled(true);
                toolbar.setNavigationIcon(R.drawable.toggle_button);
            }
            drawerToggle.syncState();
        }
    }

    private void setLocale() {
        // An empty stored language means the app follows the system locale; any other value is
        // handed to Lingver as the locale to use.
        String locale = preferences.getString("application_language", "");

        if (locale.isEmpty()) {
            Lingver.getInstance().setFollowSystemLocale(this);
        } else {
            Lingver.getInstance().setLocale(this, locale);
        }
    }

    /**
     * Initializes the toolbar
     */
    private void setToolbar() {
        // The toolbar becomes the support action bar, but its built-in title is hidden because
        // textTitle carries the title instead.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);     // Show toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false); // Hide default toolbar text
            actionBar.setDisplayShowTitleEnabled(false);  // Hide default toolbar text
        }

        // Runs again from updateTheme and on tablet configuration changes, so every view lookup
        // and colour here is redone and the static references are replaced.
        theme.setToolbar(R.id.toolbar);
        toolbar.setBackgroundResource(theme.getToolbarBackgroundResource());

        textTitle = toolbar.findViewById(R.id.textTitle);
        textTitle.setTextColor(theme.getToolbarTextColor());

        // One text colour, taken from the theme, is reused for the search field, the cancel icons
        // and the category spinner.
        int textColor = theme.getToolbarTextColor();

        // Initializing toolbar buttons
        actionButtonAccount = theme.setActionButton(R.id.actionButtonAccount);
        actionButtonAdd = theme.setActionButton(R.id.actionButtonAdd);
        actionButtonDate = theme.setActionButton(R.id.actionButtonDate);
        actionButtonConfig = theme.setActionButton(R.id.actionButtonConfig);
        actionButtonAddCategories = theme.setActionButton(R.id.actionButtonAddCategories);
        actionButtonSave = theme.setActionButton(R.id.actionButtonSave);
        actionButtonScheduled = theme.setActionButton(R.id.actionButtonSheduled);
        actionButtonTransfer = theme.setActionButton(R.id.actionButtonTransfer);

        actionButtonShare = theme.setActionButton(R.id.actionButtonShare);
        actionButtonSearch = theme.setActionButton(R.id.actionButtonSearch);
        actionButtonMenu = theme.setActionButton(R.id.actionButtonMenu);

        // Toolbar search
        layoutSearch = toolbar.findViewById(R.id.layoutSearch);
        // The search field and its cancel icons live in layoutSearch, which setToolbarEnabled
        // shows for search mode.
        editSearch = theme.setEditText(R.id.editSearch);
        editSearch.setTextColor(textColor);
        imageCancelSearch = toolbar.findViewById(R.id.imageCancelSearch);
        theme.changeDrawableColor(imageCancelSearch, textColor);
        imageCancelFilter = toolbar.findViewById(R.id.imageCancelFilter);
        theme.changeDrawableColor(imageCancelFilter, textColor);

        // Toolbar category
        layoutCategories = toolbar.findViewById(R.id.layoutCategories);
        // The category spinner sits in layoutCategories, which setToolbarEnabled shows for filter
        // mode.
        spinnerCategories = theme.setSpinner(R.id.spinnerCategories);
        spinnerCategories.setTextColor(textColor);

        textFilter = toolbar.findViewById(R.id.textFilter);
        // The filter hint uses a fixed grey instead of the theme's toolbar colour.
        textFilter.setTextColor(getResources().getColor(R.color.grey_500));

        actionButtonIGetIt = toolbar.findViewById(R.id.actionButtonIGetIt);
        // The "got it" button returns to home; displayFragment hides it on every screen change.
        actionButtonIGetIt.setOnClickListener(this::onToolbarHomeClicked);
    }

    /**
     * Shows the dialog to select the default currency
     */
    private void showDialogCurrencies(TextView text) {

        // The list comes straight from the database; choosing a row only fills the caller's
        // TextView and closes this list, leaving confirmation to the verify-currency dialog.
        List<ModelCurrency> listCurrencies = database.getListRowCurrencies("XXX");

        // Display dialog with list view
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCurrencies(this, listCurrencies));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            text.setText(listCurrencies.get(position).getIsoCode());
            dialog.dismiss();
        });
    }

    /**
     * Shows dialogue to enable controller buttons
     */
    private void showDialogEnableButtons() {
        // Yes stores the floating-button preference and shows the button; No only closes the
        // dialog.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonBack = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_enable_add_buttons);
        buttonOk.setText(R.string.button_yes);
        buttonBack.setText(R.string.button_no);
        buttonOk.setOnClickListener(v -> onEnableButtonsConfirmed(dialog, v));
        buttonBack.setOnClickListener(v -> onEnableButtonsCancelled(dialog, v));
    }

    /**
     * Shows reminder dialog for license update
     */
    private void showDialogLicenseUpdate() {
        // The two accent texts open the store for the app or for the license package, and Close
        // only dismisses the dialog.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_update, false);

        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView textUpdateApp = customDialog.setTextAccent(R.id.textUpdateApp);
        TextView textUpdateLicense = customDialog.setTextAccent(R.id.textUpdateLicense);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        textUpdateApp.setOnClickListener(v -> onAppUpdateClicked(dialog, v));
        textUpdateLicense.setOnClickListener(v -> onLicenseStoreClicked(dialog, v));
        buttonClose.setOnClickListener(v -> onLicenseUpdateCancelled(dialog, v));
    }

    /**
     * Configures, displays and dismisses the currency selection dialog
     */
    private void showDialogVerifyCurrency() {
        // Made non-cancelable so it can only be closed by confirming a currency other than the
        // placeholder in onCurrencyConfirmClicked.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_verify_currency, true);
        dialog.setCancelable(false);
        customDialog.setImageDialog(R.id.imageCurrency);
        customDialog.setTextDialog(R.id.textBody);
        customDialog.setTextDialog(R.id.text1);
        TextView textCurrency = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        Button button = customDialog.setButtonDialog(R.id.buttonOk);

        textCurrency.setOnClickListener(v -> onCurrencyFieldClicked(textCurrency, v));
        button.setOnClickListener(v -> onCurrencyConfirmClicked(textCurrency, dialog, v));
    }

    /**
     * Metodo ejecutado para iniciar el tutorial.
     */
    private void startToolShowDrawer() {

        // The tour targets the toolbar navigation icon, which a tablet in landscape does not have,
        // so it is skipped there.
        if (!functions.isTabletLandscape()) {

            // Tapping the highlighted icon opens the drawer; dismissing the tour does nothing
            // more.
            TapTargetView.Listener openDrawerListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    drawerLayout.openDrawer(GravityCompat.START);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            String title = getString(R.string.tutor_drawer_title_01);
            String text = getString(R.string.tutor_drawer_text_01);

            // The target is not tinted and can be cancelled by the user.
            TapTargetView.showFor(this,
                    TapTarget.forToolbarNavigationIcon(toolbar, title, text)
                            .id(1)
                            .outerCircleColor(R.color.tourBackground)
                            .targetCircleColor(R.color.tourCircle)
                            .textColor(R.color.tourTextColor)
                            .cancelable(true)
                            .drawShadow(true)
                            .tintTarget(false),
                    openDrawerListener);
        }
    }

    /**
     * Updates the character preferences to integer
     */
    private void updateNumericPreferences() {

        // Runs once: the done flag is written in the same apply as the numeric values, so later
        // launches skip it.
        boolean finished = preferences.getBoolean("update_numeric_preferences", false);

        if (!finished) {
            // Every month-based screen preference starts at the current month, the weekly backup
            // at the current week of the month, and the list year at the current year, all taken
            // from today's date.
            String date = functions.getDate();
            int year = functions.getYearInteger(date);
            int month = functions.getMonthInteger(date);
            int weekOfMonth = functions.getWeekInteger(date);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("update_numeric_preferences", true);
            editor.putInt("automatic_backup_weekly", weekOfMonth);
            editor.putInt("report_category_month_number", month);
            editor.putInt("report_date_month_number", month);
            editor.putInt("trend_month_number", month);
            editor.putInt("views_month_number", month);
            editor.putInt("automatic_backup_monthly", month);
            editor.putInt("list_month_number", month);
            editor.putInt("list_year_number", year);
            editor.apply();
        }
    }

    /**
     * Checked is the currency is empty
     */
    private void verifyCurrency() {

        // An empty code is reported to analytics as "EMPTY" and opens the blocking currency
        // dialog; otherwise the stored code is reported. It must run on the main thread because it
        // may show a dialog.
        String currency = database.getISOCode();

        if (currency.isEmpty()) {
            Log.i(TAG, "Currency is empty!");
            analytics.setTracker("currency", "EMPTY");
            showDialogVerifyCurrency(); // Show this message the first time
        } else {
            Log.i(TAG, "Currency: " + database.getISOCode());
            analytics.setTracker("currency", currency);
        }
    }

    /**
     * Start activity for LicensePurchase
     */
    private void startActivityLicensePurchase() {
        Intent intent = new Intent(ActivityMain.this, ActivityLicensePurchase.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Called from the card views to change the displayed fragment
     */
    @Override
    public void changeFragment(int position) {
        // Card views pass the same ids as the drawer, so they go through the same displayFragment
        // path.
        displayFragment(position);
    }

    /**
     * Called when it is necessary to show or hide the controller buttons in the toolbar
     */
    @Override
    public void setToolbarEnabled(boolean enabled, String function) {

        // true means the movement list is entering search or filter mode: the drawer is locked,
        // the title and normal buttons are hidden and the floating button disappears. false
        // reverses this, with the floating button again subject to showFloatingButton.
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            actionButtonAccount.setVisibility(View.GONE);
            actionButtonSearch.setVisibility(View.GONE);
            actionButtonMenu.setVisibility(View.GONE);
            textTitle.setVisibility(View.GONE);
            floatingActionButton.setVisibility(View.GONE);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            actionButtonAccount.setVisibility(View.VISIBLE);
            actionButtonSearch.setVisibility(View.VISIBLE);
            actionButtonMenu.setVisibility(View.VISIBLE);
            textTitle.setVisibility(View.VISIBLE);
            showFloatingButton();
        }

        // Search mode shows the empty search bar, forces the keyboard open and focuses the field;
        // leaving it hides both. Any other function string changes only the shared buttons above.
        if (function.equals("search")) {
            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                if (enabled) {
                    layoutSearch.setVisibility(View.VISIBLE); // Display search view empty
                    // The keyboard toggling is skipped when the input service is not available,
                    // but the drawer toggle is still synced.
                    keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    editSearch.requestFocus();
                } else {
                    layoutSearch.setVisibility(View.GONE);
                    keyboard.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                }
            }
            drawerToggle.syncState();
        }

        // Filter mode shows the share button and the category bar and resets the filter label to
        // its default text.
        if (function.equals("filter")) {
            if (enabled) {
                actionButtonShare.setVisibility(View.VISIBLE);
                layoutCategories.setVisibility(View.VISIBLE); // Display categories
                textFilter.setText(R.string.add_category);  // Text default

            } else {
                actionButtonShare.setVisibility(View.GONE);
                layoutCategories.setVisibility(View.GONE);
            }
        }
    }

    private void setToolbarTitle(int title) {
        // Sets the action bar title, which stays hidden, and the visible textTitle, so both always
        // agree.
        toolbar.setTitle(title);
        textTitle.setText(title);
    }

    /**
     * The instance state is intentionally not saved
     **/
    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The construction order matters: functions supplies the preferences, and theme and
        // customDialog must exist before the toolbar, drawer and dialogs are built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        functions = new Functions(this);
        preferences = functions.getSharedPreferences();
        theme = new Theme(this, findViewById(android.R.id.content));
        customDialog = new CustomDialog(this);
        isTablet = functions.isTablet();
        isLandscape = functions.isTabletLandscape();
        analytics = new SetAnalytics(this);
        iconFactory = new IconFactory(this);
        updateManager = new UpdateManager(this);

        // The location request, the license check with its update reminder, and the preference
        // migration all run before the database is opened.
        requestLocation();
        checkLicenseOnDevice(true);
        updateNumericPreferences();

        // Methods used on tablets and smartphones
        openDatabase();
        // Floating button, toolbar and drawer must all exist before displayFragment, which touches
        // actionMenu, every action button and listModelDrawer.
        setFloatingButton();
        setToolbar();
        setListDrawer();

        // Initializing ads controllers
        interstitialManager = new InterstitialManager(this);
        interstitialManager.requestNewInterstitial();
        bannerManager = new BannerManager(this);
        bannerManager.initializeAdMob();
        // The banner manager is handed the floating button built above.
        bannerManager.setFloatingActionButton(floatingActionButton);

        displayFragment(FRAGMENT_HOME);

        // The background setup starts only after the first screen is shown, and its UI checks are
        // posted back later.
        initializeOnBackground();
        confirmWayToAddRecords();

        // A separate PurchaseManager instance is started here; the drawer and onResume make their
        // own instances to read the license state.
        PurchaseManager billingPurchase = new PurchaseManager(this);
        billingPurchase.execute();

        new NotificationTools(this);

        // The stored language is applied last, after the first screen is already shown.
        setLocale();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1501 gets a short toast when the result is not RESULT_OK; no other code is
        // handled here.
        switch (requestCode) {
            case 1501:
                if (resultCode != RESULT_OK)    // Exited without success
                    Toast.makeText(this, R.string.message_drive_02, Toast.LENGTH_SHORT).show();
                break;
        }
        // Photos taken or chosen in the record editor of MenuRecords.
        MenuRecords.attendActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera and gallery permissions asked by the record editor of MenuRecords.
        MenuRecords.attendPermissionsResult(requestCode, grantResults);
    }

    /**
     * Use this method to make a transition on the back button to open the drawer menu
     */
    @Override
    public void onBackPressed() {

        // The drawer is closed first on every back press, whatever else happens next.
        drawerLayout.closeDrawer(layoutDrawer); // Close drawer is opened

        // When is opened Fragment_Movement_List
        if (currentFragment == FRAGMENT_MOVEMENT_LIST) {
            if (FragmentMovementList.isSearchModeEnable() || FragmentMovementList.isFilterModeEnable()) {
                restoreToolbar(); // Restore toolbar
            }
        }

        // Open the main page for all fragments
        if (currentFragment != FRAGMENT_HOME) {
            displayFragment(FRAGMENT_HOME);
            return;
        }

        // Second press inside the window: the default back handling runs and then the database
        // connection is closed.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            database.closeDatabase(); // Close the database connection when the back button is pressed
            return;
        }

        // Trace: first press on home raises the flag, closes the floating menu and shows the
        // toast; a second press within 2000 ms exits; later than that, resetDoubleBackPressed has
        // already cleared the flag, so the press counts as a first press again.
        doubleBackToExitPressedOnce = true;
        if (actionMenu.isOpen())
            actionMenu.close(true);
        functions.toast(R.string.message_toast_10);

        new Handler(Looper.getMainLooper()).postDelayed(this::resetDoubleBackPressed, 2000);
    }

    /**
     * Called when the device configuration changes
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        // The drawer toggle must be told about the change so its icon state stays correct.
        super.onConfigurationChanged(config);

        // Forward the configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(config);

        // Checks if the layout is for tablet and updates landscape mode
        if (getResources().getBoolean(R.bool.isTablet)) {
            isTablet = true;
        }
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // When using tablet
        if (isTablet) {

            // Reload the layout
            setContentView(R.layout.activity_main);
            // Initialize views on tablets
            setFloatingButton();
            setToolbar();
            setListDrawer();
            bannerManager.setBanner(R.string.id_admob_banner_main);
            displayFragment(currentFragment);
        }
    }


    /**
     * Crea el boton flotante para ejecutar un evento y agregar un registro ya sea
     * ingreso o egreso a la base de datos
     */
    @Override
    public void setFloatingButton() {
        // Create the floating button
        int backgroundColor = theme.getFloatingButtonBackgroundDrawable();
        // The theme supplies the drawable resource id for the main button background.
        floatingActionButton = createFloatingButton(backgroundColor);

        // Button options add income, expense and transference
        buttonTransfer = createSubActionButton(R.drawable.fab_image_transfer, R.drawable.floating_button_purple);
        buttonAddIncome = createSubActionButton(R.drawable.fab_image_income, R.drawable.floating_button_green);
        buttonAddExpense = createSubActionButton(R.drawable.fab_image_expense, R.drawable.floating_button_red);

        // Added the options to the floating button
        actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(buttonTransfer)
                .addSubActionView(buttonAddIncome)
                .addSubActionView(buttonAddExpense)
                .attachTo(floatingActionButton)
                .enableAnimations()
                .build();

        // The new button starts hidden; displayFragment or showFloatingButton shows it when the
        // screen and the setting allow.
        hideFloatingButton();
    }

    /**
     * Selecciona el tema
     */
    @Override
    public void updateTheme(String name) {
        // Called from settings. The drawer, landscape panel, banner area and drawer list get the
        // new theme's backgrounds, and the adapter is refreshed so the rows are redrawn.
        theme.setNewTheme(name);
        layoutDrawer.setBackgroundResource(theme.getDrawerBackgroundResource());
        layoutLandScape.setBackgroundResource(theme.getDrawerBackgroundResource());
        findViewById(R.id.layoutBanner).setBackgroundResource(theme.getBackgroundResource());
        listDrawer.setBackgroundResource(theme.getDrawerBackgroundResource());
        adapterDrawer.notifyDataSetChanged();

        // Establece y actualiza colores
        floatingActionButton.setBackgroundResource(theme.getFloatingButtonBackgroundDrawable());
        theme.setTextDrawer(R.id.textAppName);
        theme.setTextDrawer(R.id.textAppVersion).setText(appVersion);

        // Rebuilding the toolbar redoes its colours and replaces the static action button
        // references.
        setToolbar();
    }

    /**
     * Sincroniza el estado del boton del menu lateral
     */
    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Libera el banner al destruir la activity
     */
    @Override
    public void onDestroy() {

        // Disable Banner
        bannerManager.setDestroy();
        super.onDestroy();
    }

    /**
     * Es llamado cuando la activity vuelve al primer plano
     */
    @Override
    public final void onResume() {
        super.onResume();

        // false keeps the license update reminder from showing on resume; it is only shown on
        // create.
        checkLicenseOnDevice(false);

        // Actualiza el widget solo si esta agregado
        WidgetHandler widgetHandler = new WidgetHandler(this, this);
        if (widgetHandler.isPresent())
            widgetHandler.update();

        // Home's title is set again because other screens or modes may have changed the title
        // text.
        if (currentFragment == FRAGMENT_HOME)
            setToolbarTitle(R.string.title_home);

        // An open floating menu is left as it is.
        if (isFragmentForFAB && !actionMenu.isOpen())
            showFloatingButton();

        // Show app tutorial preview
        if (preferences.getBoolean("tour_show_drawer", false)) {
            preferences.edit().putBoolean("tour_show_drawer", false).apply();
            startToolShowDrawer();
        }

        // The version label combines the app version with the professional or free text, depending
        // on the license state checked at this moment.
        PurchaseManager purchase = new PurchaseManager(this);
        if (purchase.isLicensed())
            appVersion = functions.getAppVersion() + " - " + getString(R.string.professional);
        else
            appVersion = functions.getAppVersion() + " - " + getString(R.string.free);

        // After resuming the banner, the drawer is rebuilt so the new version label and the
        // current license state appear in it.
        bannerManager.setResume();
        setApplicationColor();
        setListDrawer();
    }


    @Override
    public final void onStop() {
        super.onStop();
        // The update listener is unregistered whenever the screen stops; the null check covers a
        // stop before onCreate has built the manager.
        if (updateManager != null)
            updateManager.unregisterListener();
    }


}
