/*
 * Turns a saved theme name into a set of colour and drawable resource ids and applies them to
 * views found under one root view. The constructor reads the name from the private preferences
 * file and passes it to loadTheme. loadTheme fills every resource field, through setLight for the
 * four light themes or through its own dark branch. Each setX call then looks its id up with find
 * and applies one of those fields, and getColor turns the resource id into a colour int only at
 * that moment. Views styled before setNewTheme keep their old colours, so a screen has to be
 * styled again after a switch.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import mic.app.gastosdiarios.R;

/**
 * Colours the views of a layout with the theme chosen in settings. Every setX(id) looks the id up
 * under the root given to the constructor, styles it and returns it; an id the layout lacks gives
 * null and changes nothing, since dialogs ask for every optional id. The chosen theme name is kept
 * in the app preferences, so a Theme built later, even from the application context, uses it.
 */
public class Theme {

    private static final String TAG = "THEME";
    // Same file as Functions.getSharedPreferences().
    private static final String PREFERENCES = "store_values";
    /**
     * Preference key that holds the theme name; the constructor reads it and setNewTheme writes
     * it.
     */
    private static final String KEY_THEME = "theme";

    public static final String THEME_BLUE = "blue";
    public static final String THEME_GREEN = "green";
    public static final String THEME_PURPLE = "purple";
    public static final String THEME_RED = "red";
    public static final String THEME_DARK = "dark";
    /**
     * Used when no name is saved, when the name is null, and for any name loadTheme does not know.
     */
    public static final String THEME_DEFAULT = THEME_BLUE;
    // Every theme name setNewTheme accepts, for the settings chooser.
    public static final String[] THEMES = {THEME_BLUE, THEME_GREEN, THEME_PURPLE, THEME_RED, THEME_DARK};

    private final Context context;
    /**
     * May be null; then every setX call finds nothing and returns null, while the colour getters
     * still work.
     */
    private final View root;
    private final SharedPreferences preferences;

    // Name of the current theme; analytics receives it as the application colour.
    public String color;

    /**
     * True only after the dark branch of loadTheme; setLight clears it for every light theme.
     */
    private boolean dark;
    /**
     * These fields, down to floatingButton, hold resource ids, not colour values; getColor
     * resolves them when a view or getter needs the colour.
     */
    private int primary;
    private int accent;
    private int background;
    private int card;
    private int text;
    private int editText;
    private int divider;
    private int drawerBackground;
    private int drawerSelected;
    private int drawerText;
    private int dialogBackground;
    private int floatingButton;

    /**
     * The saved name is read before any setX call can run, so styling follows the name setNewTheme
     * last stored in this preferences file.
     */
    public Theme(Context context, View root) {
        this.context = context;
        this.root = root;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        loadTheme(preferences.getString(KEY_THEME, THEME_DEFAULT));
    }

    /**
     * Saves the theme name and switches this instance to it; an unknown name gives the default.
     */
    public void setNewTheme(String name) {
        // apply updates the preferences in memory at once and writes to disk in the background,
        // and loadTheme switches this instance without waiting for it. An unknown name is still
        // stored as given, so each later Theme falls back to the default again.
        preferences.edit().putString(KEY_THEME, name).apply();
        loadTheme(name);
    }

    /**
     * Fills the colour and drawable resource ids of the named theme.
     */
    private void loadTheme(String name) {
        // setNewTheme can pass null here; it is treated like a missing preference.
        if (name == null) {
            name = THEME_DEFAULT;
        }
        // A string switch calls name.hashCode, so the null check above has to come first.
        switch (name) {
            case THEME_GREEN:
                setLight(R.color.theme_green_primary, R.color.theme_green_accent, R.drawable.floating_button_green);
                break;
            case THEME_PURPLE:
                setLight(R.color.theme_purple_primary, R.color.theme_purple_accent, R.drawable.floating_button_purple);
                break;
            case THEME_RED:
                setLight(R.color.theme_red_primary, R.color.theme_red_accent, R.drawable.floating_button_red);
                break;
            // The dark theme sets every field itself instead of calling setLight, because its
            // background, card, text, divider, drawer and dialog colours all differ from the light
            // ones.
            case THEME_DARK:
                dark = true;
                primary = R.color.theme_dark_primary;
                accent = R.color.theme_dark_accent;
                floatingButton = R.drawable.floating_button_grey;
                background = R.color.theme_dark_background;
                card = R.color.theme_dark_card;
                text = R.color.theme_dark_text;
                editText = R.color.theme_dark_edit_text;
                divider = R.color.theme_dark_divider;
                drawerBackground = R.color.theme_dark_drawer_background;
                drawerSelected = R.color.theme_dark_drawer_selected;
                drawerText = R.color.theme_dark_drawer_text;
                dialogBackground = R.color.theme_dark_dialog_background;
                break;
            case THEME_BLUE:
                setLight(R.color.theme_blue_primary, R.color.theme_blue_accent, R.drawable.floating_button_blue);
                break;
            // An unknown name is logged and replaced, so color only ever holds one of the names in
            // THEMES.
            default:
                Log.i(TAG, "Unknown theme: " + name);
                name = THEME_DEFAULT;
                setLight(R.color.theme_blue_primary, R.color.theme_blue_accent, R.drawable.floating_button_blue);
                break;
        }
        // Assigned after the switch so it records the name actually applied, not the name asked
        // for.
        color = name;
    }

