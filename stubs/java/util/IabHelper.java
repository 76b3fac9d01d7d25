// Stand-in for the in-app billing helper util.IabHelper (Myket IAB), whose store service no registry or
// device here provides. It answers unpaid: setup works, the inventory is empty, and a purchase flow
// comes back as a cancelled store screen. Only tests set ownedSkuForTests, to make the store answer
// that this product is owned (listed in the inventory; its purchase flow succeeds).
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Set by tests only: the product the stand-in store reports as owned. */
    public static String ownedSkuForTests;

    private int requestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        android.util.Log.d("IabHelper", "debug logging " + enable);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (ownedSkuForTests != null) {
            inventory.purchases.put(ownedSkuForTests, new Purchase(ownedSkuForTests, "token-" + ownedSkuForTests));
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /** The store's purchase screen answers through handleActivityResult; this store answers at once. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        if (sku.equals(ownedSkuForTests)) {
            Intent data = new Intent().putExtra(RESPONSE_INAPP_PURCHASE_DATA,
                    "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}");
            handleActivityResult(requestCode, Activity.RESULT_OK, data);
        } else {
            handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        try {
            JSONObject json = new JSONObject(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(json.getString("productId"), json.getString("purchaseToken")));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }
}
