package startup;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import prefs.AppPreferences;

/**
 * Billing helper each screen creates. It connects to the store and keeps the stored purchase
 * flag in line with what the store reports.
 */
public class AppInitializer implements BillingProcessor.IBillingHandler {

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String PRODUCT_REMOVE_ADS = "YOUR_REMOVE_ADS_PRODUCT_ID";

    private Activity activity;
    private AppPreferences preferences;
    private BillingProcessor billingProcessor;

    public AppInitializer(Activity activity) {
        this.activity = activity;
        this.preferences = new AppPreferences(activity);
        this.billingProcessor = BillingProcessor.newBillingProcessor(activity, LICENSE_KEY, this);
        this.billingProcessor.initialize();
    }

    /**
     * Starts the store's purchase flow for the remove-ads product.
     */
    public void productPurchase() {
        if (billingProcessor.isInitialized())
            billingProcessor.purchase(activity, PRODUCT_REMOVE_ADS);
    }

    /**
     * Returns true when the result belonged to the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        billingProcessor.release();
    }

    /**
     * The stored flag follows the store only when the owned purchases could be loaded.
     */
    private void refreshPurchase() {
        if (billingProcessor.loadOwnedPurchasesFromGoogle())
            preferences.setProductPurchase(billingProcessor.isPurchased(PRODUCT_REMOVE_ADS));
    }

    @Override
    public void onBillingInitialized() {
        refreshPurchase();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        refreshPurchase();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (PRODUCT_REMOVE_ADS.equals(productId))
            preferences.setProductPurchase(true);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }
}