    /**
     * Shared by the four light themes, which differ only in primary, accent and the floating
     * button drawable; the other fields come from the common light resources. Clearing dark
     * matters when this instance switches away from the dark theme.
     */
    private void setLight(int primary, int accent, int floatingButton) {
        this.dark = false;
        this.primary = primary;
        this.accent = accent;
        this.floatingButton = floatingButton;
        background = R.color.theme_light_background;
        card = R.color.theme_light_card;
        text = R.color.theme_light_text;
        editText = R.color.theme_light_edit_text;
        divider = R.color.theme_light_divider;
        drawerBackground = R.color.theme_light_drawer_background;
        drawerSelected = R.color.theme_light_drawer_selected;
        drawerText = R.color.theme_light_drawer_text;
        dialogBackground = R.color.theme_light_dialog_background;
    }

    /**
     * Turns a resource id into an ARGB int through the context each time it is called.
     */
    private int getColor(int resource) {
        return ContextCompat.getColor(context, resource);
    }

    /**
     * Generic so each caller gets the type it declares. An id that points at another view type
     * fails with ClassCastException at the caller's assignment.
     */
    private <T extends View> T find(int id) {
        if (root == null) {
            return null;
        }
        return root.findViewById(id);
    }

    /**
     * Takes a resource id, either a colour or a drawable, and sets it as the background; a missing
     * view is returned as null without change.
     */
    private <T extends View> T setBackground(int id, int resource) {
        T view = find(id);
        if (view != null) {
            view.setBackgroundResource(resource);
        }
        return view;
    }

    private TextView setTextColor(int id, int resource) {
        TextView textView = find(id);
        if (textView != null) {
            textView.setTextColor(getColor(resource));
        }
        return textView;
    }

    /**
     * Tints only the drawable the view holds now; a null view goes through changeDrawableColor
     * unchanged.
     */
    private <T extends ImageView> T setImageColor(int id, int resource) {
        T imageView = find(id);
        changeDrawableColor(imageView, getColor(resource));
        return imageView;
    }

