package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelSection;

/**
 * Turns the icon names stored in the database into drawables. Categories store names such as
 * "symbol_10" (drawable cat_symbol_10) or "empty_image" for no icon; accounts store names such as
 * "cash". Category icons come in packs: the free one, holding the icons of the default categories,
 * and the packs sold in the icon store.
 */
public class IconFactory {

    private static final String TAG = "ICON_FACTORY";
    public static final String EMPTY_IMAGE = "empty_image";

    // Free pack, the icons of the default categories (Database.getListCategories)
    private static final String[] FREE_NAMES = {
            "activity_02", "activity_04", "activity_07", "activity_15", "building_07",
            "clothes_01", "drinks_01", "food_03", "humans_21", "money_01",
            "money_04", "money_06", "money_11", "pet_02", "symbol_02",
            "symbol_10", "vehicles_03", "vehicles_11", "vehicles_13"};
    /**
     * Each entry matches FREE_NAMES at the same index. If this array were shorter, the constructor
     * would throw; entries past the names are ignored.
     */
    private static final int[] FREE_RESOURCES = {
            R.drawable.cat_activity_02, R.drawable.cat_activity_04, R.drawable.cat_activity_07,
            R.drawable.cat_activity_15, R.drawable.cat_building_07, R.drawable.cat_clothes_01,
            R.drawable.cat_drinks_01, R.drawable.cat_food_03, R.drawable.cat_humans_21,
            R.drawable.cat_money_01, R.drawable.cat_money_04, R.drawable.cat_money_06,
            R.drawable.cat_money_11, R.drawable.cat_pet_02, R.drawable.cat_symbol_02,
            R.drawable.cat_symbol_10, R.drawable.cat_vehicles_03, R.drawable.cat_vehicles_11,
            R.drawable.cat_vehicles_13};

    // Packs sold in the icon store; the pack name is also its product id
    public static final String PACK_ANIMALS = "pack_animals";
    public static final String PACK_SPORTS = "pack_sports";
    public static final String PACK_TRAVEL = "pack_travel";
    /**
     * This order sets the order of sections in getSectionsFromPurchasedPacks. Each row of
     * PACK_TITLES, PACK_NAMES and PACK_RESOURCES must follow it.
     */
    public static final String[] PACKS = {PACK_ANIMALS, PACK_SPORTS, PACK_TRAVEL};
    /**
     * The titles are fixed English text, not string resources, so they are not translated.
     */
    private static final String[] PACK_TITLES = {"Animals", "Sports", "Travel"};
    private static final String[][] PACK_NAMES = {
            {"animals_01", "animals_02", "animals_03", "animals_04", "animals_05"},
            {"sports_01", "sports_02", "sports_03", "sports_04", "sports_05"},
            {"travel_01", "travel_02", "travel_03", "travel_04", "travel_05"}};
    /**
     * Rows and columns are parallel to PACK_NAMES, and each pack's row must have the same length
     * as its names.
     */
    private static final int[][] PACK_RESOURCES = {
            {R.drawable.cat_animals_01, R.drawable.cat_animals_02, R.drawable.cat_animals_03,
                    R.drawable.cat_animals_04, R.drawable.cat_animals_05},
            {R.drawable.cat_sports_01, R.drawable.cat_sports_02, R.drawable.cat_sports_03,
                    R.drawable.cat_sports_04, R.drawable.cat_sports_05},
            {R.drawable.cat_travel_01, R.drawable.cat_travel_02, R.drawable.cat_travel_03,
                    R.drawable.cat_travel_04, R.drawable.cat_travel_05}};

    // Account icons (Database.createAccounts, then the others the account dialog offers)
    private static final String[] ACCOUNT_NAMES = {"cash", "credicard_blue", "piggy_bank",
            "bank", "wallet", "credicard_red"};
    /**
     * Entries are parallel to ACCOUNT_NAMES. Note that "cash" maps to acc_cash_01.
     */
    private static final int[] ACCOUNT_RESOURCES = {
            R.drawable.acc_cash_01, R.drawable.acc_credicard_blue, R.drawable.acc_piggy_bank,
            R.drawable.acc_bank, R.drawable.acc_wallet, R.drawable.acc_credicard_red};

