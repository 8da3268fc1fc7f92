/*
 * Handles the install-referrer broadcast. The referrer string is URL-decoded, split into
 * name=value pairs and saved to a private preference file, and a utm_content value is parsed again
 * for nested pairs. Parameters are stored once only, because onReceive stops when
 * retrieveReferralParams already finds any. retrieveReferralParams is public for reading the saved
 * pairs back.
 */
package com.lanretro.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanretro.util.SymLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the install referrer sent by the Play Store and stores its parameters.
 */
public class ReferralReceiver extends BroadcastReceiver {

    private static final String REFERRAL_PARAMS_PREFERENCE_FILE
            = "ReferralParams.prefs";
    private static final String LOG_TAG = "ReferralReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        SymLog.verbose(LOG_TAG, "onReceive()");
        // Any exception while touching the extras drops the broadcast without logging.
        try {
            final Bundle extras = intent.getExtras();

            if (extras != null) {
                // Forces the extras to be unparcelled; a malformed bundle throws here.
                extras.containsKey(null);
            }
        } catch (Exception ex) {
            return;
        }

        final String intentAction = intent.getAction();

        if ("com.android.vending.INSTALL_REFERRER".equals(intentAction)) {
            final Map<String, String> storedReferralParams
                    = retrieveReferralParams(context);

            if (!storedReferralParams.isEmpty()) {

                //If we've already saved some referral parameters,
                //don't save any more.
                return;
            }

            final String referrer = intent.getStringExtra("referrer");
            SymLog.debug(LOG_TAG, "  referrer: " + referrer);

            // A null or empty referrer stores nothing, leaving a later broadcast free to store.
            if ((referrer != null) && (referrer.length() != 0)) {
                final Map<String, String> referralParams =
                        parseReferrer(referrer);

                if (referralParams != null) {
                    storeParams(context, referralParams);
                }
            }
        }
    }

    private static Map<String, String> parseReferrer(final String referrer) {
        String decodedReferrer;
        try {
            decodedReferrer = URLDecoder.decode(referrer,
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SymLog.errorWithCause(LOG_TAG, "UnsupportedEncodingException: decode failed: " + referrer, e);
            return null;
        }

        // Decoding happens before splitting, so encoded & and = in the raw string act as
        // separators.
        final String[] nvpairs = decodedReferrer.split("&");
        final Map<String, String> referralParams =
                new HashMap<String, String>();
        for (String nvpair : nvpairs) {
            final String[] nv = nvpair.split("=");

            // "a=b=c" splits into three parts and takes the second branch, giving key a and value
            // b=c. "a" or "a=" yields one part, since String.split drops trailing empties, and is
            // skipped. A repeated key keeps its last value.
            if (nv.length == 2) {
                referralParams.put(nv[0], nv[1]);
                SymLog.verbose(LOG_TAG, String.format("  refer param: %s = %s", nv[0], nv[1]));
            } else if (nv.length > 2) {
                final int i = nvpair.indexOf("=");
                final String key = nvpair.substring(0, i);
                final String value = nvpair.substring(i + 1);
                referralParams.put(key, value);
                SymLog.verbose(LOG_TAG, String.format("  refer param: %s = %s", key, value));
            }
        }
        // The map is empty when no pair qualifies; null comes back only if UTF-8 decoding is
        // unsupported.
        return referralParams;
    }

    private static void storeParams(final Context context,
            final Map<String, String> referralParams) {
        final SharedPreferences.Editor prefEditor = context
                .getSharedPreferences(
                        REFERRAL_PARAMS_PREFERENCE_FILE, Context.MODE_PRIVATE)
                .edit();

        for (Map.Entry<String, String> entry : referralParams.entrySet()) {
            final String value = entry.getValue();
            if (value == null) {
                continue;
            }

            // Keys are lowercased and trimmed on write, but the utm_content test below uses the
            // raw key.
            prefEditor.putString(entry.getKey().toLowerCase().trim(), value);

            if (entry.getKey().equals("utm_content")) {
                SymLog.debug(LOG_TAG, "  utm_content: " + value);

                // Raw utm_content=a%253D1%2526b%253D2 is decoded once by the first parse to the
                // value a%3D1%26b%3D2. This second parse decodes that to a=1&b=2, storing a and b
                // as extra keys.
                final Map<String, String> nestedReferralParams =
                        parseReferrer(value);

                if (nestedReferralParams == null) {
                    return;
                }

                // Nested pairs are committed through their own editor right away. The outer editor
                // commits afterwards, so an outer key of the same name overwrites the nested one.
                storeNestedParams(context, nestedReferralParams);
            }
        }

        prefEditor.commit();
    }

    private static void storeNestedParams(final Context context,
            final Map<String, String> referralParams) {
        final SharedPreferences.Editor prefEditor = context
                .getSharedPreferences(
                        REFERRAL_PARAMS_PREFERENCE_FILE, Context.MODE_PRIVATE)
                .edit();

        for (Map.Entry<String, String> entry : referralParams.entrySet()) {
            final String value = entry.getValue();
            if (value == null) {
                continue;
            }

                prefEditor.putString(entry.getKey().toLowerCase().trim(), value);
        }

        prefEditor.commit();
    }

    /**
     * Retrieve the refer parameters.
     * @param context The application context
     * @return The map of the refer parameters
     */
    public static Map<String, String> retrieveReferralParams(final Context context) {
        SymLog.verbose(LOG_TAG, "retrieveReferralParams()");
        final Map<String, String> referralParams = new HashMap<String, String>();
        final Map<String, ?> sharedPrefs = context
                .getSharedPreferences(
                        REFERRAL_PARAMS_PREFERENCE_FILE, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : sharedPrefs.entrySet()) {
            final String key = entry.getKey();
            // Every value this class writes is a String, which the cast relies on.
            final String value = (String) entry.getValue();

            SymLog.verbose(LOG_TAG, String.format("  %s = %s", key, value));
            if (value != null) {
                referralParams.put(key, value);
            }
        }
        // An empty map means nothing is stored yet, which onReceive treats as permission to store.
        return referralParams;
    }
}