    /**
     * Tints only the drawable shown now: an image set afterwards keeps its own colours.
     */
    public void changeDrawableColor(ImageView imageView, int color) {
        // Returning early on a missing view lets setImageColor pass the result of find straight
        // in.
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // mutate gives this view its own drawable state, so the filter does not reach other
            // views that share the same loaded drawable. SRC_IN keeps the image's alpha and
            // replaces its colours with the given one.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // Redraws the view so the new filter shows at once.
            imageView.invalidate();
        }
    }

    public boolean isDark() {
        return dark;
    }

    // ----------------------------- Colours and drawables -----------------------------

    public int getTextColor() {
        return getColor(text);
    }

    public int getEditTextColor() {
        return getColor(editText);
    }

    /**
     * The same resource for every theme; loadTheme does not set it.
     */
    public int getToolbarTextColor() {
        return getColor(R.color.theme_toolbar_text);
    }

    /**
     * Returns the resource id of the primary colour, not a resolved colour, so callers must pass
     * it to setBackgroundResource or resolve it themselves.
     */
    public int getToolbarBackgroundResource() {
        return primary;
    }

    public int getBackgroundResource() {
        return background;
    }

    public int getDrawerBackgroundResource() {
        return drawerBackground;
    }

    /**
     * Also a resource id, unlike getDrawerTextColor, which returns a resolved colour.
     */
    public int getDrawerSelectedItem() {
        return drawerSelected;
    }

    public int getDrawerTextColor() {
        return getColor(drawerText);
    }

    public int getDrawerDividerColor() {
        return getColor(divider);
    }

    /**
     * A drawable resource id chosen per theme: grey for dark, the matching colour drawable for
     * each light theme.
     */
    public int getFloatingButtonBackgroundDrawable() {
        return floatingButton;
    }

    /**
     * A new ColorDrawable on each call, so a caller can change it without affecting others.
     */
    public Drawable getDialogBackgroundDrawable() {
        return new ColorDrawable(getColor(dialogBackground));
    }

    /**
     * The back arrow of the toolbar, in the toolbar text colour.
     */
    public Drawable getNavigationDrawable() {
        // getDrawable can return null; then the tint is skipped and null is returned. mutate keeps
        // the tint off other users of the same arrow drawable.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.navigation_back);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(getToolbarTextColor(), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    // ----------------------------- Screens -----------------------------

    public Toolbar setToolbar(int id) {
        // The background takes the primary colour. Both the built-in title and a textTitle child
        // get the toolbar text colour, because a toolbar may show either one.
        Toolbar toolbar = setBackground(id, primary);
        if (toolbar != null) {
            toolbar.setTitleTextColor(getToolbarTextColor());
            TextView textTitle = toolbar.findViewById(R.id.textTitle);
            if (textTitle != null) {
                textTitle.setTextColor(getToolbarTextColor());
            }
        }
        return toolbar;
    }

    public ImageButton setActionButton(int id) {
        ImageButton imageButton = find(id);
        // The icon is tinted with the toolbar text colour so it matches the toolbar's title on the
        // primary background.
        changeDrawableColor(imageButton, getToolbarTextColor());
        return imageButton;
    }

    public TabLayout setTabLayout(int id) {
        TabLayout tabLayout = setBackground(id, primary);
        if (tabLayout != null) {
            int textColor = getToolbarTextColor();
            // Unselected tabs use the toolbar text colour at alpha 179 of 255, about 70 %. A white
            // text colour (255, 255, 255) gives 0xB3FFFFFF here.
            int unselectedColor = Color.argb(179, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
            tabLayout.setTabTextColors(unselectedColor, textColor);
            tabLayout.setSelectedTabIndicatorColor(textColor);
        }
        return tabLayout;
    }

    public View setLayoutMain(int id) {
        return setBackground(id, background);
    }

    public View setRelativeLayoutMain(int id) {
        return setBackground(id, background);
    }

    /**
     * Divider lines take the divider colour as their background.
     */
    public View setLayoutLine(int id) {
        return setBackground(id, divider);
    }

    /**
     * setCardBackgroundColor is used rather than setBackground, so the card keeps its own rounded
     * background drawable.
     */
    public CardView setCardView(int id) {
        CardView cardView = find(id);
        if (cardView != null) {
            cardView.setCardBackgroundColor(getColor(card));
        }
        return cardView;
    }

    public TextView setTextView(int id) {
        return setTextColor(id, editText);
    }

    /**
     * The spinner id must name a TextView or a subclass; its text takes the edit-text colour.
     */
    public TextView setSpinner(int id) {
        return setTextColor(id, editText);
    }

    /**
     * Headers and totals share the accent colour and bold; setTypeface(null, BOLD) uses the
     * default family in bold.
     */
    public TextView setHeaderText(int id) {
        TextView textView = setTextColor(id, accent);
        if (textView != null) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return textView;
    }

    public TextView setTotalText(int id) {
        TextView textView = setTextColor(id, accent);
        if (textView != null) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return textView;
    }

    public TextView setCellNormal(int id) {
        return setTextColor(id, editText);
    }

    public TextView setCellSunday(int id) {
        // Sunday cells use one fixed colour in every theme.
        return setTextColor(id, R.color.theme_sunday);
    }

    public EditText setEditText(int id) {
        EditText edit = find(id);
        if (edit != null) {
            edit.setTextColor(getColor(editText));
            // The hint takes the general text colour, while typed text takes the edit-text colour.
            edit.setHintTextColor(getColor(text));
        }
        return edit;
    }

    public ImageView setImageView(int id) {
        // setImageView, setImageButtonCell and setImageButtonToolbar all tint with the text
        // colour.
        return setImageColor(id, text);
    }

    public ImageButton setImageButtonCell(int id) {
        return setImageColor(id, text);
    }

    public ImageButton setImageButtonToolbar(int id) {
        return setImageColor(id, text);
    }

    public Button setButton(int id) {
        // The cast to Button fails with ClassCastException when the id names another TextView; a
        // missing id gives null, since casting null succeeds.
        return (Button) setTextColor(id, accent);
    }

    public Button setButtonSave(int id) {
        // Save buttons take the toolbar's colours: primary background and toolbar text.
        Button button = setBackground(id, primary);
        if (button != null) {
            button.setTextColor(getToolbarTextColor());
        }
        return button;
    }

    /**
     * A list with 1 px dividers in the divider colour.
     */
    public ListView setListView(int id) {
        ListView listView = setBackground(id, background);
        if (listView != null) {
            // setDivider resets the divider height from the drawable, so setDividerHeight must
            // come after it.
            listView.setDivider(new ColorDrawable(getColor(divider)));
            listView.setDividerHeight(1);
        }
        return listView;
    }

    /**
     * A list whose rows are separated by an empty gap of the given dp, showing the background.
     */
    public ListView setListView(int id, int empty) {
        ListView listView = setBackground(id, background);
        if (listView != null) {
            // dp is turned into pixels with the display density and truncated: 5 dp at density 1.5
            // gives 7.5, stored as 7 px.
            float density = context.getResources().getDisplayMetrics().density;
            listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            listView.setDividerHeight((int) (empty * density));
        }
        return listView;
    }

    public RecyclerView setRecyclerView(int id) {
        // Recycler lists take the dialog background, not the screen background.
        return setBackground(id, dialogBackground);
    }

    public CheckBox setCheckBox(int id) {
        CheckBox checkBox = (CheckBox) setTextColor(id, editText);
        if (checkBox != null) {
            // The text takes the edit-text colour, and setButtonTintList colours the box itself
            // with the accent.
            checkBox.setButtonTintList(ColorStateList.valueOf(getColor(accent)));
        }
        return checkBox;
    }

    public Switch setSwitch(int id) {
        Switch switchView = (Switch) setTextColor(id, editText);
        if (switchView != null) {
            // Only the thumb is tinted; the track keeps its default colours.
            switchView.setThumbTintList(ColorStateList.valueOf(getColor(accent)));
        }
        return switchView;
    }

    public ProgressBar setProgressDrawable(int id, int icon) {
        ProgressBar progressBar = find(id);
        if (progressBar != null) {
            // The icon replaces the determinate progress drawable, and the indeterminate animation
            // is tinted with the accent.
            progressBar.setProgressDrawable(ContextCompat.getDrawable(context, icon));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getColor(accent)));
        }
        return progressBar;
    }

    // ----------------------------- Dialogs -----------------------------

    public TextView setTitleDialog(int id) {
        // Dialog titles match the toolbar: primary background and toolbar text colour.
        TextView textView = setBackground(id, primary);
        if (textView != null) {
            textView.setTextColor(getToolbarTextColor());
        }
        return textView;
    }

    public Switch setSwitchTitleDialog(int id) {
        Switch switchView = setBackground(id, primary);
        if (switchView != null) {
            switchView.setTextColor(getToolbarTextColor());
        }
        return switchView;
    }

    public View setDialogLinearLayout(int id) {
        return setBackground(id, dialogBackground);
    }

    public View setDialogRelativeLayout(int id) {
        return setBackground(id, dialogBackground);
    }

    public View setDialogConstraintLayout(int id) {
        return setBackground(id, dialogBackground);
    }

    /**
     * Unlike setLayoutMain, this uses the dialog background.
     */
    public View setConstraintLayoutMain(int id) {
        return setBackground(id, dialogBackground);
    }

    public TextView setTextDialog(int id) {
        return setTextColor(id, editText);
    }

    public TextView setTextAccent(int id) {
        return setTextColor(id, accent);
    }

    public RadioButton setRadioButtonDialog(int id) {
        // Cast as in setButton: a wrong view type fails here, and a missing id returns null.
        RadioButton radioButton = (RadioButton) setTextColor(id, editText);
        if (radioButton != null) {
            radioButton.setButtonTintList(ColorStateList.valueOf(getColor(accent)));
        }
        return radioButton;
    }

    // ----------------------------- Drawer and rows -----------------------------

    public ListView setListDrawer(int id) {
        ListView listView = setBackground(id, drawerBackground);
        if (listView != null) {
            // Drawer rows have no divider, and the height is forced to 0 so no gap is left between
            // them.
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
        return listView;
    }

    public TextView setTextDrawer(int id) {
        return setTextColor(id, drawerText);
    }

    public ImageView setIconDrawer(int id) {
        return setImageColor(id, drawerText);
    }

    /**
     * Row backgrounds use the card colour, so list rows match card views.
     */
    public View setRowLayout(int id) {
        return setBackground(id, card);
    }

    public TextView setRowText(int id) {
        return setTextColor(id, editText);
    }
}
