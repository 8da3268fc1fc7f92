/*
 * Pairs a referral parameter key with the regex its value must match.
 */
package com.lanretro.partnerreferral;

final class PartnerSource {
    public String sourceKey;
    public String matchPattern;
}
