/*
 * Shows the action menu for one row of table_movements and runs the chosen action. setValues and
 * setTotal must come before show, because rowId selects the row and sign picks the total. The edit
 * and delete paths both call readRecord first, which reloads every field from the row. Both paths
 * end in refresh, which requeries the list's cursor and recomputes the total. The static
 * capturePhotos ties the open editor to the activity results that arrive through the static attend
 * methods.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelPhoto;

/**
 * The menu a tap on a record shows: edit the record (amount, category, date, detail and photos) or
 * delete it after a confirmation. Afterwards the list runs its own query again, so the screen that
 * owns the cursor (which closes it and exports it) keeps a current one, and the total is summed
 * from the clause the screen stored in "sum_where" for the sign given to setValues.
 */
public class MenuRecords {

    private static final String TAG = "MENU_RECORDS";
    /**
     * Positions in the list from functions.getListActions(false): the popup compares the tapped
     * position with these values, so they must follow that list's order.
     */
    private static final int ACTION_EDIT = 0;
    private static final int ACTION_DELETE = 1;

    /**
     * The photos of the record open in the editor. The camera and the gallery answer to
     * ActivityMain, which hands the results on through attendActivityResult and
     * attendPermissionsResult.
     */
    private static CapturePhotos capturePhotos;

    private final Context context;
    private final AdapterList adapterList;
    private final Database database;
    private final Functions functions;
    private final CustomDialog customDialog;
    private final SharedPreferences preferences;
    /**
     * Until setValues runs, rowId is 0 and sign is "*", so refresh would total income minus
     * expense.
     */
    private long rowId;
    private String sign = "*";
    private TextView textTotal;

    // The record being edited.
    private String account, category, recordSign, detail, date, time, dateIdx, picture, code, isoCode;
    private double amount;
    /**
     * transfer decides which rows a delete removes and whether a save updates both legs; confirmed
     * is written back as it was read.
     */
    private boolean confirmed, transfer;

