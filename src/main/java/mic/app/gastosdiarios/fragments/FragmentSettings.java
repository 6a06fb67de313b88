/*
 * Shows the settings list and applies each choice. getListSettings builds the rows; a click passes
 * the row's ModelSettings index to onSettingClick, which opens a dialog or acts directly. getValue
 * reads back each row's current value from preferences, the database or the theme, and after a
 * change adapter.notifyDataSetChanged redraws the rows so those values follow the new state. The
 * host is cast to OnChangeThemeListener and OnFloatingButtonListener when a theme or floating
 * button is chosen.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelSettings;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The settings screen (drawer entry 13): rows by section, each opening what the app keeps for it.
 * The host (ActivityMain) implements both listeners, so a new theme or floating button reaches the
 * toolbar, the drawer and the button at once.
 */
public class FragmentSettings extends Fragment {

    // ModelSettings indexes; headers are not clickable
    private static final int HEADER = -1;
    /**
     * These are identifiers, not list positions: getListSettings puts backups before reset, and
     * clicks go by getIndex, so rows can be reordered freely.
     */
    private static final int SETTING_THEME = 0;
    private static final int SETTING_FLOATING_BUTTON = 1;
    private static final int SETTING_LANGUAGE = 2;
    private static final int SETTING_CURRENCY = 3;
    private static final int SETTING_CATEGORIES = 4;
    private static final int SETTING_NOTIFICATIONS = 5;
    private static final int SETTING_NOTIFICATION_TIME = 6;
    private static final int SETTING_RESET = 7;
    private static final int SETTING_ABOUT = 8;
    private static final int SETTING_BACKUPS = 9;

    /**
     * Set in onAttach and used as the context for everything created in onCreateView.
     */
    private Activity activity;
    private AdapterSettings adapter;
    private CustomDialog customDialog;
    private Database database;
    private Functions functions;
    private SharedPreferences preferences;
    private Theme theme;
    /**
     * Kept so setTheme can repaint the screen after a new theme is chosen.
     */
    private View view;

    public interface OnChangeThemeListener {
        /**
         * name is one of Theme.THEMES.
         */
        void updateTheme(String name);
    }

    public interface OnFloatingButtonListener {
        void setFloatingButton();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        functions = new Functions(activity);
        preferences = functions.getSharedPreferences();
        customDialog = new CustomDialog(activity);
        database = new Database(activity);

        // The adapter must exist before setTheme, which calls notifyDataSetChanged on it.
        adapter = new AdapterSettings(getListSettings());
        ListView listView = view.findViewById(R.id.listSettings);
        listView.setAdapter(adapter);
        // isEnabled keeps headers from being clicked, so only real setting indexes reach
        // onSettingClick.
        listView.setOnItemClickListener((parent, row, position, id) -> onSettingClick(adapter.getItem(position).getIndex()));
        setTheme();
        return view;
    }

    /**
     * Paints the screen with the current theme, again after the user picks another one.
     */
    private void setTheme() {
        // A new Theme is built each time so theme.color, which getValue reads, reflects the
        // current choice.
        theme = new Theme(activity, view);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setListView(R.id.listSettings);
        adapter.notifyDataSetChanged();
    }

    private List<ModelSettings> getListSettings() {
        List<ModelSettings> list = new ArrayList<>();
        list.add(new ModelSettings(HEADER, R.string.settings_header_appearance));
        list.add(new ModelSettings(SETTING_THEME, R.drawable.settings_theme, R.string.setting_theme, R.string.setting_theme_details));
        list.add(new ModelSettings(SETTING_FLOATING_BUTTON, R.drawable.settings_floating_button, R.string.setting_floating_button, R.string.setting_floating_button_details));
        list.add(new ModelSettings(SETTING_LANGUAGE, R.drawable.settings_language, R.string.setting_language, R.string.setting_language_details));
        list.add(new ModelSettings(HEADER, R.string.settings_header_records));
        list.add(new ModelSettings(SETTING_CURRENCY, R.drawable.settings_currency, R.string.setting_currency, R.string.setting_currency_details));
        list.add(new ModelSettings(SETTING_CATEGORIES, R.drawable.settings_categories, R.string.setting_categories, R.string.setting_categories_details));
        list.add(new ModelSettings(HEADER, R.string.settings_header_reminder));
        list.add(new ModelSettings(SETTING_NOTIFICATIONS, R.drawable.settings_notifications, R.string.setting_notifications, R.string.setting_notifications_details));
        list.add(new ModelSettings(SETTING_NOTIFICATION_TIME, R.drawable.settings_time, R.string.setting_notification_time, R.string.setting_notification_time_details));
        list.add(new ModelSettings(HEADER, R.string.settings_header_data));
        list.add(new ModelSettings(SETTING_BACKUPS, R.drawable.settings_backups, R.string.backups, R.string.setting_backups_details));
        list.add(new ModelSettings(SETTING_RESET, R.drawable.settings_reset, R.string.setting_reset, R.string.setting_reset_details));
        list.add(new ModelSettings(HEADER, R.string.settings_header_information));
        list.add(new ModelSettings(SETTING_ABOUT, R.drawable.settings_about, R.string.setting_about, R.string.setting_about_details));
        return list;
    }

