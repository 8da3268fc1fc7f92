/*
 * Expands percent-delimited placeholders into device, app and locale values, escaped for use in
 * URLs. A static table of 29 providers is filled once and scanned in index order by three entry
 * points. resolveToken maps one whole token, replaceTokens substitutes every placeholder found
 * inside a text, and buildTokenMap gathers every value under a "t_" key. setContext must run
 * first, because each provider and the referral lookup receive the shared static appContext.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.text.TextUtils;

import com.lanretro.util.receiver.ReferralReceiver;

import java.util.HashMap;
import java.util.Map;

final class TokenReplacer {

    /**
     * Stays null until setContext is called. Every getValue call and
     * ReferralReceiver.retrieveReferralParams receive this same Context.
     */
    private static Context appContext;
    /**
     * Index order matters: resolveToken stops at the first provider whose placeholder matches, and
     * replaceTokens substitutes in this order.
     */
    private static TokenProvider[] providers = new TokenProvider[29];

    static {
        providers[0] = new GmtOffsetMacro();
        providers[1] = new ImeiMd5Macro();
        providers[2] = new ImeiSha1Macro();
        providers[3] = new ImeiSha256Macro();
        providers[4] = new Iso3CountryMacro();
        providers[5] = new Iso3LanguageMacro();
        providers[6] = new LanguageMacro();
        providers[7] = new MacAddressMacro();
        providers[8] = new MacMd5Macro();
        providers[9] = new AndroidIdMd5Token();
        providers[10] = new AndroidIdSha1Token();
        providers[11] = new AndroidIdSha256Token();
        providers[12] = new DateToken();
        providers[13] = new DeviceIpToken();
        providers[14] = new DeviceModelToken();
        providers[15] = new CountryToken();
        providers[16] = new CurrencyToken();
        providers[17] = new AppNameToken();
        providers[18] = new MacSha1Macro();
        providers[19] = new MacSha256Macro();
        providers[20] = new MidMacro();
        providers[21] = new AppVersionToken();
        providers[22] = new PackageNameMacro();
        providers[23] = new SystemNameMacro();
        providers[24] = new SystemVersionMacro();
        providers[25] = new TimestampMacro();
        providers[26] = new TimezoneMacro();
        providers[27] = new ImeiMacro();
        providers[28] = new AndroidIdToken();
    }

    static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Checks only the shape of the value, not whether any provider knows it. For example, "%%"
     * passes because two characters suffice, while "%" alone, null and "" fail.
     */
    public static boolean isToken(String value) {
        return (!TextUtils.isEmpty(value)) &&
                (value.length() >= 2) && value.startsWith("%") && value.endsWith("%");
    }

    /**
     * "%" is escaped first so that the "%" signs added by later replacements are not escaped
     * again. A space becomes "+", so "a b/c" turns into "a+b%2Fc". Null or empty input gives "".
     */
    public static String encodeValue(String value) {
        String str = "";
        if (TextUtils.isEmpty(value)) {
            return str;
        }
        String raw = value;
        return raw.replace("%", "%25").replace(' ', '+').replace("\t", "%09").replace("/", "%2F").replace("&", "%26").replace("'", "%27").replace("#", "%23").replace("?", "%3F").replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    public static String resolveToken(String token) {
        if (TextUtils.isEmpty(token)) return "";
        String value = token;
        if (token.startsWith("%referrer:")) {// "%referrer:<key>%" is looked up by <key> in the stored referral parameters
            String str = null;
            if (!TextUtils.isEmpty(token)) {
                // The split on ":" must give exactly two parts, so a key containing a colon is
                // rejected. The last character, normally the closing "%", is dropped:
                // "%referrer:utm_source%" gives "utm_source", and "%referrer:%" gives "", which
                // returns "".
                String[] parts = token.split(":");
                if ((parts != null) && (parts.length == 2)) {
                    int i = parts[1].length();
                    str = parts[1].substring(0, i - 1);
                }
            }

            if (TextUtils.isEmpty(str))
                return "";
            // A key missing from the stored referral parameters resolves to "" rather than to the
            // token. A value that is present is escaped in the same way as provider values.
            Map<String, String> referralParams = ReferralReceiver.retrieveReferralParams(appContext);
            if (referralParams.containsKey(str)) {
                value = referralParams.get(str);
            } else {
                return "";
            }
        } else {
            // A token that matches no placeholder leaves value equal to the token itself, which is
            // then escaped, so "%foo%" comes back as "%25foo%25".
            int i = providers.length;
            for (int j = 0; ; j++) {
                if (j < i) {
                    if (token.equals(providers[j].getPlaceholder())) {
                        value = providers[j].getValue(appContext);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return encodeValue(value);
    }

    /**
     * A provider's getValue runs only when its placeholder occurs, and then once for all
     * occurrences. Inserted values have their "%" escaped, so they cannot form a placeholder for a
     * later provider. "%referrer:...%" tokens are not expanded here, and the surrounding text is
     * not escaped.
     */
    public static String replaceTokens(String text) {
        String result = text;
        int i = providers.length;
        String token;
        for (int j = 0; j < i; j++) {
            token = providers[j].getPlaceholder();
            if (result.contains(token)) {
                result = result.replace(token, encodeValue(providers[j].getValue(appContext)));
            }
        }
        return result;
    }

    /**
     * Calls getValue on every provider. Each key is the placeholder with its first "%" replaced by
     * "t_" and its last character dropped, so "%app_name%" becomes "t_app_name".
     */
    public static Map<String, String> buildTokenMap() {
        Map<String, String> map = new HashMap<String, String>();
        String y;
        for (TokenProvider provider : providers) {
            y = encodeValue(provider.getValue(appContext));
            String tr = provider.getPlaceholder().replaceFirst("%", "t_");
            map.put(tr.substring(0, tr.length() - 1), y);
        }
        return map;
    }

}
