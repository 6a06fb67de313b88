/*
 * Shows whether the app holds the PRO licence, sells it, and checks a licence key the user types.
 * PurchaseManager does all three: querySkuDetails fills skuDetails and arms the buy button with
 * the store price, purchase runs with those details and reports to onPurchaseFinished, and
 * searchLicense reports to onLicenseFinished. Both callbacks only show the result; the screen
 * changes only when a purchase succeeds.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;

import java.util.Collections;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The PRO licence: what it unlocks, the purchase through billing, and the lookup of a licence key
 * the user already has (RequestLicense). Only a purchase reported by billing licenses the app.
 */
public class ActivityLicensePurchase extends AppCompatActivity {

    private Button buttonBuy;
    private CustomDialog customDialog;
    private PurchaseManager purchaseManager;
    /**
     * Null until the store answers with at least one product; the buy button hands this field to
     * purchase as it is at click time.
     */
    private SkuDetails skuDetails;
    private Theme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_purchase);
        customDialog = new CustomDialog(this);
        purchaseManager = new PurchaseManager(this);

        theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        toolbar.setTitle(R.string.license_title);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        theme.setHeaderText(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        theme.setTextView(R.id.text4);
        theme.setTextView(R.id.text5);

        // Assigned before showLicenseState runs, because that method sets this button's
        // visibility.
        buttonBuy = theme.setButtonSave(R.id.buttonBuy);
        buttonBuy.setOnClickListener(v -> purchaseManager.purchase(this, skuDetails, this::onPurchaseFinished));
        showLicenseState();
        // The price comes from the store; until then the button stays disabled
        purchaseManager.querySkuDetails(Collections.singletonList(PurchaseManager.SKU_LICENSE_PRO), (billingResult, list) -> {
            // A null or empty list leaves the button disabled with its layout text.
            if (list != null && !list.isEmpty()) {
                skuDetails = list.get(0);
                buttonBuy.setText(getString(R.string.license_buy, skuDetails.getPrice()));
                buttonBuy.setEnabled(true);
            }
        });

        EditText editLicense = theme.setEditText(R.id.editLicense);
        Button buttonCheck = theme.setButton(R.id.buttonCheck);
        editLicense.addTextChangedListener(new Functions(this).getWatcher(editLicense, buttonCheck));
        // The key is trimmed, so spaces typed or pasted around it don't reach the search.
        buttonCheck.setOnClickListener(v -> purchaseManager.searchLicense(editLicense.getText().toString().trim(),
                this::onLicenseFinished));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    /**
     * A licensed user sees the professional mark instead of the buy button.
     */
    private void showLicenseState() {
        boolean isLicensed = purchaseManager.isLicensed();
        theme.setTextAccent(R.id.textLicensed).setVisibility(isLicensed ? View.VISIBLE : View.GONE);
        buttonBuy.setVisibility(isLicensed ? View.GONE : View.VISIBLE);
    }

    /**
     * A successful purchase redraws the licence state, which hides the buy button and shows the
     * licensed mark; a failure shows billing's message in an attention dialog.
     */
    private void onPurchaseFinished(boolean bought, String message) {
        if (bought)
            showLicenseState();
        else
            customDialog.showDialog(R.string.store_not_bought, message, R.layout.dialog_attention);
    }

    /**
     * Both outcomes end in a dialog with the message from the search; a found key uses the
     * information layout under the licence title, a refused one the attention layout.
     */
    private void onLicenseFinished(boolean found, String message) {
        if (found)
            customDialog.showDialog(R.string.license_title, message, R.layout.dialog_information);
        else
            customDialog.showDialog(R.string.license_refused, message, R.layout.dialog_attention);
    }
}
