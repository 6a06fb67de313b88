/*
 * Lets the user enter one expense or income (amount, account, category, date, time, detail and
 * photos) and writes it to the database as a movement signed "-" or "+". onCreateView themes the
 * views, restores date and time, and wires each field to a picker dialog. saveMovement validates
 * in a fixed order, writes the row, plays a roll-out/roll-in animation that clears the form, and
 * may ask for an app rating. The host must be an ActivityAddRecords that implements
 * OnToolTipListener, because it receives this page's save action and shows the tour's exit
 * tooltips. For expenses, a tour chains tooltips from amount to category to save, and shared
 * preferences carry state to and from the category editor.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.florent37.viewtooltip.ViewTooltip;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * One instance serves one page. Sign, date, time and account live in fields, so they outlast a
 * rebuild of the view while the instance lives.
 */
public class FragmentAddExpense extends Fragment {

    private static final String TAG = "FRAGMENT_ADD_EXPENSE";

    /**
     * Duration in milliseconds of the shake that marks a missing amount, category or account.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500;
    /**
     * Serves both as the length of each roll animation and as the delay before the card rolls back
     * in and the form clears, in milliseconds.
     */
    private static final int SAVE_ANIMATION_DELAY = 180;

    /**
     * Type codes handed to the host's OnToolTipListener.show, which decides what each one
     * displays.
     */
    public static final int TOOLTIP_EXIT = 1;
    public static final int TOOLTIP_REMEMBER = 2;

    private Activity activity;
    private Context context;
    private Functions functions;
    private Theme theme;

    private SharedPreferences preferences;
    private CapturePhotos capture;
    private Database database;
    private SetAnalytics analytics;
    private CustomDialog customDialog;
    /**
     * The host activity, cast in onAttach; the tour's exit steps hand it a TapTargetView listener
     * and one of the TOOLTIP_ codes.
     */
    private OnToolTipListener toolTipListener;

    private TextView spinnerAccount, spinnerCategory, textDate, textTime;
    private ImageView imageAccount, imageCategory;
    private CardView cardView;
    private RelativeLayout layoutAmount, layoutAccount, layoutCategory;

    private EditText editAmount, editDetail;
    private Button buttonSave;

    /**
     * Movement date as produced by functions.getDate or returned by the calendar dialog; it is
     * passed unchanged to the database.
     */
    private String currentDate;
    private String account;
    // "+" when the host opens this page for incomes (newInstance); an expense otherwise.
    private String sign = "-";
    /**
     * Chosen time, taken from the clock on the first view creation and changed afterwards only by
     * the time picker.
     */
    private int hour, minute, amPm;

    /**
     * Set once a save passes validation and cleared by resetViews after the save animation, so
     * another save request in that window writes nothing.
     */
    private boolean isSaving = false;
    /**
     * True while the expense tour runs; the exit steps clear it, after which the tour's tooltip
     * triggers do nothing.
     */
    private boolean isOnTour = false;
    /**
     * Limits the category tooltip to one showing per instance, since the amount watcher fires on
     * every keystroke.
     */
    private boolean isShownCategory = false;
    /**
     * Guards the one-time capture of the current date and time, so a rebuilt view keeps the values
     * the user picked.
     */
    private boolean isFirstOpen = true;

    /**
     * The host activity must implement this; onAttach throws ClassCastException otherwise.
     */
    public interface OnToolTipListener {
        void show(TapTargetView.Listener listener, int type);
    }

    /**
     * The same page for incomes: sign "+" lists the income categories and saves an income.
     */
    public static FragmentAddExpense newInstance(String sign) {
        // The sign goes into the arguments bundle so it survives recreation of the fragment;
        // onCreateView reads it back with "-" as the default.
        FragmentAddExpense fragment = new FragmentAddExpense();
        Bundle arguments = new Bundle();
        arguments.putString("sign", sign);
        fragment.setArguments(arguments);
        return fragment;
    }

