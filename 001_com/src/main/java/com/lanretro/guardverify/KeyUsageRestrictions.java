/*
 * Holds nine key-usage flags plus an unrestricted marker and a criticality flag, read from a
 * certificate's X.509 key usage extension or set by hand. matches tests whether one set grants
 * every usage another demands, and verify applies that to the requirement carried in a ChainState
 * while a chain is checked. A new or reset object is unrestricted.
 */
package com.lanretro.guardverify;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.KeyUsage;

public final class KeyUsageRestrictions {
    private static final int KEY_USAGE_COUNT = 9;

    private boolean unrestricted = true;
    private boolean critical = false;
    private boolean[] usages = new boolean[KEY_USAGE_COUNT];

    public KeyUsageRestrictions() { }

    public KeyUsageRestrictions(X509Certificate cert) throws CryptoException {
        byte[] bytes = cert.getExtensionValue("2.5.29.15");
        if (bytes == null) {
            return;
        }
        reset();
        try {
            // The extension value arrives wrapped in an OCTET STRING, so it is decoded twice: once
            // to unwrap it, once to parse the bit string inside.
            ASN1Object asn1Object = ASN1Object.fromByteArray(((ASN1OctetString) ASN1Object.fromByteArray(bytes)).getOctets());
            KeyUsage keyUsage = (KeyUsage) KeyUsage.getInstance(asn1Object);
            if (keyUsage == null) {
                return;
            }
            if (cert.getCriticalExtensionOIDs().contains("2.5.29.15")) {
                this.critical = true;
            }
            // Each index records one bit of the integer BouncyCastle builds from the bit string;
            // index 8 takes its bit from the second byte, 0x8000.
            this.usages[0] = (keyUsage.intValue() & 0x1) != 0;
            this.usages[1] = (keyUsage.intValue() & 0x2) != 0;
            this.usages[2] = (keyUsage.intValue() & 0x4) != 0;
            this.usages[3] = (keyUsage.intValue() & 0x8) != 0;
            this.usages[4] = (keyUsage.intValue() & 0x10) != 0;
            this.usages[5] = (keyUsage.intValue() & 0x20) != 0;
            this.usages[6] = (keyUsage.intValue() & 0x40) != 0;
            this.usages[7] = (keyUsage.intValue() & 0x80) != 0;
            this.usages[8] = (keyUsage.intValue() & 0x8000) != 0;
            this.unrestricted = false;
        }
        catch (IOException e) {
            throw new CryptoException("GfsKeyUsage::load()", "",
                    GuardUtil.stackTraceToString(e));
        }
    }

    public final void copyFrom(final KeyUsageRestrictions other) {
        if (this == other) {
            return;
        }
        reset();
        this.unrestricted = other.unrestricted;
        this.critical = other.critical;
        System.arraycopy(other.usages, 0, this.usages, 0,
                this.usages.length);
    }

    public final void setUsage(int usageIndex, boolean usageValue)
            throws ParameterException {
        // Indexes 9 and above are refused; storing any flag, even false, marks the object
        // restricted.
        if (usageIndex >= KEY_USAGE_COUNT) {
            throw new ParameterException("GfsKeyUsage::set(int, boolean)",
                    "Unsupported key usage type");
        }
        this.usages[usageIndex] = usageValue;
        this.unrestricted = false;
    }

    /**
     * other is the requirement. If it is unrestricted anything matches; if this is unrestricted
     * but other is not, the result is false; otherwise every usage other sets must be set here
     * too, so this {2, 7} matches other {7} but not other {3}.
     */
    public final boolean matches(final KeyUsageRestrictions other) {
        boolean matched = false;
        if (true == other.unrestricted) {
            matched = true;
        } else if (true != this.unrestricted) {
            for (int i = 0; i < this.usages.length; i++) {
                if (other.usages[i] && !this.usages[i]) {
                    return matched;
                }
            }
            matched = true;
        }
        return matched;
    }

    // The certificate's key usage must match what the restrictions found for it require.
    final boolean verify(final ChainState state, final PublicKey issuerKey,
            final PublicKey subjectKey) {
        // state.keyUsage is the requirement and this object holds the certificate's usages, so the
        // result comes from matches alone.
        return matches(state.keyUsage);
    }

    public final void reset() {
        this.unrestricted = true;
        this.critical = false;
        for (int i = 0; i < KEY_USAGE_COUNT; i++) {
            this.usages[i] = false;
        }
        return;
    }
}
