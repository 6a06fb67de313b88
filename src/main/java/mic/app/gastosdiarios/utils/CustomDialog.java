/*
 * Builds and styles the app's dialogs and popup windows, and shows prompts such as about,
 * confirmation, license and permission messages. Each build method creates a new Theme bound to
 * the new window's content, and the set…Dialog wrappers style views through whichever Theme was
 * created last. So the wrappers must be called after a build method and act on the most recently
 * built dialog. Permission prompts keep per-request show flags and display counters in
 * SharedPreferences; the static checkbox handler writes the flags and showDialogPermission writes
 * the counters.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.adapters.CardsConfigCheckListener;
import mic.app.gastosdiarios.files.Database;

@SuppressWarnings("ALL")
public class CustomDialog {

    private static final String TAG = "CUSTOM_DIALOG";
    public static final int PERMISSION_STORAGE = 1000;
    public static final int PERMISSION_CAMERA = 1001;
    public static final int PERMISSION_GALLERY = 1002;
    public static final int PERMISSION_BACKUPS = 1003;
    public static final int PERMISSION_ACCOUNT = 1004;
    private final Activity activity;
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;
    /**
     * Replaced by every buildDialog, buildPopupDialog and buildPopupWindow call. It stays null
     * until the first of them, so calling a wrapper before any build throws NullPointerException.
     */
    private Theme theme;
    /**
     * Counts taps on the about image for this instance. It is never reset, so once the threshold
     * is reached every later tap opens the build dialog.
     */
    private int counterCompilation;

    @SuppressWarnings("deprecation")
    public CustomDialog(Context context) {
        // The cast requires the passed Context to be an Activity; any other Context throws
        // ClassCastException here.
        this.activity = (Activity) context;
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * Creates a title-less, cancelable dialog, styles its common containers and shows it at once.
     * On phones, isList widens the window to full screen width; tablets keep the layout's own
     * size.
     */
    public Dialog buildDialog(int layout, boolean isList) {
        Dialog dialog = new Dialog(context);
        Window window;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        window = dialog.getWindow();
        if (window != null) {
            if (!functions.isTablet()) {
                if (isList) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
            // The Theme looks views up inside the dialog's content view, so all later wrapper
            // calls resolve ids against this layout.
            theme = new Theme(context, window.getDecorView()
                    .findViewById(android.R.id.content));
            theme.setTitleDialog(R.id.titleDialog);
            theme.setDialogLinearLayout(R.id.layoutMain);
            theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
            theme.setDialogConstraintLayout(R.id.constraintLayoutMain);
            // Showing is skipped for a finishing activity, and any RuntimeException from show() is
            // only logged. In both cases the caller still gets the dialog back unshown.
            if (activity != null && !activity.isFinishing()) {
                try {
                    dialog.show();
                } catch (RuntimeException e) {
                    Log.e(TAG, "error: " + e.getMessage());
                }
            }
        }
        return dialog;
    }

    /**
     * Reuses buildDialog, which has already shown the dialog, then stretches the window to fill
     * the screen in both directions; the new layout applies to the visible window.
     */
    public Dialog buildList(int layout) {
        Dialog dialog = buildDialog(layout, true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    /**
     * Same setup as buildDialog but without the phone width rule and without showing, so the
     * caller must call show() itself. Here the constraint layout is styled through
     * setConstraintLayoutMain.
     */
    public Dialog buildPopupDialog(int layout) {
        Dialog dialog = new Dialog(context);
        Window window;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        window = dialog.getWindow();
        if (window != null) {
            theme = new Theme(context, window.getDecorView()
                    .findViewById(android.R.id.content));
            theme.setTitleDialog(R.id.titleDialog);
            theme.setDialogLinearLayout(R.id.layoutMain);
            theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
            theme.setConstraintLayoutMain(R.id.constraintLayoutMain);
        }
        return dialog;
    }

    /**
     * In landscape the popup takes half of root's measured width, e.g. 1200 px becomes 600.
     * Otherwise it takes root's layout width, which may be MATCH_PARENT or WRAP_CONTENT, values
     * PopupWindow also accepts. A root not yet measured gives width 0 in landscape.
     */
    public PopupWindow buildPopupWindow(View root) {
        theme = new Theme(context, root);
        int width;
        int layoutWidth = root.getLayoutParams().width;
        if (functions.isLandscape()) {
            width = root.getMeasuredWidth() / 2;
        } else {
            width = layoutWidth;
        }
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(theme.getDialogBackgroundDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        return popupWindow;
    }

    /**
     * The offset lines the list's right edge up with the anchor's right edge: an anchor 400 px
     * wide and a list measured at 300 px give xOff 100. If the list has not been measured yet, its
     * width reads 0 and the offset equals the whole anchor width.
     */
    public void displayPopup(PopupWindow popupWindow, View background, ListView listView) {
        popupWindow.setContentView(listView);
        View contentView = popupWindow.getContentView();
        int xOff = background.getWidth() - contentView.getMeasuredWidth();
        popupWindow.showAsDropDown(background, xOff, 0);
    }

    public Activity getActivity() {
        return activity;
    }

    public Button setButtonDialog(int id) {
        return theme.setButton(id);
    }

    public TextView setCellDialog(int id) {
        return theme.setCellNormal(id);
    }

    public CheckBox setCheckBoxDialog(int id) {
        return theme.setCheckBox(id);
    }

    public EditText setEditDialog(int id) {
        return theme.setEditText(id);
    }

    public void setHeaderDialog(int id) {
        theme.setHeaderText(id);
    }

    public ImageView setImageDialog(int id) {
        return theme.setImageView(id);
    }

    public ListView setListViewDialog(int id) {
        return theme.setListView(id);
    }

    /**
     * Places the dialog just below the top of the given row and then shows it.
     */
    public void setPositionChange(Dialog dialog, View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int rowHeight = parent.getHeight();
        int rowY = location[1];
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int windowHeight = displayMetrics.heightPixels;
        Log.i(TAG, "rowY: " + rowY);
        Log.i(TAG, "rowHeight: " + rowHeight);
        Log.i(TAG, "windowHeight: " + windowHeight);
        Log.i(TAG, "windowHeight: " + getWindowHeight());
        // Integer division happens first. For a row at y 500 that is 90 px tall, 90/3 = 30, times
        // 2 = 60, so the dialog's top goes to y 560.
        int result = (rowHeight / 3) * 2 + rowY;
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Because gravity includes TOP, params.y counts down from the top of the screen.
            // Tablets in landscape center the dialog horizontally; other devices pin it to the
            // start edge.
            if (functions.isTabletLandscape()) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                params.gravity = Gravity.TOP | Gravity.START;
            }
            params.y = result;
            window.setAttributes(params);
        }
        dialog.show();
    }

    /**
     * Returns the longer side of the real display size, so the result does not depend on
     * orientation; it returns 0 when no WindowManager is available.
     */
    private int getWindowHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        } else {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            return Math.max(point.y, point.x);
        }

    }

    public ProgressBar setProgress(int id, int icon) {
        return theme.setProgressDrawable(id, icon);
    }

    public void setRadioButtonDialog(int id) {
        theme.setRadioButtonDialog(id);
    }

    public RecyclerView setRecyclerViewDialog(int id) {
        return theme.setRecyclerView(id);
    }

    public TextView setSpinnerDialog(int id) {
        return theme.setSpinner(id);
    }

    public Switch setSwitchDialog(int id) {
        return theme.setSwitch(id);
    }

    public Switch setSwitchTitleDialog(int id) {
        return theme.setSwitchTitleDialog(id);
    }

    public TextView setTextAccent(int id) {
        return theme.setTextAccent(id);
    }

    public TextView setTextDialog(int id) {
        return theme.setTextDialog(id);
    }

    public TextView setTitleDialog(int id) {
        return theme.setTitleDialog(id);
    }

    public TextView setTotalText(int id) {
        return theme.setTotalText(id);
    }

    /**
     * Builds a non-list dialog with a title, a message and an OK button that dismisses it. The
     * message must not be null because equals is called on it, and an empty message hides its
     * line.
     */
    public void showDialog(int title, String message, int dialogLayout) {
        Dialog dialog = buildDialog(dialogLayout, false);
        TextView textTitle = setTextDialog(R.id.textLine1);
        TextView textMessage = setTextDialog(R.id.textLine2);
        View buttonOk = setButtonDialog(R.id.buttonOk);
        textTitle.setText(title);
        textMessage.setText(message);
        if (message.equals("")) {
            textMessage.setVisibility(View.GONE);
        }
        buttonOk.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Fills in the about dialog: app name, version with its license tier, logo links to the
     * manual, and a delayed badge for licensed users.
     */
    public void showDialogAbout() {
        Dialog dialog = buildDialog(R.layout.dialog_about, true);
        ImageView aboutImage = dialog.findViewById(R.id.imageAbout);
        ImageView proImage = dialog.findViewById(R.id.imagePro);
        ImageView encodeLogo = dialog.findViewById(R.id.imageLogo);
        TextView textAppName = setTextDialog(R.id.textAppName);
        TextView version = setTextDialog(R.id.textVersion);
        TextView linkWeb = setTextDialog(R.id.textWebSite);
        View buttonOk = setButtonDialog(R.id.buttonOk);
        setTextDialog(R.id.text1);
        setTextDialog(R.id.text2);
        setTextDialog(R.id.text3);
        setTextDialog(R.id.text4);
        setTextDialog(R.id.text5);
        // Dark themes get the white logo variant; light themes keep the layout's default image.
        if (theme.isDark()) {
            encodeLogo.setImageResource(R.drawable.encodemx_white);
        }

        // Tapping the image repeatedly shows the build information
        aboutImage.setOnClickListener(v -> {
            // The first three taps only raise the counter from 0 to 3, so the fourth tap and every
            // one after it open the build information dialog.
            if (counterCompilation >= 3) {
                showDialog(R.string.dialog_about, "\nCompilation: google", R.layout.dialog_information);
            } else {
                counterCompilation++;
            }
        });

        // The badge is hidden at once and shown later only if licensed. The license state is read
        // once here, so it does not change while the dialog is open.
        proImage.setVisibility(View.GONE);
        PurchaseManager purchaseManager = new PurchaseManager(context);
        boolean isLicensed = purchaseManager.isLicensed();
        aboutImage.animate()
                .rotation(360)
                .setDuration(500)
                .start();
        // The 500 ms delay matches the spin animation's duration, so the badge bounces in after
        // the rotation ends.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isLicensed) {
                proImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn).duration(500).playOn(proImage);
            }
        }, 500);
        // Gives text such as "<app version> - <professional or free label>", depending on the
        // license check above.
        String versionText = functions.getAppVersion() + " - " + (isLicensed ? context.getString(R.string.professional) : context.getString(R.string.free));
        textAppName.setText(R.string.app_folder_old);
        version.setText(versionText);

        linkWeb.setOnClickListener(v -> functions.openManual());

        encodeLogo.setOnClickListener(v -> functions.openManual());

        buttonOk.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Asks for confirmation before passing the categories string to Database.createCategories. OK
     * creates them, shows a toast and closes; Cancel only closes.
     */
    public void showDialogCreateCategories(String categories) {
        Dialog dialog = buildDialog(R.layout.dialog_confirm, true);
        TextView message = setTextDialog(R.id.textBody);
        View buttonOk = setButtonDialog(R.id.buttonOk);
        View buttonCancel = setButtonDialog(R.id.buttonCancel);
        message.setText(R.string.message_question_09);
        buttonOk.setOnClickListener(v -> {
            new Database(context).createCategories(categories);
            functions.toast(R.string.message_toast_11);
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows the license notice with only the benefits link and the close button active, because
     * the second message and the video link are hidden.
     */
    public void showDialogLicenseRequired() {
        Dialog dialog = buildDialog(R.layout.dialog_license_require, false);
        setTextDialog(R.id.textMessage1);
        View textMessage2 = setTextDialog(R.id.textMessage2);
        View buttonBenefits = setTextAccent(R.id.textBenefits);
        View buttonMoreInfo = setTextAccent(R.id.textWatchVideo);
        View buttonClose = setButtonDialog(R.id.buttonClose);

        textMessage2.setVisibility(View.GONE);
        buttonMoreInfo.setVisibility(View.GONE);

        // The dialog is dismissed before the purchase screen opens, so it is not left behind the
        // new activity.
        buttonBenefits.setOnClickListener(v -> {
            dialog.dismiss();
            Intent i = new Intent(context, ActivityLicensePurchase.class);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        });

        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Picks the title and message for the request code. An unknown code keeps empty texts but
     * still shows the dialog.
     */
    public void showDialogPermission(int request) {
        String textTitle = "";
        String textMessage = "";
        int permissionShow = 1;
        int permissionCounter = 1;
        // Only the storage case reads its stored show flag and counter. The other requests keep
        // permissionShow 1 and permissionCounter 1, so they always display and store a counter of
        // 2.
        switch (request) {
            case PERMISSION_STORAGE:
                permissionShow = preferences.getBoolean("permission_storage_show", true) ? 1 : 0;
                permissionCounter = preferences.getInt("permission_storage_counter", 1);
                textTitle = context.getString(R.string.message_information_07);
                textMessage = context.getString(R.string.message_information_08);
                break;
            case PERMISSION_CAMERA:
                textTitle = context.getString(R.string.message_information_12);
                textMessage = context.getString(R.string.message_information_14);
                break;
            case PERMISSION_GALLERY:
                textTitle = context.getString(R.string.message_information_13);
                textMessage = context.getString(R.string.message_information_14);
                break;
            case PERMISSION_BACKUPS:
                textTitle = context.getString(R.string.message_information_07);
                textMessage = context.getString(R.string.message_information_08);
                break;
            case PERMISSION_ACCOUNT:
                textTitle = context.getString(R.string.message_permission_account_01);
                textMessage = context.getString(R.string.message_permission_account_02);
                break;
        }
        // A stored false for the show flag turns into 0 here, and the dialog is skipped entirely.
        if (permissionShow == 1) {
            Dialog dialog = buildDialog(R.layout.dialog_permissions, true);
            setTextDialog(R.id.textLine1).setText(textTitle);
            setTextDialog(R.id.textLine2).setText(textMessage);
            CheckBox dontShowAgain = setCheckBoxDialog(R.id.checkDontShow);
            // The listener gets the request code and this instance, so a check on the box can be
            // recorded for this request.
            dontShowAgain.setOnCheckedChangeListener(new CardsConfigCheckListener(request, request, this));
            // With the default counter of 1, the storage prompt's first display saves 2 and its
            // second saves 3. Its third display reads 3, which is greater than 2, so the checkbox
            // is made visible from then on.
            if (permissionCounter > 2) {
                dontShowAgain.setVisibility(View.VISIBLE);
            }
            View buttonResolve = setButtonDialog(R.id.buttonResolve);
            View buttonClose = setButtonDialog(R.id.buttonClose);
            // Opens the app's system settings so the user can grant the permission
            buttonResolve.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                dialog.dismiss();
            });
            buttonClose.setOnClickListener(v -> dialog.dismiss());
            // The counter is raised and saved each time the dialog is built, whether or not the
            // user acts on it. Backup requests save no counter.
            permissionCounter++;
            switch (request) {
                case PERMISSION_STORAGE:
                    save("permission_storage_counter", permissionCounter);
                    break;
                case PERMISSION_CAMERA:
                    save("permission_camera_counter", permissionCounter);
                    break;
                case PERMISSION_GALLERY:
                    save("permission_galley_counter", permissionCounter);
                    break;
                case PERMISSION_ACCOUNT:
                    save("permission_account_counter", permissionCounter);
                    break;
            }
        }
    }

    /**
     * Overload that passes an extra view id to Theme.setListView together with the list id.
     */
    public ListView setListViewDialog(int listView, int empty) {
        return theme.setListView(listView, empty);
    }

    /**
     * Stores the inverse of the checkbox, so a checked "don't show again" saves false for that
     * request's show flag. Backup requests store nothing, and of these keys only the storage flag
     * is read back in this class.
     */
    public static void onPermissionCheckChanged(CustomDialog customDialog, int request, CompoundButton buttonView, boolean isChecked) {
        switch (request) {
            case PERMISSION_STORAGE:
                customDialog.save("permission_storage_show", !isChecked);
                break;
            case PERMISSION_CAMERA:
                customDialog.save("permission_camera_show", !isChecked);
                break;
            case PERMISSION_GALLERY:
                customDialog.save("permission_galley_show", !isChecked);
                break;
            case PERMISSION_ACCOUNT:
                customDialog.save("permission_account_show", !isChecked);
                break;
        }
    }

    /**
     * apply() writes asynchronously, so a read right after this call through the same
     * SharedPreferences already sees the new value in memory.
     */
    private void save(String name, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Integer counterpart of the boolean save, used for the per-request display counters.
     */
    private void save(String name, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.apply();
    }

}