    private boolean isIncome() {
        return sign.equals("+");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the context is an Activity; the cast fails for any other context.
        activity = (Activity) context;
        this.context = context;
        try {
            toolTipListener = (OnToolTipListener) activity;
        } catch (ClassCastException cce) {
            // Rethrown with the activity's description so the failing host is named in the error.
            throw new ClassCastException(activity.toString());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_records, container, false);
        if (getArguments() != null) {
            // Without arguments the page stays an expense page.
            sign = getArguments().getString("sign", "-");
        }

        capture = new CapturePhotos(context, this);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        theme = new Theme(context, view);

        // Resolved first because setAccount further down needs both the name and its icon from the
        // database.
        account = getSelectedAccount();
        preferences = functions.getSharedPreferences();

        theme.setLayoutMain(R.id.layoutMain);

        cardView = theme.setCardView(R.id.cardView1);
        theme.setCardView(R.id.cardView2);

        layoutAmount = view.findViewById(R.id.layoutAmount);
        layoutAccount = view.findViewById(R.id.layoutAccount);
        layoutCategory = view.findViewById(R.id.layoutCategory);

        View imageCalculator = theme.setImageView(R.id.imageCalculator);
        ImageView imageAmount = view.findViewById(R.id.imageAmount);
        imageAmount.setImageResource(isIncome() ? R.drawable.cristal_add_income : R.drawable.cristal_add_expense);
        imageCategory = view.findViewById(R.id.imageCategory);
        imageAccount = view.findViewById(R.id.imageAccount);

        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);

        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        textDate = theme.setSpinner(R.id.textDate);
        textTime = theme.setSpinner(R.id.textTime);

        theme.setLayoutLine(R.id.layoutLine1);
        theme.setLayoutLine(R.id.layoutLine2);

        capture.setPhotoViews(view);
        // Sets the account label and icon, and also resets the category to its placeholder.
        setAccount(account, database.getAccountIcon(account));

        if (isFirstOpen) {
            isFirstOpen = false;
            currentDate = functions.getDate();
            hour = functions.getHour();
            minute = functions.getMinute();
            amPm = functions.getAmPm();
        }
        // The labels are rebuilt from the fields on every view creation, so a recreated view shows
        // the earlier choice.
        textDate.setText(functions.getDateToDisplay(currentDate));
        textTime.setText(functions.getTimeToDisplay(functions.getTime(hour, minute, amPm)));

        // The tour flag is read from preferences on every view creation; it is on until
        // startToolExit or startToolRememberExit clears it, so the tour runs once.
        isOnTour = !isIncome() && preferences.getBoolean("tour_add_expense", true);
        Log.i("APP_TOUR", "isOnTour: " + isOnTour);

        if (isOnTour) {
            // beforeTextChanged sees the text as it was before the edit, so the first digit typed
            // into an empty field does not trigger the category tooltip but the second one does.
            // For example, when typing "5" then "2", the text before "2" is "5", which is neither
            // empty nor "0".
            editAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    String text = editAmount.getText().toString();
                    if (!text.equals("0") && !text.isEmpty()) {
                        startToolTipAddCategory();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // First tour step: a tooltip on the amount field.
            startToolTipAddExpense();
        }

        imageCalculator.setOnClickListener(this::handleCalculatorClick);
        spinnerCategory.setOnClickListener(this::handleCategoriesClick);
        spinnerAccount.setOnClickListener(this::handleAccountsClick);
        textDate.setOnClickListener(this::handleCalendarClick);
        textTime.setOnClickListener(this::handleTimeClick);
        theme.setImageView(R.id.imageCamera).setOnClickListener(v -> capture.takePhotoFromCamera());
        theme.setImageView(R.id.imageGallery).setOnClickListener(v -> capture.takePhotoFromGallery());
        // The income-category shortcut is always hidden. The expense-category image opens the
        // editor for both signs, and the sign chooses which list it shows.
        theme.setImageView(R.id.imageIncomeCategory).setVisibility(View.GONE);

        View imageExpenseCategory = theme.setImageView(R.id.imageExpenseCategory);
        imageExpenseCategory.setOnClickListener(this::handleEditCategoriesClick);

        buttonSave = theme.setButtonSave(R.id.buttonSave);
        buttonSave.setOnClickListener(this::handleSaveClick);

        ((ActivityAddRecords) activity).setSaveExpense(this::saveMovement);

        // A stored 0 hides the save button but keeps its space, and saving then relies on the
        // host's callback. Any other value, including the default 1, leaves the button visible.
        int buttonSaveState = preferences.getInt("button_save", 1);
        if (buttonSaveState == 0) {
            buttonSave.setVisibility(View.INVISIBLE);
        }

        // Requests focus and the keyboard 250 ms later, after onCreateView has returned the view.
        Handler handler = new Handler();
        handler.postDelayed(this::showKeyboard, 250);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a category that was created or deleted in the category editor while this page
        // was away.
        updateCategoryNew();
        // Created here, before any save can run, because saveMovement reports each new record
        // through it.
        analytics = new SetAnalytics(context);
        // Only the page shown is resumed, so the activity's save action becomes this page's.
        ((ActivityAddRecords) activity).setSaveExpense(this::saveMovement);
        // Pager index 1 (0 for incomes) is taken to mean this page is showing; only then does the
        // amount field get focus.
        if (preferences.getInt("pager_index", 0) == (isIncome() ? 0 : 1)) {
            editAmount.requestFocus();
        }
    }

