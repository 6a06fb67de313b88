/*
 * Lets the user manage income and expense categories per account. The list shows rows of
 * table_categories filtered by the current tab's sign and by the chosen account, or by sign alone
 * when the all-accounts label is chosen. A tap opens a popup of edit, delete, remove-icon and
 * change-icon actions, or toggles the row's stored selected flag while in select mode. A long tap
 * enters select mode, whose buttons copy the selected rows to another account, delete them or
 * clear the selection. The add/edit dialog, the icon gallery and the account pickers share state
 * through fields: categoryId names the target row, accountEdit holds the dialog's account, and
 * iconName with iconResource holds the icon a save will write. Database changes are made first and
 * then shown by updateAdapter, which requeries through getCursor.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterEditCategories;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityEditCategories extends AppCompatActivity {

    /**
     * Log tag used when a long tap is refused in all-accounts mode.
     */
    private static final String TAG = "ICON_STORE";
    /**
     * Tab positions; getSign turns the tab index into a sign, with 0 giving "+" and 1 giving "-".
     */
    private static final int CATEGORIES_FOR_INCOME = 0;
    private static final int CATEGORIES_FOR_EXPENSE = 1;
    /**
     * Modes of showDialogAccounts(TextView, int): NORMAL changes the listed account and offers the
     * all-accounts entry, while SHORT only fills a copy-target field and leaves out the current
     * account.
     */
    private static final int GET_ACCOUNT_NORMAL = 0;
    private static final int GET_ACCOUNT_SHORT = 1;
    /**
     * Positions in the action popup built by showListActions and matched in onListActionSelected;
     * the last two are the entries that method appends itself.
     */
    private static final int CATEGORY_EDIT = 0;
    private static final int CATEGORY_DELETE = 1;
    private static final int CATEGORY_ICON_REMOVE = 2;
    private static final int CATEGORY_CHANGE_ICON = 3;
    private Functions functions;
    private CustomDialog customDialog;
    private Database database;
    private AdapterEditCategories adapter;
    private LinearLayout layoutButtons;
    private ImageButton actionButtonAdd;
    private TextView textTitle, spinnerAccount;
    private SharedPreferences preferences;
    /**
     * accountName is the account whose categories the list shows and may be the all-accounts
     * label; oldCategory is the name loaded when the edit dialog opened; iconName is the icon name
     * a save will write, with empty_image meaning no icon.
     */
    private String accountName, oldCategory, iconName;
    /**
     * True while the copy/delete/clear bar is shown; taps then toggle selection instead of opening
     * the action popup.
     */
    private boolean selectMode = false;
    /**
     * categoryId is the _id of the category row last clicked, or 0 for a new category. It must be set
     * before any edit, delete, select or icon action runs, because they all key on it.
     */
    private int categoryId, index, iconResource;
    /**
     * Preview image of the most recently opened add/edit dialog; onIconPicked updates it when a
     * pick is preview-only.
     */
    private ImageView imageCategory;
    private IconFactory iconFactory;


    @Override
    public void onBackPressed() {
        // The exit animation is chosen after super, by the activity_add_records preference: fade
        // and bottom-out when it is set, slide right otherwise.
        super.onBackPressed();

        if (preferences.getBoolean("activity_add_records", false)) {
            overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
        } else {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_categories);

        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        database = new Database(this);
        iconFactory = new IconFactory(this);
        preferences = functions.getSharedPreferences();
        // accountName and the saved tab index read next, which defaults to expense, both feed
        // getCursor, so they must be set before the adapter is built; this activity only ever
        // stores 0 or 1 as that index.
        accountName = database.getFirstSelectedAccount();

        // Index Tabs
        index = preferences.getInt("fragment_categories_list", CATEGORIES_FOR_EXPENSE);

        Theme theme = new Theme(this, findViewById(android.R.id.content));

        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Change title
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        textTitle = findViewById(R.id.textTitle);
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        theme.setTextView(R.id.text1);

        layoutButtons = findViewById(R.id.layoutButtons);
        actionButtonAdd = theme.setActionButton(R.id.actionButtonAdd);

        View actionButtonCopy = theme.setActionButton(R.id.actionButtonCopy);
        View actionButtonDelete = theme.setActionButton(R.id.actionButtonDelete);
        View actionButtonClear = theme.setActionButton(R.id.actionButtonUndo);
        spinnerAccount = theme.setSpinner(R.id.textAccount);

        TabLayout tabLayout = theme.setTabLayout(R.id.tabLayout);

        // Income is added first and expense second, so tab positions equal CATEGORIES_FOR_INCOME
        // and CATEGORIES_FOR_EXPENSE.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.income));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.expense));

        ListView listView = theme.setListView(R.id.listView);

        // The adapter must exist before unSelectAllCategories below, because that method calls
        // updateAdapter.
        adapter = new AdapterEditCategories(this, getCursor(), database, iconFactory);
        listView.setAdapter(adapter);

        spinnerAccount.setText(accountName);
        setSelectMode(false);
        // Clears selected flags still stored from an earlier visit, so old marks do not reappear
        // when the screen opens.
        unSelectAllCategories();

        actionButtonAdd.setOnClickListener(v -> showNewCategoryDialog(v));
        actionButtonCopy.setOnClickListener(v -> dialogCopy());
        actionButtonDelete.setOnClickListener(v -> dialogDelete());
        actionButtonClear.setOnClickListener(v -> clearSelection(v));
        spinnerAccount.setOnClickListener(v -> openAccountSpinner(v));

        // The saved tab is selected before the listener is attached, so this restore neither
        // rewrites the preference nor reloads the adapter, which already used this index.
        tabLayout.getTabAt(index).select();

        // Hide Tab Layout
        if (preferences.getBoolean("hide_tab_layout", false)) {
            tabLayout.setVisibility(View.GONE);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                index = tab.getPosition();
                // Storing the position lets the next visit reopen on the same tab.
                preferences.edit().putInt("fragment_categories_list", index).apply();
                updateAdapter();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        listView.setOnItemClickListener((parent, v, position, id) -> onCategoryClick(parent, v, position, id));
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            // The list's item id is used as the table_categories _id by every later action.
            categoryId = (int) id;

            // Select mode is refused while all accounts are listed, so copy and delete act on one
            // account's rows; the spinner is disabled in select mode, so the list cannot switch to
            // all accounts mid-selection.
            if (accountName.equals(getString(R.string.account_all))) {
                Log.e(TAG, "Selection is not possible!");
            } else {
                setSelectMode(true);
                selectCategory();
            }

            // Returning true consumes the long tap, so the short-tap listener does not also run.
            return true;
        });

        // Open Store
        Button buttonIconStore = theme.setButton(R.id.buttonIconStore);
        buttonIconStore.setOnClickListener(v -> openIconStore(v));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through onBackPressed so the chosen exit animation is used; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SetAnalytics is constructed on each resume and is not kept in a field.
        new SetAnalytics(this);
    }

    /**
     * Copies every selected row of the current list into the targetAccount account, with the
     * current sign. Rows that already exist there are skipped, so repeating a copy adds nothing.
     * Afterwards the screen switches to the target account.
     */
    private void copyItems(String targetAccount) {
        // The current list cursor is walked, so only rows of this account and tab can be copied.
        Cursor itemsToCopyCursor = getCursor();
        int addedCounter = 0;

        if (itemsToCopyCursor.moveToFirst()) {
            do {
                String category = database.getString(itemsToCopyCursor, "category");
                String icon = database.getString(itemsToCopyCursor, "icon");
                String symbol = database.getString(itemsToCopyCursor, "sign");
                boolean isSelected = database.getBoolean(itemsToCopyCursor, "selected");

                // The list cursor is already filtered by this sign, so mark equals the row's own
                // sign; the existence check uses it for the target account.
                String mark = getSign();

                if (isSelected) {
                    if (!database.existCategory(category, targetAccount, mark)) {
                        addedCounter++;
                        // Id 0 makes writeCategory insert a new row, as in saveCategory.
                        database.writeCategory(0, targetAccount, category, icon, symbol, false);
                    }
                }
            } while (itemsToCopyCursor.moveToNext());
        } else {
            // Shown only when the current list has no rows at all.
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }

        itemsToCopyCursor.close();

        // After copying, the list moves to the target account so the result is visible; selection
        // is cleared and select mode ends.
        accountName = targetAccount;
        spinnerAccount.setText(targetAccount);

        unSelectAllCategories();
        setSelectMode(false);
        updateAdapter();

        // The toast appears only if at least one row was new to the target; a copy made up only of
        // existing names shows nothing.
        if (addedCounter > 0) {
            functions.toast(R.string.message_toast_01);
        }
    }

    private void addCategoryAllAccounts(String category, String icon) {
        // Example: with accounts Cash and Bank, where Bank already has Food on this tab, adding
        // Food writes a single row, for Cash.
        List<String> listAccounts = database.getListAccounts();

        for (String account : listAccounts) {
            // saveCategory's duplicate check sees only the "all accounts" label, which no row
            // has, so an account that already holds the name is skipped here instead of getting
            // a second row.
            if (!database.existCategory(category, account, getSign())) {
                database.writeCategory(0, account, category, icon, getSign(), false);
            }
        }
    }

    private void updateRecords(String oldCategory, String category, String account) {
        // The old name is matched in four tables, with an account filter unless account is the
        // all-accounts label. Example: renaming Food to Meals in Cash gives category='Food' AND
        // account='Cash', while the all-accounts label renames Food in every account.
        String accountFilter = " AND account='" + account + "'";
        String extra = (account.equals(getString(R.string.account_all))) ? "" : accountFilter;

        database.update("table_movements", "category", category, "category='" + oldCategory + "'" + extra);
        database.update("table_budgets", "category", category, "category='" + oldCategory + "'" + extra);
        database.update("table_automatics", "category", category, "category='" + oldCategory + "'" + extra);
        database.update("table_records", "category", category, "category='" + oldCategory + "'" + extra);
    }

    private void showListActions(View view) {
        // The popup is placed next to the tapped row by setPositionChange below.
        Dialog dialog = customDialog.buildPopupDialog(R.layout.dialog_listview);

        List<ModelImageText> actionList = functions.getListActions(false);
        // These two become positions 2 and 3, CATEGORY_ICON_REMOVE and CATEGORY_CHANGE_ICON; the
        // switch in onListActionSelected relies on getListActions supplying edit and delete at
        // positions 0 and 1.
        actionList.add(new ModelImageText(R.drawable.option_remove_icon, R.string.remove_icon));
        actionList.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));

        ListView listView = dialog.findViewById(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(this, functions.isTablet(), actionList, true);
        listView.setAdapter(adapter);

        // The row view is passed through so that delete can animate it.
        listView.setOnItemClickListener((parent, v, position, id) -> onListActionSelected(view, dialog, parent, v, position, id));

        customDialog.setPositionChange(dialog, view);
    }

    private void deleteCategory(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView bodyText = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        bodyText.setText(R.string.message_question_01);

        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();
            // The confirm dialog is dismissed before delete runs, so the row's delete animation is
            // visible.
            delete(view);
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void delete(View view) {
        // new_category is shared with saveCategory, which stores a new category name there; a
        // deletion overwrites it with the delete_category marker.
        preferences.edit().putString("new_category", "delete_category").apply();
        // Only this one row is deleted by id; same-named rows in other accounts and records that
        // use the name are left as they are.
        database.delete("table_categories", "_id='" + categoryId + "'");
        functions.toast(R.string.message_toast_02);

        // Delete Animation
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.delete);
        view.startAnimation(animation);

        // The list is requeried only after the animation delay, so the row stays on screen while
        // it animates.
        new Handler(Looper.getMainLooper()).postDelayed(ActivityEditCategories.this::updateAdapter, functions.getAnimationDelay());
    }

    private void deleteItems() {
        // Each row of the current list whose selected flag is set is deleted by its _id.
        Cursor cursor = getCursor();
        int itemsDeleted = 0;

        if (cursor.moveToFirst()) {
            do {
                int id = database.getInteger(cursor, "_id");
                boolean isCategorySelected = database.getBoolean(cursor, "selected");

                if (isCategorySelected) {
                    itemsDeleted++;
                    database.delete("table_categories", "_id='" + id + "'");
                }
            } while (cursor.moveToNext());
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }

        cursor.close();

        setSelectMode(false);
        updateAdapter();

        if (itemsDeleted > 0) {
            functions.toast(R.string.message_toast_02);
        }
    }

    private void dialogDelete() {
        // An empty result means nothing is selected; getSelectedItems has already shown the
        // warning, so no dialog opens.
        String names = getSelectedItems();

        if (!names.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
            TextView bodyText = customDialog.setTextDialog(R.id.textBody);
            View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

            // Example: with Food and Rent selected, the body shows the question, a blank line,
            // then Food, Rent.
            bodyText.setText(getString(R.string.message_question_11) + " \n \n" + names);

            buttonOk.setOnClickListener(view -> {
                deleteItems();
                dialog.dismiss();
            });

            buttonCancel.setOnClickListener(view -> dialog.dismiss());
        }
    }

    private void dialogCopy() {
        // As in dialogDelete, an empty result means the warning was shown and no dialog opens.
        String names = getSelectedItems();

        if (!names.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_paste, true);
            // The target field starts with the spinner_text prompt that confirmCopy checks for.
            TextView spinnerTarget = customDialog.setSpinnerDialog(R.id.spinnerTarget);
            TextView bodyText = customDialog.setTextDialog(R.id.textBody);
            View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            customDialog.setTextDialog(R.id.text1);

            bodyText.setText(names);

            // SHORT mode lists accounts without the current one and without the all-accounts
            // entry, and only sets this field's text.
            spinnerTarget.setOnClickListener(v -> showDialogAccounts(spinnerTarget, GET_ACCOUNT_SHORT));
            buttonOk.setOnClickListener(view -> confirmCopy(spinnerTarget, dialog));
            buttonCancel.setOnClickListener(v -> dialog.dismiss());
        }
    }

    private void confirmCopy(TextView spinnerTarget, Dialog dialog) {
        String selectedAccount = spinnerTarget.getText().toString();

        // Still showing the prompt means no target was picked, so a warning is shown and the
        // dialog stays open.
        if (selectedAccount.equals(getString(R.string.spinner_text))) {
            customDialog.showDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
        } else {
            copyItems(selectedAccount);
            dialog.dismiss();
        }
    }

    private String getSelectedItems() {
        // Builds a comma-separated list of the selected names in the current list.
        Cursor cursor = getCursor();

        StringBuilder names = new StringBuilder();
        int itemCount = 0;

        if (cursor.moveToFirst()) {
            do {
                boolean isCategorySelected = database.getBoolean(cursor, "selected");

                if (isCategorySelected) {
                    itemCount++;
                    names.append(database.getString(cursor, "category"));
                    names.append(", ");
                }
            } while (cursor.moveToNext());

            cursor.moveToFirst();
        }

        cursor.close();

        String result = "";

        // itemCount is zero both when the list is empty and when no row is selected; both cases
        // show the same warning and return an empty string.
        if (itemCount == 0) {
            customDialog.showDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
        } else if (itemCount > 0) {
            // Drops the trailing separator. Example: Food and Rent are appended as "Food, Rent, "
            // and cut to "Food, Rent".
            result = names.substring(0, names.length() - 2);
        }

        return result;
    }

    private void showDialogConfirmRemoveIcon() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView bodyText = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        bodyText.setText(R.string.message_question_06);

        buttonOk.setOnClickListener(view -> {
            remove();
            dialog.dismiss();
        });

        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private String getSign() {
        // Tab 0 is income and gives "+"; any other index gives "-". Every category query and write
        // in this activity uses this sign.
        return index == CATEGORIES_FOR_INCOME ? "+" : "-";
    }

    private void remove() {
        // empty_image is the no-icon marker that showDialogEditCategory maps to the empty
        // drawable; only this row's icon changes.
        database.update("table_categories", "icon", "empty_image", "_id='" + categoryId + "'");
        functions.toast(R.string.message_toast_01);
        updateAdapter();
    }

    private void showNewCategoryDialog(View view) {
        // The view is not used; the dialog opens for a new category.
        showDialogEditCategory(true);
    }

    private void onListActionSelected(View view, Dialog dialog, AdapterView parent, View v, int position, long id) {
        // Positions follow the popup order from showListActions; each action works on the
        // categoryId set by the tap.
        switch (position) {
            case CATEGORY_EDIT:
                showDialogEditCategory(false);
                break;
            case CATEGORY_DELETE:
                deleteCategory(view);
                break;
            case CATEGORY_ICON_REMOVE:
                showDialogConfirmRemoveIcon();
                break;
            case CATEGORY_CHANGE_ICON:
                showGalleryIcons(false);
                break;
        }

        // The popup closes after any choice; the confirm, edit and gallery dialogs it opens are
        // separate dialogs.
        dialog.dismiss();
    }

    private void onCategoryClick(AdapterView parent, View view, int position, long id) {
        // Stored first because every action reached from here reads categoryId.
        categoryId = (int) id;

        if (selectMode) {
            selectCategory();
        } else {
            showListActions(view);
        }
    }

    private void onIconPicked(AdapterGallerySectioned adapterGallerySectioned, boolean newCategory, Dialog dialog, RecyclerView recyclerView, int position, View v) {
        ModelIcon modelIcon = adapterGallerySectioned.getItem(position);
        iconName = modelIcon.getName();
        iconResource = modelIcon.getResource();

        // true comes from the add/edit dialog for both new and existing rows, so the pick only
        // updates the preview and the fields saveCategory writes; false comes from the change-icon
        // action and writes to the row at once.
        if (newCategory) {
            imageCategory.setImageResource(iconResource);
        } else {
            database.update("table_categories", "icon", iconName, "_id='" + categoryId + "'");
            updateAdapter();
        }

        dialog.dismiss();
    }

    private void showGalleryIcons(boolean newCategory) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_gallery, true);

        // Gallery List
        List<ModelSection> sectionList = iconFactory.getSectionsFromPurchasedPacks();

        // The free pack is appended after the sections of purchased packs, so it is always the
        // last section.
        sectionList.add(new ModelSection(getString(R.string.pack_free), iconFactory.getListCategoryModel()));

        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        // Five icons per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        AdapterGallerySectioned adapterGallerySectioned = new AdapterGallerySectioned(this, sectionList, recyclerView);
        recyclerView.setAdapter(adapterGallerySectioned);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) -> onIconPicked(adapterGallerySectioned, newCategory, dialog, parent, position, v));
    }

    private void saveCategory(boolean newCategory, EditText editText, Dialog dialog) {
        // Only trailing spaces are trimmed, so a name that starts with a space is caught by the
        // first-character check below.
        String category = functions.trimEnd(editText.getText().toString());
        String allAccounts = getString(R.string.account_all);
        boolean allAccountsSelected = accountEdit.equals(allAccounts);

        String charFirst;

        if (category.length() >= 1) {
            charFirst = category.substring(0, 1);
        } else {
            charFirst = "";
        }

        if (charFirst.equals(" ")) {
            customDialog.showDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
            return;
        }

        // Names containing an apostrophe are rejected; the name is later placed inside
        // single-quoted conditions such as those in updateRecords.
        if (category.contains("'")) {
            customDialog.showDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
            return;
        }

        // A new name must not already exist for accountEdit and this sign; the edit check also
        // passes categoryId.
        if (newCategory) {
            if (database.existCategory(category, accountEdit, getSign())) {
                customDialog.showDialog(R.string.message_exist_category, "", R.layout.dialog_attention);

                return;
            }
        } else {
            if (database.existCategory(category, accountEdit, getSign(), categoryId)) {
                customDialog.showDialog(R.string.message_exist_category, "", R.layout.dialog_attention);

                return;
            }
        }

        if (newCategory) {
            // With the all-accounts label, one row is written for each account that lacks the
            // name.
            if (allAccountsSelected) {
                addCategoryAllAccounts(category, iconName);
            } else {
                // categoryId is 0 here, which is what makes writeCategory insert. The new name and
                // icon are stored in preferences only for a single account, not for the
                // all-accounts case.
                database.writeCategory(categoryId, accountEdit, category, iconName, getSign(), false);
                preferences.edit().putString("new_category", category).apply();
                preferences.edit().putInt("icon_category", iconResource).apply();
            }
        } else {
            // Records keep the account they were written in, so the row's account before this
            // save picks them, even when the dialog moves the category to another account.
            String oldAccount = allAccountsSelected ? accountEdit : getCategory(categoryId, "account");
            // In all-accounts mode updateCategories gets the old name, the new name and the icon,
            // and records are renamed in every account; otherwise the row at categoryId is
            // overwritten with the dialog's account, name and icon, after oldAccount was read
            // above.
            if (allAccountsSelected) {
                database.updateCategories(oldCategory, category, iconName);
            } else {
                database.writeCategory(categoryId, accountEdit, category, iconName, getSign(), false);
            }

            // Example: Food in Cash renamed Meals and moved to Bank gives oldAccount Cash, so
            // movements, budgets, automatics and records under Food in Cash become Meals.
            updateRecords(oldCategory, category, oldAccount);
        }

        // Both paths end by refreshing the list and closing the dialog; failed checks return
        // earlier and leave the dialog open.
        functions.toast(R.string.message_toast_01);
        updateAdapter();

        dialog.dismiss();
    }

    // Selected accounts
    private void onAccountSelected(List<ModelAccounts> accountList, int type, TextView textView, Dialog dialog, AdapterView parent, View v, int position, long id) {
        // accountList is the same list the adapter shows, so position maps straight to it,
        // including any entry added or removed.
        ModelAccounts modelAccount = accountList.get(position);

        // NORMAL changes the listed account and reloads; SHORT only writes the name into the
        // copy-target field.
        if (type == GET_ACCOUNT_NORMAL) {
            accountName = modelAccount.getAccount();
            textView.setText(accountName);
            updateAdapter();
        } else {
            textView.setText(modelAccount.getAccount());
        }

        dialog.dismiss();
    }

    private void showDialogAccounts(TextView textView, int type) {
        ArrayList<ModelAccounts> accountList = database.getListRowAccounts(accountName);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        if (type == GET_ACCOUNT_NORMAL) {
            // Only NORMAL offers the all-accounts entry, appended last.
            accountList.add(new ModelAccounts(getString(R.string.account_all), R.drawable.acc_cards, false));
        }

        // The current account is not offered as a copy target
        if (type == GET_ACCOUNT_SHORT) {
            // indexOfCurrentAccount returns -1 when the current account is not in the list, and
            // then nothing is removed.
            int position = indexOfCurrentAccount(accountList);

            if (position > -1) {
                accountList.remove(position);
            }
        }

        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(this, functions.isTablet(), accountList));

        listView.setOnItemClickListener((parent, view, position, id) -> onAccountSelected(accountList, type, textView, dialog, parent, view, position, id));
    }

    // Position of the current account in the list, or -1
    private int indexOfCurrentAccount(List<ModelAccounts> accountList) {
        // Compares names with equals and returns the first match.
        if (!accountList.isEmpty()) {
            for (int i = 0; i < accountList.size(); i++) {
                ModelAccounts accounts = accountList.get(i);

                if (accountName.equals(accounts.getAccount())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Toggles the "selected" flag of the row at categoryId. If that row no longer exists, nothing
     * happens.
     */
    private void selectCategory() {
        // Reading the flag back from the row lets the toggle work without tracking selection in
        // memory.
        Cursor cursor = database.getCursorWhere("table_categories", "*", "_id='" + categoryId + "'", "");

        if (cursor.moveToFirst()) {
            int id = database.getInteger(cursor, "_id");
            boolean isSelected = database.getBoolean(cursor, "selected");

            if (isSelected) {
                database.unSelectCategory(id);
            } else {
                database.selectCategory(id);
            }

            updateAdapter();
        }

        cursor.close();
    }

    /**
     * Select mode hides the title and add button, shows the copy/delete/clear bar and disables the
     * account spinner, so the listed account stays fixed while rows are selected.
     */
    private void setSelectMode(boolean select) {
        selectMode = select;

        if (selectMode) {
            textTitle.setVisibility(View.GONE);
            actionButtonAdd.setVisibility(View.GONE);
            layoutButtons.setVisibility(View.VISIBLE);
            spinnerAccount.setEnabled(false);
        } else {
            textTitle.setVisibility(View.VISIBLE);
            actionButtonAdd.setVisibility(View.VISIBLE);
            layoutButtons.setVisibility(View.GONE);
            spinnerAccount.setEnabled(true);
        }
    }

    private void openAccountSpinner(View view) {
        showDialogAccounts(spinnerAccount, GET_ACCOUNT_NORMAL);
    }

    private void clearSelection(View view) {
        // Ends select mode, then clears the flags and reloads the list.
        setSelectMode(false);
        unSelectAllCategories();
    }

    private void unSelectAllCategories() {
        // Called with an empty condition, not one keyed on account or sign.
        database.update("table_categories", "selected", "0", "");
        updateAdapter();
    }

    private void updateAdapter() {
        // The adapter is told whether all accounts are listed before the new cursor is set.
        boolean allAccounts = accountName.equals(getString(R.string.account_all));
        adapter.setAllAccounts(allAccounts);
        adapter.changeCursor(getCursor());
    }

    // Filter Accounts
    @NonNull
    private Cursor getCursor() {
        // Rows are sorted by category and then account, so in all-accounts mode same-named
        // categories sit together; callers close the cursors they get, except the one handed to
        // the adapter.
        String sign = getSign();
        Cursor cursor;

        if (accountName.equals(getString(R.string.account_all))) {
            cursor = database.getCursorWhere("table_categories", "*", "sign='" + sign + "'", "category, account");
        } else {
            cursor = database.getCursorWhere("table_categories", "*", "account='" + accountName + "' AND sign='" + sign + "'", "category, account");
        }

        return cursor;
    }

    private void openIconStore(View view) {
        startActivity(new Intent(this, ActivityStore.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @NonNull
    private String getCategory(int rowId, String column) {
        // Because of the sign filter, a row from the other tab gives an empty string, as does a
        // missing row.
        Cursor cursor = database.getCursorWhere("table_categories", column, "_id='" + rowId  + "' AND sign='" + getSign() + "'", "");
        String value = "";

        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }

        cursor.close();

        return value;
    }

    /**
     * Account chosen in the add/edit dialog, kept apart from accountName so that picking it does
     * not change the list; it is set when the dialog opens, changed by selectEditAccount and read
     * by saveCategory.
     */
    private String accountEdit;

    /**
     * Picker for the add/edit dialog: it always appends the all-accounts entry, marked when that
     * is the current choice, and keeps the current account in the list.
     */
    private void showDialogAccounts(TextView textAccount) {
        List<ModelAccounts> accountList = database.getListRowAccounts(accountEdit);
        String allAccounts = getString(R.string.account_all);
        boolean allAccountsSelected = accountEdit.equals(allAccounts);
        accountList.add(new ModelAccounts(allAccounts, R.drawable.acc_cards, allAccountsSelected));

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);

        AdapterAccountsSelection adapterAccounts = new AdapterAccountsSelection(this, functions.isTablet(), accountList);
        listView.setAdapter(adapterAccounts);

        listView.setOnItemClickListener((parent, view, position, id) -> selectEditAccount(accountList, textAccount, dialog, parent, view, position, id));
    }

    private void selectEditAccount(List<ModelAccounts> accountList, TextView textAccount, Dialog dialog, AdapterView parent, View view, int position, long id) {
        ModelAccounts modelAccount = accountList.get(position);
        // Updates both the dialog field and accountEdit, which saveCategory reads.
        textAccount.setText(modelAccount.getAccount());
        accountEdit = modelAccount.getAccount();
        dialog.dismiss();
    }

    /**
     * Opens the add/edit dialog. For a new category, categoryId is reset to 0 and save stays disabled
     * until the watcher sees text. For an edit, the name, icon and account are loaded from the row
     * at categoryId.
     */
    private void showDialogEditCategory(boolean newCategory) {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_category, true);

        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        imageCategory = dialog.findViewById(R.id.imageCategory);
        final EditText editCategory = customDialog.setEditDialog(R.id.editCategory);
        TextView spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        Button saveButton = customDialog.setButtonDialog(R.id.buttonSave);
        Button cancelButton = customDialog.setButtonDialog(R.id.buttonCancel);

        if (newCategory) {
            // categoryId 0 is what saveCategory passes to writeCategory for an insert; new rows
            // start with no icon and the list's account.
            categoryId = 0;
            iconName = "empty_image";
            iconResource = R.drawable.category_empty;
            editCategory.setText("");
            accountEdit = accountName;
            saveButton.setEnabled(false);
            titleDialog.setText(R.string.category_new);
        } else {
            // Name, icon and account are each read from the row at categoryId, with the current
            // sign, before the dialog shows.
            oldCategory = getCategory(categoryId, "category");

            iconName = getCategory(categoryId, "icon");

            // A row without an icon is shown with the empty drawable and keeps the empty_image
            // name, so saving without picking an icon leaves it without one.
            if (iconName.equals("empty_image")) {
                iconResource = R.drawable.category_empty;
            } else {
                iconResource = iconFactory.getCategoryResource(iconName);
            }

            editCategory.setText(oldCategory);
            accountEdit = getCategory(categoryId, "account");
            titleDialog.setText(R.string.category_edit);
        }

        // The preview shows iconResource and plays a one-second rubber-band animation.
        imageCategory.setImageResource(iconResource);
        YoYo.with(Techniques.RubberBand).duration(1000).playOn(imageCategory);

        spinnerAccount.setText(accountEdit);

        editCategory.addTextChangedListener(functions.getWatcher(editCategory, saveButton));
        // Picking from the preview is preview-only even when editing, so the icon is written only
        // on save.
        imageCategory.setOnClickListener(view -> showGalleryIcons(true));
        spinnerAccount.setOnClickListener(view -> showDialogAccounts(spinnerAccount));

        // newCategory is captured so that save chooses between insert and update.
        saveButton.setOnClickListener(view -> saveCategory(newCategory, editCategory, dialog));
        cancelButton.setOnClickListener(view -> dialog.dismiss());
    }

}