    /**
     * Each instance builds its own Database, Functions and CustomDialog; preferences is kept for
     * the "sum_where" clause that refresh reads.
     */
    public MenuRecords(Context context, AdapterList adapterList) {
        this.context = context;
        this.adapterList = adapterList;
        database = new Database(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * @param id   The _id of the record in table_movements.
     * @param sign The sign the total sums: "+", "-", "transfers", or "*" for income minus expense.
     */
    public void setValues(long id, String sign) {
        this.rowId = id;
        this.sign = sign;
    }

    public void setTotal(TextView textView) {
        this.textTotal = textView;
    }

    public void show(View view) {
        PopupWindow popupWindow = customDialog.buildPopupWindow(view);
        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterImageText(context, functions.isTablet(), functions.getListActions(false), true));
        listView.setOnItemClickListener((parent, v, which, id) -> {
            // The popup closes before the next dialog opens, so it never stays over the editor or
            // the confirmation.
            popupWindow.dismiss();
            if (which == ACTION_EDIT) {
                showDialogEdit();
            } else if (which == ACTION_DELETE) {
                showDialogDelete();
            }
        });
        customDialog.displayPopup(popupWindow, view, listView);
    }

    private void showDialogDelete() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.menu_records_question);
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            // Reading the row again gives the current transfer flag and dateIdx for rowId; if the
            // row is gone, nothing is deleted or refreshed, but the dialog still closes.
            if (readRecord()) {
                // Both legs of a transfer share its date_idx and go together.
                String where = transfer ? "date_idx='" + dateIdx + "' AND transfer='1'" : "_id='" + rowId + "'";
                database.delete("table_movements", where);
                functions.toast(R.string.message_toast_02);
                refresh();
            }
            dialog.dismiss();
        });
    }

    /**
     * Queries the row by _id and copies its columns into the fields, returning whether it was
     * found; when it isn't, the fields keep the previous record's values, and the cursor is closed
     * in both cases.
     */
    private boolean readRecord() {
        Cursor cursor = database.getCursorWhere("table_movements", "*", "_id='" + rowId + "'", "");
        boolean found = cursor.moveToFirst();
        if (found) {
            account = database.getString(cursor, "account");
            category = database.getString(cursor, "category");
            recordSign = database.getString(cursor, "sign");
            detail = database.getString(cursor, "detail");
            date = database.getString(cursor, "date");
            time = database.getString(cursor, "time");
            dateIdx = database.getString(cursor, "date_idx");
            picture = database.getString(cursor, "picture");
            code = database.getString(cursor, "code");
            isoCode = database.getString(cursor, "iso_code");
            amount = database.getDouble(cursor, "amount");
            confirmed = database.getBoolean(cursor, "confirmed");
            transfer = database.getBoolean(cursor, "transfer");
        } else {
            Log.i(TAG, "record not found: " + rowId);
        }
        cursor.close();
        return found;
    }

    private void showDialogEdit() {
        // The editor does not open when the row no longer exists.
        if (!readRecord()) {
            return;
        }
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_record, true);
        EditText editAmount = customDialog.setEditDialog(R.id.editAmount);
        EditText editDetail = customDialog.setEditDialog(R.id.editDetail);
        TextView spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        TextView textDate = customDialog.setSpinnerDialog(R.id.textDate);
        View buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        editAmount.setText(functions.roundDouble(amount));
        editDetail.setText(detail);
        spinnerCategory.setText(category);
        textDate.setText(functions.getDateToDisplay(date));
        // A transfer hides layoutRecord and layoutButtons; saveRecord's transfer branch also
        // ignores category and photos.
        dialog.findViewById(R.id.layoutRecord).setVisibility(transfer ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.layoutButtons).setVisibility(transfer ? View.GONE : View.VISIBLE);

        // A new CapturePhotos replaces any earlier one, and dismissing the dialog clears it, so
        // results that arrive after the editor closes are ignored by attendActivityResult and
        // attendPermissionsResult.
        capturePhotos = new CapturePhotos(context);
        capturePhotos.setPhotoViews(dialog.findViewById(R.id.layoutMain));
        capturePhotos.setPhotos(getPhotos(picture));
        capturePhotos.loadPhotos();
        dialog.setOnDismissListener(d -> capturePhotos = null);

        dialog.findViewById(R.id.imageCamera).setOnClickListener(v -> capturePhotos.takePhotoFromCamera());
        dialog.findViewById(R.id.imageGallery).setOnClickListener(v -> capturePhotos.takePhotoFromGallery());
        spinnerCategory.setOnClickListener(v -> showDialogCategories(spinnerCategory));
        // The calendar needs context to be a FragmentActivity, because the cast throws otherwise;
        // an empty answer keeps the current date, and a chosen one is stored in the date field for
        // saveRecord.
        textDate.setOnClickListener(v -> DialogCalendar.newInstance(context, date, newDate -> {
            if (!newDate.isEmpty()) {
                date = newDate;
                textDate.setText(functions.getDateToDisplay(date));
            }
        }).show(((FragmentActivity) context).getSupportFragmentManager(), "DIALOG_FRAGMENT_CALENDAR"));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
        // The texts are read when Save is tapped, so the last edits are the ones saved.
        buttonSave.setOnClickListener(v -> saveRecord(dialog, editAmount.getText().toString(), editDetail.getText().toString()));
    }

    /**
     * The stored names are joined with "," (Functions.listToString).
     */
    private List<ModelPhoto> getPhotos(String names) {
        // For example, "a.jpg, ,b.jpg" gives a.jpg and b.jpg, with the blank entry dropped; an
        // empty string gives an empty list.
        List<ModelPhoto> list = new ArrayList<>();
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                list.add(new ModelPhoto(name.trim()));
            }
        }
        return list;
    }

    private void showDialogCategories(TextView spinnerCategory) {
        // Candidates depend on the current category, the record's sign and its account; with none,
        // the user is offered category creation instead of an empty picker.
        ArrayList<ModelCategories> list = database.getListRowCategories(category, recordSign, account, false);
        if (list.isEmpty()) {
            customDialog.showDialogCreateCategories(account);
            return;
        }
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCategoriesSelection(context, functions.isTablet(), list));
        listView.setOnItemClickListener((parent, view, which, id) -> {
            // Only the category field changes here; the row is written when saveRecord runs.
            category = list.get(which).getCategory();
            spinnerCategory.setText(category);
            dialog.dismiss();
        });
    }

    private void saveRecord(Dialog dialog, String newAmount, String newDetail) {
        // Text that is not a number, or a value of 0 or below such as "-5", shows the attention
        // dialog and leaves the editor open.
        if (functions.isNotValidDouble(newAmount) || functions.strToDouble(newAmount) <= 0) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            return;
        }
        String value = functions.getFormattedValue(newAmount);
        if (transfer) {
            // The legs of a transfer in this currency change together.
            database.updateTransfer(value, newDetail, date, time, dateIdx, isoCode);
        } else {
            // Temporary photos are saved before getPhotoNames is read below, so the names written
            // with the movement match stored files.
            capturePhotos.saveTempPhotos();
            // date_idx starts with the date ("yyyyMMdd") and orders the records, so a new date
            // needs a new index.
            boolean sameDate = dateIdx.startsWith(functions.getDateIdx(date, ""));
            // When the date is unchanged, the old prefix matches and the record keeps its place;
            // otherwise a unique index is built from the new date and the time.
            String idx = sameDate ? dateIdx : database.getUniqueDateIdx(date, time);
            database.writeMovement((int) rowId, account, category, value, recordSign, newDetail, date, time, idx,
                    capturePhotos.getPhotoNames(), code, confirmed, false);
        }
        functions.toast(R.string.message_toast_01);
        dialog.dismiss();
        // The requery runs after the row has been written, so the list shows the saved values.
        refresh();
    }

    /**
     * The list's cursor runs its query again (CursorAdapter then redraws), and the total is summed
     * as the movement list sums its balance.
     */
    @SuppressWarnings("deprecation")
    private void refresh() {
        // requery is deprecated, hence the suppression; without a cursor, only the total is
        // recomputed.
        Cursor cursor = adapterList.getCursor();
        if (cursor != null) {
            cursor.requery();
        }
        if (textTotal != null) {
            // When the screen never stored "sum_where", an empty clause is passed.
            String sumWhere = preferences.getString("sum_where", "");
            double total;
            // For example, with income 150 and expense 40, both "*" and "transfers" show 110; "+"
            // shows 150 and "-" shows 40.
            if (sign.equals("*") || sign.equals("transfers")) {
                total = getSum("+", sumWhere) - getSum("-", sumWhere);
            } else {
                total = getSum(sign, sumWhere);
            }
            textTotal.setText(new Currency(context).format(total));
        }
    }

    private double getSum(String sign, String where) {
        return database.getSumMultiCurrency(sign, where, TAG);
    }

    /**
     * Called by ActivityMain.onActivityResult: a photo taken or chosen for the record in the editor.
     */
    public static void attendActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for an open editor is used; a gallery result also needs its
        // Intent, and a camera result does not read it.
        if (capturePhotos != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == CapturePhotos.REQUEST_CAMERA) {
                capturePhotos.attendImageFromCamera();
            } else if (requestCode == CapturePhotos.REQUEST_GALLERY && data != null) {
                capturePhotos.attendImageFromGallery(data);
            }
        }
    }

    /**
     * Called by ActivityMain.onRequestPermissionsResult: with the permissions granted, the camera or
     * the gallery opens.
     */
    public static void attendPermissionsResult(int requestCode, int[] grantResults) {
        // An empty grantResults, as after a cancelled request, returns, and a single denied
        // permission also stops the camera or gallery from opening.
        if (capturePhotos == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == CapturePhotos.REQUEST_PERMISSION_CAMERA) {
            capturePhotos.dispatchIntentCamera();
        } else if (requestCode == CapturePhotos.REQUEST_PERMISSION_GALLERY) {
            capturePhotos.dispatchIntentGallery();
        }
    }
}