    private void onSettingClick(int index) {
        // HEADER and any unlisted index do nothing.
        switch (index) {
            case SETTING_THEME:
                showDialogTheme();
                break;
            case SETTING_FLOATING_BUTTON:
                showDialogFloatingButton();
                break;
            case SETTING_LANGUAGE:
                showDialogLanguage();
                break;
            case SETTING_CURRENCY:
                showDialogCurrencies();
                break;
            case SETTING_CATEGORIES:
                startActivityEditCategories();
                break;
            case SETTING_NOTIFICATIONS:
                switchNotifications();
                break;
            case SETTING_NOTIFICATION_TIME:
                // The picker opens on the stored time (20:30 when none is stored) and its result
                // goes to applyTime.
                TimePickerDialog.newInstance(this::applyTime, getHours(), getMinutes(), functions.is24HoursMode())
                        .show(activity.getFragmentManager(), "dialog_fragment_time");
                break;
            case SETTING_BACKUPS:
                new DialogBackups(activity).showDialog();
                break;
            case SETTING_RESET:
                showDialogReset();
                break;
            case SETTING_ABOUT:
                customDialog.showDialogAbout();
                break;
        }
    }

    /**
     * The text shown at the end of a row: what is chosen now.
     */
    private String getValue(int index) {
        switch (index) {
            case SETTING_THEME:
                // Theme.THEMES and settings_themes are in the same order, so the index of
                // theme.color names the theme.
                return functions.getElementFromResource(Arrays.asList(Theme.THEMES).indexOf(theme.color), R.array.settings_themes);
            case SETTING_FLOATING_BUTTON:
                // Stored 1-based (default 1) while the array is 0-based: a stored 2 shows the
                // second entry.
                return functions.getElementFromResource(preferences.getInt("floating_button", 1) - 1, R.array.settings_floating_button);
            case SETTING_LANGUAGE:
                List<String> codes = functions.getListFromResource(R.array.settings_language_codes);
                // The codes array is parallel to the languages array, so the stored code's
                // position picks the language name.
                return functions.getElementFromResource(codes.indexOf(preferences.getString("application_language", "")), R.array.settings_languages);
            case SETTING_CURRENCY:
                return database.getISOCode();
            case SETTING_NOTIFICATIONS:
                // Notifications count as on until switched off.
                return getString(isNotificationsEnabled() ? R.string.settings_on : R.string.settings_off);
            case SETTING_NOTIFICATION_TIME:
                return functions.getTimeToDisplay(functions.getTime(getHours(), getMinutes(), functions.getAmPm(getHours())));
            default:
                return "";
        }
    }

    /**
     * A list of the array's items with the current one checked.
     */
    private ListView createListToChoose(Dialog dialog, int index, int arrayId) {
        // getValue supplies the entry to mark as current.
        return functions.createListToChoose(dialog, getValue(index), functions.getListFromResource(arrayId));
    }

