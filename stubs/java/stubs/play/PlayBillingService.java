// Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3), the service
// that Checkout binds to with "com.android.vending.billing.InAppBillingService.BIND". Play is not
// on this machine. Written from Checkout's requests: it sells nothing. Its purchase screen answers
// "user cancelled"; only a test's own call (setPaid) makes the account own a product, and what it
// owns carries no Play signature, so Checkout's check against R.string.play_licence_key refuses it.
package stubs.play;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned purchases by product id: the purchase data JSON Play would return. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int nextOrder = 1;

    public PlayBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** For tests only: the account owns [sku], as if it had been paid for on Play. */
    public synchronized void setPaid(String sku) {
        int order = nextOrder++;
        owned.put(sku, "{\"orderId\":\"standin." + order + "\",\"packageName\":\"" + context.getPackageName()
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"token." + order + "\"}");
    }

    /** What the purchase screen of the last buy intent returns: the user leaves without paying. */
    public Intent purchaseResult() {
        return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
    }

    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported(apiVersion, type) ? OK : DEVELOPER_ERROR;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    /** No product is listed for sale here. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = response(OK);
        // The requested skus are ignored and the list is always empty, unlike Play, which lists
        // details for each known product.
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>());
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!supported(apiVersion, type)) return response(DEVELOPER_ERROR);
        if (owned.containsKey(sku)) return response(ITEM_ALREADY_OWNED);
        Bundle bundle = response(OK);
        Intent screen = new Intent(BIND_ACTION.replace(".BIND", ".PURCHASE")).setPackage(PACKAGE).putExtra("sku", sku);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        // Always refuses, unlike Play, which returns a buy intent replacing the old subscriptions.
        return response(ITEM_UNAVAILABLE);
    }

    /** The owned purchases, each with an empty signature: Play's key is not here to sign them. */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (!supported(apiVersion, type)) return response(DEVELOPER_ERROR);
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            owned.forEach((sku, json) -> {
                skus.add(sku);
                data.add(json);
                signatures.add("");
            });
        }
        // The continuation token is ignored and none is returned, unlike Play, which pages long
        // purchase lists.
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().removeIf(json -> json.contains("\"purchaseToken\":\"" + purchaseToken + "\"")) ? OK : ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return isBillingSupported(apiVersion, packageName, type);
    }
}