    private final Context context;
    /**
     * A later put of the same name would overwrite an earlier one. No free name repeats a pack
     * name, so nothing is replaced.
     */
    private final Map<String, Integer> categoryResources = new HashMap<>();
    private final Map<String, Integer> accountResources = new HashMap<>();

    public IconFactory(Context context) {
        this.context = context;
        for (int i = 0; i < FREE_NAMES.length; i++) {
            categoryResources.put(FREE_NAMES[i], FREE_RESOURCES[i]);
        }
        // Icons of every pack resolve, owned or not, so a stored name always shows.
        for (int p = 0; p < PACKS.length; p++) {
            for (int i = 0; i < PACK_NAMES[p].length; i++) {
                categoryResources.put(PACK_NAMES[p][i], PACK_RESOURCES[p][i]);
            }
        }
        for (int i = 0; i < ACCOUNT_NAMES.length; i++) {
            accountResources.put(ACCOUNT_NAMES[i], ACCOUNT_RESOURCES[i]);
        }
    }

    /**
     * "empty_image" and unknown names give the empty category image.
     */
    public int getCategoryResource(String name) {
        // A null name finds nothing, logs a message and gives the empty image.
        Integer resource = categoryResources.get(name);
        if (resource == null) {
            // "empty_image" is a stored value meaning no icon, so only other unknown names are
            // logged.
            if (!EMPTY_IMAGE.equals(name)) {
                Log.i(TAG, "Unknown category icon: " + name);
            }
            return R.drawable.category_empty;
        }
        return resource;
    }

    /**
     * Unknown names give the cash icon, as for an account that is not found.
     */
    public int getAccountResource(String name) {
        // A null name also gives the cash icon.
        Integer resource = accountResources.get(name);
        if (resource == null) {
            Log.i(TAG, "Unknown account icon: " + name);
            return R.drawable.acc_cash_01;
        }
        return resource;
    }

    /**
     * The icons of the free pack, which the gallery always shows.
     */
    public List<ModelIcon> getListCategoryModel() {
        List<ModelIcon> list = new ArrayList<>();
        for (int i = 0; i < FREE_NAMES.length; i++) {
            list.add(new ModelIcon(FREE_NAMES[i], FREE_RESOURCES[i]));
        }
        return list;
    }

    /**
     * Every account icon, for the icon choice of the account dialog.
     */
    public List<ModelIcon> getListAccountModel() {
        List<ModelIcon> list = new ArrayList<>();
        for (int i = 0; i < ACCOUNT_NAMES.length; i++) {
            list.add(new ModelIcon(ACCOUNT_NAMES[i], ACCOUNT_RESOURCES[i]));
        }
        return list;
    }

    /**
     * A pack as a gallery section: its title and its icons. An unknown pack gives null.
     */
    public ModelSection getSection(String pack) {
        // A null or unknown pack matches nothing and gives null.
        for (int p = 0; p < PACKS.length; p++) {
            if (PACKS[p].equals(pack)) {
                List<ModelIcon> icons = new ArrayList<>();
                for (int i = 0; i < PACK_NAMES[p].length; i++) {
                    icons.add(new ModelIcon(PACK_NAMES[p][i], PACK_RESOURCES[p][i]));
                }
                return new ModelSection(PACK_TITLES[p], icons);
            }
        }
        return null;
    }

    /**
     * One section per purchased pack; the list is mutable, the caller appends the free pack.
     */
    public List<ModelSection> getSectionsFromPurchasedPacks() {
        List<ModelSection> list = new ArrayList<>();
        for (String pack : PACKS) {
            if (isPackPurchased(pack)) {
                // The pack comes from PACKS, so getSection never returns null here.
                list.add(getSection(pack));
            }
        }
        return list;
    }

    /**
     * The single place that decides whether a pack is owned: billing must have reported its
     * product (the pack name) as bought, through PurchaseManager.
     */
    private boolean isPackPurchased(String pack) {
        // A new PurchaseManager is built on each call, one for each pack in
        // getSectionsFromPurchasedPacks.
        return new PurchaseManager(context).isPurchased(pack);
    }
}