    private void showDialogTheme() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = createListToChoose(dialog, SETTING_THEME, R.array.settings_themes);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            ((OnChangeThemeListener) activity).updateTheme(Theme.THEMES[position]);
            setTheme();
            dialog.dismiss();
        });
    }

    private void showDialogFloatingButton() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = createListToChoose(dialog, SETTING_FLOATING_BUTTON, R.array.settings_floating_button);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // Stored 1-based to match what getValue reads.
            preferences.edit().putInt("floating_button", position + 1).apply();
            // A screen may have bound the old button to one action; the new one opens the menu
            // again, and the screens bind it as the preference now says.
            ActivityMain.floatingActionButton.detach();
            ((OnFloatingButtonListener) activity).setFloatingButton();
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });
    }

    private void showDialogLanguage() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = createListToChoose(dialog, SETTING_LANGUAGE, R.array.settings_languages);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // The position in the languages array picks the code at the same position; an empty
            // code means following the system language.
            String language = functions.getElementFromResource(position, R.array.settings_language_codes);
            preferences.edit().putString("application_language", language).apply();
            if (language.isEmpty())
                Lingver.getInstance().setFollowSystemLocale(activity);
            else
                Lingver.getInstance().setLocale(activity, language);
            // The dialog is closed before recreate redraws the activity.
            dialog.dismiss();
            // The screens are drawn again in the new language
            activity.recreate();
        });
    }

    private void showDialogCurrencies() {
        List<ModelCurrency> listCurrencies = database.getListRowCurrencies(database.getISOCode());
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCurrencies(activity, listCurrencies));
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // setISOCode only marks the new code, so the old default is cleared first
            database.unSelectAllCurrencies();
            database.setISOCode(listCurrencies.get(position).getIsoCode());
            // The new default shows on the currency row after notifyDataSetChanged.
            functions.toast(R.string.message_toast_01);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });
    }

    private void startActivityEditCategories() {
        // Opened from here the screen shows both tabs and leaves as an ordinary screen
        preferences.edit().putBoolean("hide_tab_layout", false).putBoolean("activity_add_records", false).apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        // Slide transition for the new screen.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private boolean isNotificationsEnabled() {
        // Notifications default to on.
        return preferences.getBoolean("notifications_enabled", true);
    }

    private int getHours() {
        // The default reminder time is 20:30.
        return preferences.getInt("notification_hours", 20);
    }

    private int getMinutes() {
        return preferences.getInt("notification_minutes", 30);
    }

    private void switchNotifications() {
        // Toggles the stored flag, then sets the alarm at the stored time or cancels it to match.
        boolean enabled = !isNotificationsEnabled();
        preferences.edit().putBoolean("notifications_enabled", enabled).apply();
        AlarmNotification alarm = new AlarmNotification(activity, true);
        if (enabled)
            alarm.set(getHours(), getMinutes());
        else
            alarm.cancel();
        adapter.notifyDataSetChanged();
    }

    private void applyTime(RadialPickerLayout radialPickerLayout, int hour, int minute, int second) {
        // The time is stored even while notifications are off, so turning them on later uses it.
        preferences.edit().putInt("notification_hours", hour).putInt("notification_minutes", minute).apply();
        // Setting it again moves the alarm to the new time
        if (isNotificationsEnabled())
            new AlarmNotification(activity, true).set(hour, minute);
        adapter.notifyDataSetChanged();
    }

    private void showDialogReset() {
        // Only OK resets; Cancel just closes the dialog.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.settings_reset_question);
        buttonOk.setOnClickListener(v -> {
            database.reset(true);   // Empty tables, then the default accounts, categories and cards
            functions.toast(R.string.message_toast_03);
            // Rows that read the database, such as the currency code, are drawn again.
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Headers show only their title; rows show icon, title, details and the current value.
     */
    private class AdapterSettings extends ArrayAdapter<ModelSettings> {

        /**
         * Every item uses row_settings, which holds both the header part and the row part; getView
         * shows one and hides the other.
         */
        AdapterSettings(List<ModelSettings> list) {
            super(activity, R.layout.row_settings, list);
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers cannot be tapped or highlighted.
            return !getItem(position).isHeader();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled view may have been a header, so both visibilities and the texts are set
            // on every call.
            if (convertView == null)
                convertView = LayoutInflater.from(activity).inflate(R.layout.row_settings, parent, false);
            ModelSettings model = getItem(position);
            // The theme is applied to each row view, recycled or new.
            Theme rowTheme = new Theme(activity, convertView);
            TextView textHeader = rowTheme.setHeaderText(R.id.textHeader);
            View layoutRow = rowTheme.setRowLayout(R.id.layoutRow);
            textHeader.setVisibility(model.isHeader() ? View.VISIBLE : View.GONE);
            layoutRow.setVisibility(model.isHeader() ? View.GONE : View.VISIBLE);
            if (model.isHeader()) {
                textHeader.setText(model.getTitle());
            } else {
                ImageView imageIcon = convertView.findViewById(R.id.imageIcon);
                imageIcon.setImageResource(model.getIcon());
                rowTheme.setRowText(R.id.textTitle).setText(model.getTitle());
                TextView textDetails = convertView.findViewById(R.id.textDetails);
                textDetails.setText(model.getDetails());
                textDetails.setTextColor(rowTheme.getTextColor());
                rowTheme.setTextAccent(R.id.textValue).setText(getValue(model.getIndex()));
            }
            return convertView;
        }
    }
}
