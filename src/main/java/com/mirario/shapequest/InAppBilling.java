/*
 * Connects to an external billing service, starts purchases and checks owned items, reporting each
 * outcome through the BillingListener that the supplied Activity implements. The constructor
 * decodes every service name and bundle key once. bindBillingService must then set connected
 * before launchPurchase or checkPurchase will contact the service; until then they report failure
 * at once. launchPurchase records currentSku and starts the purchase with request code 1001, and
 * handleActivityResult finishes that flow. Purchase data counts as valid only when
 * BillingSecurity.verifyPurchase accepts it with publicKey.
 */
package com.mirario.shapequest;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InAppBilling {

    /**
     * Assigned from the binder in onServiceConnected and set back to null in
     * onServiceDisconnected.
     */
    private IInAppBillingService billingService = null;
    private ServiceConnection serviceConnection = null;
    private Context context = null;
    private BillingListener listener = null;
    private Activity activity = null;
    private String publicKey = "";
    /**
     * Product id from the latest launchPurchase call, which handleActivityResult reports because
     * it does not read the id from the result intent.
     */
    private String currentSku = "";
    /**
     * Set to true only when the setup call in onServiceConnected returns 0; the purchase and check
     * methods test it before using billingService.
     */
    private boolean connected = false;

    /**
     * These names and keys stay empty until the constructor decodes them, and they serve as the
     * intent action, package and extra or bundle keys.
     */
    private String serviceAction = "";
    private String servicePackage = "";
    private String itemType = "";
    private String productIdKey = "";
    private String responseCodeKey = "";
    private String pendingIntentKey = "";
    private String purchaseDataKey = "";
    private String signatureKey = "";
    private String itemListKey = "";
    private String purchaseDataListKey = "";
    private String signatureListKey = "";

    /**
     * Every method of this class reports through one of these callbacks, except
     * unbindBillingService and results with another request code.
     */
    public interface BillingListener {
        void onSetupFinished(boolean success);
        void onPurchaseFinished(String productId, boolean success);
        void onPurchaseChecked(String productId, boolean hasPurchase);
    }

    public InAppBilling(Context context, String publicKey, Activity activity) {
        this.context = context;
        this.publicKey = publicKey;
        this.activity = activity;
        // The Activity must implement BillingListener, or this cast throws ClassCastException.
        this.listener = (BillingListener) activity;

        // Each decoder stands alone, and all depend on the bytes CipherCodec.getKeyBytes returns.
        serviceAction = decodeServiceAction();
        servicePackage = decodeServicePackage();
        itemType = decodeItemType();
        productIdKey = decodeProductIdKey();
        responseCodeKey = decodeResponseCodeKey();
        pendingIntentKey = decodePendingIntentKey();
        purchaseDataKey = decodePurchaseDataKey();
        signatureKey = decodeSignatureKey();
        itemListKey = decodeItemListKey();
        purchaseDataListKey = decodePurchaseDataListKey();
        signatureListKey = decodeSignatureListKey();
    }

    /**
     * A missing value counts as 0 and an Integer or Long is returned as int. Any other type, or a
     * failure such as null extras, gives 6: a Long 0 gives 0, while a String "0" gives 6.
     */
    private int getResponseCodeFromIntent(Intent data) {
        try {
            Object obj = data.getExtras().get(responseCodeKey);
            if (obj == null) return 0;
            if (obj instanceof Integer) return ((Integer) obj).intValue();
            if (obj instanceof Long) return (int) ((Long) obj).longValue();
            
            return 6;
        } catch (Exception ex) {
            return 6;
        }
    }

    /**
     * Same rules as getResponseCodeFromIntent, applied to a Bundle; a null bundle throws inside
     * the try and gives 6.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        try {
            Object obj = bundle.get(responseCodeKey);
            if (obj == null) return 0;
            if (obj instanceof Integer) return ((Integer) obj).intValue();
            if (obj instanceof Long) return (int) ((Long) obj).longValue();
            
            return 6;
        } catch (Exception ex) {
            return 6;
        }
    }

    // Each decoder divides every value by the cycling key byte to get one character.
    private String decodeServiceAction() {
        // Used as the action of the service intent in bindBillingService.
        int encoded[] = new int[] {-8514, -1998, -5668, -3956, -1746, -5720, -8600, -2052, -5772, -9030, -1800, -2392, -10148, -1818, -5720, -8600, -1890, -5720, -8858, -828, -5096, -9030, -1944, -5616, -9030, -1980, -5356, -3956, -1314, -5720, -5590, -2016, -5824, -5676, -1890, -5616, -9288, -1890, -5720, -8858, -1494, -5252, -9804, -2124, -5460, -8514, -1818, -2392, -5676, -1314, -4056, -5848};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodeServicePackage() {
        // Set as the intent's package, so only a service in that package can resolve.
        int encoded[] = new int[] {-8514, -1998, -5668, -3956, -1746, -5720, -8600, -2052, -5772, -9030, -1800, -2392, -10148, -1818, -5720, -8600, -1890, -5720, -8858};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodeItemType() {
        // Item type passed to the setup, getPurchases and getBuyIntent calls.
        int encoded[] = new int[] {-9030, -1980, -5044, -9632, -2016};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodeProductIdKey() {
        // Field read from a verified purchase payload in checkPurchase and compared with the
        // requested product id.
        int encoded[] = new int[] {-9632, -2052, -5772, -8600, -2106, -5148, -9976, -1314, -5200};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodeResponseCodeKey() {
        // Key read by both response-code helpers.
        int encoded[] = new int[] {-7052, -1242, -4316, -6880, -1422, -4056, -7138, -1242, -4940, -5762, -1422, -3536, -5934};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodePendingIntentKey() {
        // Key of the PendingIntent in the getBuyIntent bundle.
        int encoded[] = new int[] {-5676, -1530, -4628, -8170, -1314, -4056, -7224, -1242, -4056, -7224};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodePurchaseDataKey() {
        // Extra holding the purchase payload in the purchase result intent.
        int encoded[] = new int[] {-6278, -1404, -3380, -6880, -1440, -4940, -6880, -1530, -4264, -5762, -1296, -3380, -7138, -1242, -4940, -5848, -1170, -4368, -5590};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodeSignatureKey() {
        // Extra holding the signature that goes with that payload.
        int encoded[] = new int[] {-6278, -1404, -3380, -6880, -1440, -4940, -5848, -1170, -4368, -5590, -1710, -4316, -6278, -1278, -4056, -5590, -1512, -4420, -7052, -1242};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodeItemListKey() {
        // Only checked for presence; its list is never read.
        int encoded[] = new int[] {-6278, -1404, -3380, -6880, -1440, -4940, -6880, -1530, -4264, -5762, -1296, -3380, -7138, -1242, -4940, -6278, -1512, -3588, -6622, -1710, -3952, -6278, -1494, -4368};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodePurchaseDataListKey() {
        int encoded[] = new int[] {-6278, -1404, -3380, -6880, -1440, -4940, -6880, -1530, -4264, -5762, -1296, -3380, -7138, -1242, -4940, -5848, -1170, -4368, -5590, -1710, -3952, -6278, -1494, -4368};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    private String decodeSignatureListKey() {
        // Entries here pair with the purchase data list by index, and index 0 is the only pair
        // used.
        int encoded[] = new int[] {-6278, -1404, -3380, -6880, -1440, -4940, -5848, -1170, -4368, -5590, -1710, -4316, -6278, -1278, -4056, -5590, -1512, -4420, -7052, -1242, -4940, -6536, -1314, -4316, -7224};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    /**
     * Binds only when the package manager resolves a service for the intent, so the listener still
     * hears false at once when nothing can be bound or any step throws.
     */
    public void bindBillingService() {
        try {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        billingService = IInAppBillingService.Stub.asInterface(service);
                        String packageName = context.getPackageName();
                        // The result must be 0 for setup to succeed; any other value or an
                        // exception reports false and leaves connected unchanged.
                        int response = billingService.a(3, packageName, itemType);
                        if (response != 0) {
                            listener.onSetupFinished(false);
                        } else {
                            connected = true;
                            listener.onSetupFinished(true);
                        }
                    } catch (Exception ex) {
                        listener.onSetupFinished(false);
                    }
                }
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    billingService = null;
                }
            };

            Intent serviceIntent = new Intent(serviceAction);
            serviceIntent.setPackage(servicePackage);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfo = pm.queryIntentServices(serviceIntent, 0);
            if (!resolveInfo.isEmpty()) {
                context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                listener.onSetupFinished(false);
            }
        } catch (Exception ex) {
            listener.onSetupFinished(false);
        }
    }

    /**
     * Only request code 1001, the one launchPurchase uses, is handled; other codes return with no
     * callback.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            try {
                if (!connected) {
                    listener.onPurchaseFinished(currentSku, false);
                    return;
                }
                if (data == null) {
                    listener.onPurchaseFinished(currentSku, false);
                    return;
                }
                int responseCode = getResponseCodeFromIntent(data);
                // A missing response code extra counts as 0, so RESULT_OK alone is enough to reach
                // the extras and the signature check.
                if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                    String purchaseData = data.getStringExtra(purchaseDataKey);
                    String signature = data.getStringExtra(signatureKey);
                    if (purchaseData != null && signature != null) {
                        if (BillingSecurity.verifyPurchase(publicKey, purchaseData, signature)) {
                            listener.onPurchaseFinished(currentSku, true);
                        } else {
                            listener.onPurchaseFinished(currentSku, false);
                        }
                    } else {
                        listener.onPurchaseFinished(currentSku, false);
                    }
                } else {
                    listener.onPurchaseFinished(currentSku, false);
                }
            } catch (Exception ex) {
                listener.onPurchaseFinished(currentSku, false);
            }
        }
    }

    /**
     * Queries owned items on a background thread and delivers the answer on the main thread
     * through onPostExecute.
     */
    public void checkPurchase(final String productId) {
        if (!connected) {
            listener.onPurchaseChecked(productId, false);
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean hasPurchase = false;
                try {
                    Bundle purchases = billingService.getPurchases(3, context.getPackageName(), itemType, null);
                    int responseCode = getResponseCodeFromBundle(purchases);
                    if (responseCode != 0) {
                        return false;
                    }
                    // All three keys must be present, or hasPurchase stays false.
                    if (purchases.containsKey(itemListKey) &&
                        purchases.containsKey(purchaseDataListKey) &&
                        purchases.containsKey(signatureListKey)) {
                        ArrayList<String> purchaseDataList = purchases.getStringArrayList(purchaseDataListKey);
                        ArrayList<String> signatureList = purchases.getStringArrayList(signatureListKey);
                        // Only index 0 is examined, and it counts only when its product id matches
                        // productId ignoring case, so a stored "Gold" matches a request for
                        // "gold".
                        if (purchaseDataList.size() > 0) {
                            String data = purchaseDataList.get(0);
                            String signature = signatureList.get(0);
                            if (BillingSecurity.verifyPurchase(publicKey, data, signature)) {
                                JSONObject json = new JSONObject(data);
                                String sku = json.optString(productIdKey);
                                hasPurchase = sku.equalsIgnoreCase(productId);
                            }
                        }
                    }
                } catch (Exception ex) {
                    hasPurchase = false;
                }
                return hasPurchase;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                listener.onPurchaseChecked(productId, result);
            }
        }.execute();
    }

    /**
     * Unbinds only when bindBillingService created a connection, and any error from unbinding is
     * swallowed.
     */
    public void unbindBillingService() {
        try {
            if (serviceConnection != null && context != null) {
                context.unbindService(serviceConnection);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    public void launchPurchase(String productId) {
        // Recorded before the connected check, so a later handleActivityResult reports this
        // product.
        currentSku = productId;
        try {
            if (!connected) {
                listener.onPurchaseFinished(productId, false);
                return;
            }
            Bundle buyIntentBundle = billingService.getBuyIntent(3, context.getPackageName(), productId, itemType, "");
            int responseCode = getResponseCodeFromBundle(buyIntentBundle);
            if (responseCode != 0) {
                listener.onPurchaseFinished(productId, false);
            } else {
                // A missing PendingIntent throws inside the try and reports false. Otherwise the
                // flow starts with request code 1001, and its result reaches handleActivityResult.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(pendingIntentKey);
                activity.startIntentSenderForResult(
                    pendingIntent.getIntentSender(), 
                    1001, 
                    new Intent(), 
                    Integer.valueOf(0), 
                    Integer.valueOf(0), 
                    Integer.valueOf(0));
            }
        } catch (Exception ex) {
            listener.onPurchaseFinished(productId, false);
        }
    }
}
