package com.lanretro.licensemanager.aminappbilling.iab;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanretro.licensemanager.Consts.PurchaseState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the purchase data the Market sends: it must be signed with the private half of the
 * public key in the licence config, and answer a nonce this app asked with.
 */
public class Security {
    private static final String TAG = "Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

    public static class VerifiedPurchase {
        public PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String packageName;
        public long purchaseTime;

        VerifiedPurchase(PurchaseState purchaseState, String notificationId, String productId,
                String packageName, long purchaseTime) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.packageName = packageName;
            this.purchaseTime = purchaseTime;
        }
    }

    public static long generateNonce() throws IOException {
        long nonce = RANDOM.nextLong();
        synchronized (sKnownNonces) {
            sKnownNonces.add(nonce);
        }
        return nonce;
    }

    private static boolean removeNonce(long nonce) {
        synchronized (sKnownNonces) {
            return sKnownNonces.remove(nonce);
        }
    }

    /**
     * @return the purchases in the signed data, or null when the signature or the nonce
     *         does not verify
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        if (signedData == null || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "data or signature is missing");
            return null;
        }
        String base64EncodedPublicKey = BillingSender.getPublicKey();
        if (TextUtils.isEmpty(base64EncodedPublicKey)) {
            Log.e(TAG, "no public key");
            return null;
        }
        if (!verify(base64EncodedPublicKey, signedData, signature)) {
            Log.w(TAG, "signature does not match data.");
            return null;
        }

        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        try {
            JSONObject jObject = new JSONObject(signedData);
            if (!removeNonce(jObject.optLong("nonce"))) {
                Log.w(TAG, "nonce not found");
                return null;
            }
            JSONArray jTransactionsArray = jObject.optJSONArray("orders");
            int numTransactions = jTransactionsArray == null ? 0 : jTransactionsArray.length();
            for (int i = 0; i < numTransactions; i++) {
                JSONObject jElement = jTransactionsArray.getJSONObject(i);
                PurchaseState purchaseState = PurchaseState.valueOf(jElement.getInt("purchaseState"));
                String notifyId = jElement.has("notificationId") ? jElement.getString("notificationId") : null;
                purchases.add(new VerifiedPurchase(purchaseState, notifyId, jElement.getString("productId"),
                        jElement.getString("packageName"), jElement.getLong("purchaseTime")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception: ", e);
            return null;
        }
        return purchases;
    }

    private static boolean verify(String base64EncodedPublicKey, String signedData, String signature) {
        try {
            byte[] decodedKey = Base64.decode(base64EncodedPublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "signature verification failed", e);
            return false;
        }
    }
}
