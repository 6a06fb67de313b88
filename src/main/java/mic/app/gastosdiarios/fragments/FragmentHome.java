/*
 * Shows the home screen: a text naming the selected accounts and a list of cards drawn by
 * AdapterCardViews, for the month kept in preferences. onResume redraws the cards and hooks the
 * floating buttons to open ActivityAddRecords on a page passed through the pager_index preference.
 * The toolbar's date button changes the month and its config button opens a card settings list
 * whose changes call updateCards back; a long press on the account text opens a checklist of
 * device backups to delete. All of these share the SharedPreferences, Database and Functions
 * objects built in initialize.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.adapters.AdapterCardsConfig;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchCallback;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentHome extends Fragment {

    /**
     * Page numbers written to pager_index for ActivityAddRecords.
     */
    private static final int FRAGMENT_ADD_INCOME = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;
    private static final int LAST_FRAGMENT = 3;
    private Context context;
    /**
     * The host activity from onAttach, used to start ActivityAddRecords, run its transition and
     * build the backup checklist.
     */
    private Activity activity;
    private CustomDialog customDialog;
    private Database database;
    private Functions functions;
    /**
     * Holds views_month_number, floating_button and pager_index, all read or written by this
     * fragment.
     */
    private SharedPreferences preferences;
    private AdapterCardViews adapter;
    private TextView textSelectedAccount;

    public FragmentHome() {
    }

    private void initialize(View view) {
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        preferences = functions.getSharedPreferences();
        Theme theme = new Theme(context, view);

        theme.setLayoutMain(R.id.layoutMain);
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerCards);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AdapterCardViews(this, activity, database);
        recyclerView.setAdapter(adapter);

        // The toolbar buttons live in ActivityMain as static views; ActivityMain shows these two
        // only on this screen.
        ActivityMain.actionButtonDate.setOnClickListener(v -> showDialogMonths());
        ActivityMain.actionButtonConfig.setOnClickListener(v -> showDialogCardsConfig());
        // A long press lists this device's backups with check marks, to delete the checked ones
        textSelectedAccount.setOnLongClickListener(v -> {
            showDialogBackups();
            return true;
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast means the host must be an Activity, or attaching throws ClassCastException.
        activity = (Activity) context;
        this.context = context;
    }

    /**
     * The cards are drawn again on every return, for example after a record was added.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCards();
        new SetAnalytics(context);
        // The same floating button wiring as the movement list: 1 is the single button, which
        // opens the last used page, 2 the three separate buttons.
        int floatingButton = preferences.getInt("floating_button", 1);
        // Only the values 1 and 2 attach listeners; any other stored value leaves the buttons
        // untouched.
        if (floatingButton == 1) ActivityMain.floatingActionButton.setOnClickListener(v -> startActivityAddRecords(LAST_FRAGMENT));
        if (floatingButton == 2) {
            ActivityMain.buttonAddIncome.setOnClickListener(v -> startActivityAddRecords(FRAGMENT_ADD_INCOME));
            ActivityMain.buttonAddExpense.setOnClickListener(v -> startActivityAddRecords(FRAGMENT_ADD_EXPENSE));
            ActivityMain.buttonTransfer.setOnClickListener(v -> startActivityAddRecords(FRAGMENT_TRANSFER));
        }
    }

    public void updateCards() {
        // Called from onResume, the month picker and the card settings dialog, so every change
        // redraws both the label and the cards.
        textSelectedAccount.setText(functions.getSelectedAccounts(database));
        adapter.updateCards();
    }

    /**
     * The month of the cards, kept in views_month_number.
     */
    public void showDialogMonths() {
        List<String> listMonths = functions.getListFromResource(R.array.months);
        // Without a stored month, today's month is used; it marks entry month - 1 of the list, and
        // a tap stores position + 1, so the third entry stores 3.
        int month = preferences.getInt("views_month_number", functions.getMonthInteger(functions.getDate()));
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = functions.createListToChoose(dialog, functions.getElementFromResource(month - 1, R.array.months), listMonths);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            preferences.edit().putInt("views_month_number", position + 1).apply();
            updateCards();
            dialog.dismiss();
        });
    }

    private void showDialogCardsConfig() {
        customDialog.buildDialog(R.layout.dialog_cards_config, true);
        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // this::updateCards lets the settings adapter redraw the home cards after a change.
        AdapterCardsConfig adapterConfig = new AdapterCardsConfig(context, database, this::updateCards);
        recyclerView.setAdapter(adapterConfig);
        // ItemTouchHelper routes touch gestures on the settings rows to the adapter through
        // ItemTouchCallback.
        new ItemTouchHelper(new ItemTouchCallback(adapterConfig)).attachToRecyclerView(recyclerView);
    }

    public void startActivityAddRecords(int index) {
        // Does nothing unless the fragment is attached to its activity, so a late click cannot
        // start an activity from a detached fragment.
        if (activity != null && isAdded()) {
            ActivityMain.actionMenu.close(true);
            // ActivityAddRecords reads the page to open from "pager_index".
            preferences.edit().putInt("pager_index", index).apply();
            startActivity(new Intent(activity, ActivityAddRecords.class));
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        }
    }

    /**
     * This device's backups with check marks; the delete button removes the checked files.
     */
    public void showDialogBackups() {
        BackupManager backupManager = new BackupManager(context);
        List<String> rows = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // rows and names are filled in the same order, so index i of each refers to the same
        // backup.
        for (ModelFileBackup backup : backupManager.getListBackups()) {
            rows.add(DialogBackups.getRow(backup));
            names.add(backup.getFileName());
        }
        // With no backups, an information dialog replaces the checklist.
        if (rows.isEmpty()) {
            customDialog.showDialog(R.string.backup_none, "", R.layout.dialog_information);
            return;
        }
        // The same list object goes to the checklist and to the delete listener, so the listener
        // sees its contents at the time of the click.
        List<String> namesChecked = new ArrayList<>();
        Dialog dialog = new DialogBackups(activity).showChecklist(R.string.backup_device, rows, names, namesChecked);
        dialog.findViewById(R.id.buttonDeleteAll).setOnClickListener(
                new MultiActionClickListener(this, namesChecked, backupManager, dialog));
    }

    /**
     * Hands the names in namesChecked to backupManager.deleteBackups, closes the checklist and
     * shows the delete toast; the raw List parameter is why unchecked warnings are suppressed.
     */
    @SuppressWarnings("unchecked")
    public static void onBackupsDialogClick(FragmentHome fragment, List namesChecked, BackupManager backupManager, Dialog dialog, View view) {
        backupManager.deleteBackups(namesChecked);
        dialog.dismiss();
        fragment.functions.toast(R.string.message_toast_02);
    }
}