    private void handleCalculatorClick(View view) {
        showDialogCalculator();
    }

    private void handleCategoriesClick(View view) {
        showDialogCategories();
    }

    private void handleAccountsClick(View view) {
        showDialogAccounts();
    }

    private void handleCalendarClick(View view) {
        showDialogCalendar();
    }

    private void handleTimeClick(View view) {
        showDialogTime();
    }

    private void handleEditCategoriesClick(View view) {
        // These flags are read outside this class; fragment_categories_list is 0 for income and 1
        // for expense categories. On return, onResume consumes the result through
        // updateCategoryNew.
        preferences.edit().putBoolean("hide_tab_layout", true).apply();
        preferences.edit().putInt("fragment_categories_list", isIncome() ? 0 : 1).apply();
        preferences.edit().putBoolean("activity_add_records", true).apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    private void handleSaveClick(View view) {
        saveMovement();
    }

    /**
     * The account field and the label both take the picked name, because validation checks the
     * field while the written row uses the label.
     */
    private void selectAccount(List<ModelAccounts> listAccounts, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelAccounts model = listAccounts.get(position);
        account = model.getAccount();
        setAccount(model.getAccount(), model.getResource());
        dialog.dismiss();
    }

    private void applyCalculatorResult(String result) {
        // An empty result leaves the current amount untouched.
        if (!result.isEmpty()) {
            editAmount.setText(result);
        }
    }

    private void applyCalendarDate(String dateTime) {
        // An empty result keeps the previous date.
        if (!dateTime.isEmpty()) {
            currentDate = dateTime;
            textDate.setText(functions.getDateToDisplay(dateTime));
        }
    }

    private void selectCategory(List<ModelCategories> listCategories, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelCategories model = listCategories.get(position);
        // Picking a category also moves the tour to its save step; outside the tour,
        // startToolTipSave does nothing.
        imageCategory.setImageResource(model.getResource());
        spinnerCategory.setText(model.getCategory());
        spinnerCategory.setTextColor(theme.getEditTextColor());
        startToolTipSave();
        dialog.dismiss();
    }

    private void handleGotItClick(Dialog dialog, View view) {
        startToolExit();
        dialog.dismiss();
    }

    private void handleRememberGotItClick(Dialog dialog, View view) {
        startToolRememberExit();
        dialog.dismiss();
    }

    private void handleRateAppOk(Dialog dialog, View view) {
        preferences.edit().putBoolean("ask_rate", false).apply();
        openGooglePlay();
        dialog.dismiss();
    }

    private void handleRateLater(int currentGoal, Dialog dialog, View view) {
        // Postpones the rating prompt by 20 saves from the goal that triggered it: a prompt shown
        // at 20 comes back at 40.
        int goal = currentGoal + 20;
        preferences.edit().putInt("goal_to_ask", goal).apply();
        dialog.dismiss();
    }

    private void handleRateCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking "don't show" stores ask_rate as false, and unchecking it stores true again.
        preferences.edit().putBoolean("ask_rate", !isChecked).apply();
    }

    private void applyTime(RadialPickerLayout radialPickerLayout, int hour, int minute, int amPm) {
        this.hour = hour;
        this.minute = minute;
        // The am/pm marker is derived from the picked hour through functions.getAmPm rather than
        // taken from the picker's argument, and the label is rebuilt from the three fields.
        this.amPm = functions.getAmPm(hour);
        textTime.setText(functions.getTimeToDisplay(functions.getTime(this.hour, this.minute, this.amPm)));
    }

