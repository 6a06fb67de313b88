/*
 * Lists the icon packs, one row each, with the free pack first and then IconFactory.PACKS in
 * order. Prices arrive once from the store into skuDetails, keyed by product id, and the list is
 * redrawn when they do. Each row asks PurchaseManager whether its pack is owned, so redrawing
 * after a purchase is enough to swap the buy button for the owned mark.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The icon store: the free pack, always owned, and the packs sold through billing (product id =
 * pack name), each with its price and a buy button. A bought pack joins the category icon gallery
 * (IconFactory.getSectionsFromPurchasedPacks).
 */
public class ActivityStore extends AppCompatActivity {

    /**
     * Marks the free pack's row; it is never sent to the store, since the query uses
     * IconFactory.PACKS only.
     */
    private static final String PACK_FREE = "";
    /**
     * A row previews at most this many icons, fewer if the pack holds fewer.
     */
    private static final int PREVIEW_ICONS = 5;

    /**
     * Filled by the price query; a pack with no entry has no price yet and its button stays
     * disabled.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private AdapterPacks adapter;
    private CustomDialog customDialog;
    private IconFactory iconFactory;
    private PurchaseManager purchaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        customDialog = new CustomDialog(this);
        iconFactory = new IconFactory(this);
        purchaseManager = new PurchaseManager(this);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        toolbar.setTitle(R.string.icon_store_title);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        List<String> packs = new ArrayList<>();
        packs.add(PACK_FREE);
        packs.addAll(Arrays.asList(IconFactory.PACKS));
        adapter = new AdapterPacks(packs);
        ListView listView = theme.setListView(R.id.listPacks);
        listView.setAdapter(adapter);

        // The prices come from the store; until then the buy buttons stay disabled
        purchaseManager.querySkuDetails(Arrays.asList(IconFactory.PACKS), (billingResult, list) -> {
            // The list is redrawn whether or not products came back, so rows switch from the
            // placeholder label to prices in one pass.
            if (list != null) {
                for (SkuDetails details : list)
                    skuDetails.put(details.getSku(), details);
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    private void buyPack(String pack) {
        // Only reachable from an enabled buy button, which needs the pack's entry in skuDetails.
        purchaseManager.purchase(this, skuDetails.get(pack), (bought, message) -> {
            if (bought)
                adapter.notifyDataSetChanged();
            else
                customDialog.showDialog(R.string.store_not_bought, message, R.layout.dialog_attention);
        });
    }

    /**
     * A row per pack: title, owned mark or buy button with the price, and its first icons.
     */
    private class AdapterPacks extends ArrayAdapter<String> {

        AdapterPacks(List<String> packs) {
            super(ActivityStore.this, R.layout.row_store, packs);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are reused, so every field below is set on each call, not only on inflation.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_store, parent, false);
            String pack = getItem(position);
            boolean isFree = PACK_FREE.equals(pack);
            // The free row is built from the category icons rather than looked up by pack name.
            ModelSection section = isFree ? new ModelSection(getString(R.string.pack_free), iconFactory.getListCategoryModel())
                    : iconFactory.getSection(pack);

            Theme theme = new Theme(ActivityStore.this, convertView);
            theme.setRowLayout(R.id.layoutRow);
            theme.setRowText(R.id.textTitle).setText(section.getTitle());

            // The free pack is owned without asking billing.
            boolean isOwned = isFree || purchaseManager.isPurchased(pack);
            theme.setTextAccent(R.id.textOwned).setVisibility(isOwned ? View.VISIBLE : View.GONE);
            Button buttonBuy = theme.setButtonSave(R.id.buttonBuy);
            buttonBuy.setVisibility(isOwned ? View.GONE : View.VISIBLE);
            // Until a price is known the button shows the generic buy label and can't be pressed.
            SkuDetails details = skuDetails.get(pack);
            buttonBuy.setEnabled(details != null);
            buttonBuy.setText(details != null ? details.getPrice() : getString(R.string.store_buy));
            buttonBuy.setOnClickListener(v -> buyPack(pack));

            LinearLayout layoutIcons = convertView.findViewById(R.id.layoutIcons);
            // Clears the icons of whichever pack this recycled row showed before.
            layoutIcons.removeAllViews();
            // The dimension is converted to pixels, and each preview icon is a square of that
            // size.
            int size = getResources().getDimensionPixelSize(R.dimen.store_icon_size);
            List<ModelIcon> icons = section.getIcons();
            for (int i = 0; i < Math.min(PREVIEW_ICONS, icons.size()); i++) {
                ImageView imageIcon = new ImageView(ActivityStore.this);
                imageIcon.setImageResource(icons.get(i).getResource());
                layoutIcons.addView(imageIcon, new LinearLayout.LayoutParams(size, size));
            }
            return convertView;
        }
    }
}