    private void animateSave(Techniques technique) {
        // Second half of the save animation; the form is cleared as the card rolls back in, which
        // also allows saving again.
        YoYo.with(technique).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
        resetViews();
    }

    private void openGooglePlay() {
        // Tries the store's market scheme first; if no app handles it, the
        // ActivityNotFoundException falls back to opening the web address.
        String url = "market://" + functions.getPackageApp();
        String urlApp = "http://play.google.com/store/apps/" + functions.getPackageApp();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp)));
        }
    }

    private void resetSpinnerCategory() {
        // Restores the placeholder text that saveMovement compares against to tell that no
        // category was chosen.
        imageCategory.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageCategory, theme.getTextColor());
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(theme.getTextColor());
    }

    private void resetViews() {
        editAmount.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        // The account stays selected between saves; only the amount, detail, category and photos
        // are cleared.
        spinnerAccount.setText(account);
        capture.clearPhotos();
        isSaving = false;
    }

    private void saveMovement() {
        // Ignored while a previous save is still animating.
        if (!isSaving) {
            String amount = editAmount.getText().toString();
            String category = spinnerCategory.getText().toString();
            String placeholder = context.getString(R.string.spinner_category);

            // The checks stop at the first failure, in this order: amount empty, "0" or containing
            // a minus; category still the placeholder; account empty; amount not a valid number.
            // For example, "-5" shakes the amount row, while "abc" passes the first three checks
            // and reaches the attention dialog.
            if (amount.equals("") || amount.equals("0") || amount.contains("-")) {
                startAnimationAmount();
            } else if (category.equals(placeholder)) {
                startAnimationCategory();
            } else if (account.equals("")) {
                startAnimationAccount();
            } else if (functions.isNotValidDouble(amount)) {
                String message = context.getString(R.string.message_attention_46);
                customDialog.showDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
            } else {
                // Set before the write, so a tap during the animation or the tour's save target
                // cannot write a second row.
                isSaving = true;
                String detail = editDetail.getText().toString();
                String accountExpense = spinnerAccount.getText().toString();
                String categoryExpense = spinnerCategory.getText().toString();
                String timeCalendar = textTime.getText().toString();
                // The displayed time is converted to the app's stored form, and date plus time
                // then yield the row's unique index.
                String timeApp = functions.getTimeApp(timeCalendar);
                String uniqueDateIdx = database.getUniqueDateIdx(currentDate, timeApp);

                // Temporary photos are saved before their names are read into the row.
                capture.saveTempPhotos();

                // The amount is formatted before the write, and the sign marks the row as an
                // expense or an income.
                database.writeMovement(0, accountExpense, categoryExpense, functions.getFormattedValue(amount), sign, detail,
                        currentDate, timeApp, uniqueDateIdx, capture.getPhotoNames(), "",true, false);

                // Focus returns to the amount field so the next entry can be typed at once.
                editAmount.requestFocus();
                functions.toast(R.string.message_toast_01);
                startAnimationSave();
                // Counts this save toward the rating prompt, whether or not the prompt appears.
                showDialogSuggestionRateApp();

                analytics.setTracker("new_record", isIncome() ? "income" : "expense");
            }
        }
    }

    private String getSelectedAccount() {
        String account = database.getFirstSelectedAccount();
        // When the first selected account is the localized "all" entry, the first listed account
        // is used instead, or the localized cash name if no accounts are listed.
        if (account.equals(context.getString(R.string.all))) {
            List<String> accounts = database.getListAccounts();
            if (!accounts.isEmpty()) {
                account = accounts.get(0);
            } else {
                account = context.getString(R.string.cash);
            }
        }
        return account;
    }

    private void setAccount(String nameAccount, int resource) {
        // Changing the account clears the category, because categories are queried with the
        // account.
        imageAccount.setImageResource(resource);
        spinnerAccount.setText(nameAccount);
        resetSpinnerCategory();
    }

    private void showDialogAccounts() {
        ArrayList<ModelAccounts> listAccounts = database.getListRowAccounts(account);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), listAccounts));
        // The dialog is captured in the click lambda so that the selection can dismiss it.
        listView.setOnItemClickListener((parent, view, position, id) -> selectAccount(listAccounts, dialog, parent, view, position, id));
    }

    private void showDialogCalculator() {
        String amount = editAmount.getText().toString();
        DialogCalculator.newInstance(context, amount, this::applyCalculatorResult).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    private void showDialogCalendar() {
        DialogCalendar.newInstance(context, currentDate, this::applyCalendarDate).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    private void showDialogCategories() {
        String category = spinnerCategory.getText().toString();
        // Categories are queried by the current text, the sign and the account, so the income and
        // expense pages list different categories.
        ArrayList<ModelCategories> listCategories = database.getListRowCategories(category, sign, account, false);

        if (!listCategories.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterCategoriesSelection(context, functions.isTablet(), listCategories));
            listView.setOnItemClickListener((parent, view, position, id) -> selectCategory(listCategories, dialog, parent, view, position, id));
        } else {
            // With no matching categories, the user is offered to create some for this account
            // instead of seeing an empty list.
            customDialog.showDialogCreateCategories(account);
        }
    }

    private void showDialogCongratulations() {
        // Reached from the tour's save target; outside the tour nothing is shown.
        if (isOnTour) {
            // Stored before the user picks either button; the flag is read outside this class.
            preferences.edit().putBoolean("tour_show_drawer", true).apply();
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_congratulations, true);
            TextView textGotIt = dialog.findViewById(R.id.textGotIt);
            TextView textRepeat = dialog.findViewById(R.id.textRepeat);
            textGotIt.setOnClickListener(v -> handleGotItClick(dialog, v));
            textRepeat.setOnClickListener(v -> handleRememberGotItClick(dialog, v));
        }
    }

    private void showDialogSuggestionRateApp() {
        boolean askRate = preferences.getBoolean("ask_rate", true);
        // Both pages count saves under the same key. The count starts at 1 and the goal at 20: the
        // first save reads 1 and stores 2, and the save that reads 20 meets the goal and shows the
        // dialog if ask_rate is still true.
        int savedExpenses = preferences.getInt("saved_expenses", 1);
        int goal = preferences.getInt("goal_to_ask", 20);
        if (savedExpenses >= goal) {
            if (askRate) {
                Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);

                YoYo.with(Techniques.Tada).duration(1000).playOn(dialog.findViewById(R.id.imageHeart));

                customDialog.setTextDialog(R.id.text1);
                customDialog.setTextDialog(R.id.text2);
                View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
                View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
                CheckBox checkDontShow = customDialog.setCheckBoxDialog(R.id.checkDontShow);

                checkDontShow.setVisibility(View.VISIBLE);

                buttonOk.setOnClickListener(v -> handleRateAppOk(dialog, v));
                buttonCancel.setOnClickListener(v -> handleRateLater(goal, dialog, v));
                checkDontShow.setOnCheckedChangeListener((buttonView, isChecked) -> handleRateCheckChanged(buttonView, isChecked));
            }
        }
        // Incremented on every save, whether or not the dialog was shown.
        savedExpenses++;
        preferences.edit().putInt("saved_expenses", savedExpenses).apply();
    }

    private void showDialogTime() {
        // Opened on the activity's framework fragment manager, unlike the calculator and calendar,
        // which use the parent fragment manager; 24-hour mode follows functions.is24HoursMode.
        TimePickerDialog.newInstance(this::applyTime, hour, minute, functions.is24HoursMode()).show(activity.getFragmentManager(), "dialog_fragment_time");
    }

    private void showKeyboard() {
        View view = editAmount.getRootView();
        editAmount.requestFocus();
        // Focus is requested in any case, but the keyboard is toggled only when the root view and
        // the input method service both exist.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // toggleSoftInput flips the current keyboard state rather than forcing it open.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    /**
     * Each failed check shakes its own row for 1.5 s and shows a toast explaining what is missing.
     */
    private void startAnimationAccount() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAccount);
        functions.toast(R.string.message_attention_24);
    }

    private void startAnimationAmount() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAmount);
        functions.toast(R.string.message_attention_01);
    }

    private void startAnimationCategory() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutCategory);
        functions.toast(R.string.message_attention_11);
    }

    private void startAnimationSave() {
        // Rolls the card out, then after the same 180 ms posts animateSave on the main looper to
        // roll it back in and clear the form.
        YoYo.with(Techniques.RollOut).duration(SAVE_ANIMATION_DELAY).playOn(cardView);

        new Handler(Looper.getMainLooper()).postDelayed(() -> animateSave(Techniques.RollIn), SAVE_ANIMATION_DELAY);
    }

    private void startToolExit() {
        // The flag and the stored tour_add_expense are cleared before the tooltip is shown, so
        // repeated calls cannot stack exit tooltips.
        if (isOnTour) {
            isOnTour = false;
            preferences.edit().putBoolean("tour_add_expense", false).apply();

            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    // Tapping the exit target leaves the page as if Back were pressed.
                    activity.onBackPressed();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };
            toolTipListener.show(listener, TOOLTIP_EXIT);
        }
    }

    private void startToolRememberExit() {
        // Ends the tour the same way as startToolExit before asking the host for the remember
        // tooltip.
        if (isOnTour) {
            isOnTour = false;
            preferences.edit().putBoolean("tour_add_expense", false).apply();

            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    startToolExit();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };
            toolTipListener.show(listener, TOOLTIP_REMEMBER);
        }
    }

    private void startToolTipAddCategory() {
        // Shown at most once per instance and only while the tour runs; the tooltip hides after 3
        // seconds or on a tap.
        if (isOnTour && !isShownCategory) {
            String title = context.getString(R.string.tutor_add_expenses_title_03);
            String text = context.getString(R.string.tutor_add_expenses_text_03);
            ViewTooltip.on(spinnerCategory)
                    .text(title + ": " + text)
                    .textSize(TypedValue.COMPLEX_UNIT_DIP, 25)
                    .textColor(getResources().getColor(R.color.tourTextColor))
                    .color(getResources().getColor(R.color.tourBackground))
                    .position(ViewTooltip.Position.BOTTOM)
                    .autoHide(true, 3000)
                    .clickToHide(true)
                    .show();
            isShownCategory = true;
        }
    }

    private void startToolTipAddExpense() {
        // Unlike the other tour steps this method has no tour check; onCreateView calls it only
        // when isOnTour is true.
        String title = context.getString(R.string.tutor_add_expenses_title_02);
        String text = context.getString(R.string.tutor_add_expenses_text_02);
        ViewTooltip.on(editAmount)
                .text(title + ": " + text)
                .textSize(TypedValue.COMPLEX_UNIT_DIP, 25)
                .textColor(getResources().getColor(R.color.tourTextColor))
                .color(getResources().getColor(R.color.tourBackground))
                .position(ViewTooltip.Position.BOTTOM)
                .autoHide(true, 3000)
                .clickToHide(true)
                .show();
    }

    private void startToolTipSave() {
        if (isOnTour) {
            // Tapping the save target performs the real save and then opens the congratulations
            // dialog that ends the tour.
            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    saveMovement();
                    showDialogCongratulations();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            String title = context.getString(R.string.tutor_add_expenses_title_04);
            String text = context.getString(R.string.tutor_add_expenses_text_04);
            // Not cancelable, so this step ends only when the user taps the save button.
            TapTargetView.showFor(activity,
                    TapTarget.forView(buttonSave, title, text)
                            .outerCircleColor(R.color.tourBackground)
                            .targetCircleColor(R.color.tourCircle)
                            .textColor(R.color.tourTextColor)
                            .cancelable(false)
                            .drawShadow(true)
                            .tintTarget(false),
                    listener);
        }
    }

    private void updateCategoryNew() {
        // new_category is written outside this class. The value "delete_category" resets the
        // spinner, and any other non-empty value is shown as the chosen category.
        String newCategory = preferences.getString("new_category", "");
        Log.i(TAG, "updateCategoryNew() - " + newCategory);
        if (!newCategory.isEmpty()) {
            if (newCategory.equals("delete_category")) {
                resetSpinnerCategory();
            } else {
                updateIcon();
                spinnerCategory.setText(newCategory);
                spinnerCategory.setTextColor(theme.getEditTextColor());
            }
        }
        // Both keys are cleared after reading, so each result is applied once and a later resume
        // leaves the spinner as it is.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    private void updateIcon() {
        try {
            // Falls back to a default symbol when the key is absent, or in the catch when the
            // stored id does not resolve to a drawable.
            int savedIcon = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
            imageCategory.setImageResource(savedIcon);
        } catch (Resources.NotFoundException e) {
            imageCategory.setImageResource(R.drawable.cat_symbol_10);
            Log.i(TAG, "error: " + e.getMessage());
        }
    }
}
