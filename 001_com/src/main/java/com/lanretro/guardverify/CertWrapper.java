package com.lanretro.guardverify;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

final class CertWrapper {
    private X509Certificate certificate = null;
    private Provider provider = null;
    private KeyUsageRestrictions restrictions = new KeyUsageRestrictions();

    CertWrapper(final Provider securityProvider) {
        this.provider = securityProvider;
    }

    CertWrapper(final X509Certificate cert, final Provider securityProvider)
            throws CryptoException {
        this.provider = securityProvider;
        this.certificate = cert;
        this.restrictions = new KeyUsageRestrictions(cert);
    }

    final void load(final byte[] certBytes) throws PackageParseException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509",
                    this.provider);
            this.certificate = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(certBytes));
            this.restrictions = new KeyUsageRestrictions(this.certificate);
        } catch (Exception e) {
            throw new PackageParseException("GfsCert::load(byte[])",
                    "Fail parsing certificate: " + e.getMessage());
        }
    }

    final void verify(final PublicKey issuerKey, final CertWrapper issuer)
            throws VerificationException {
        if (!this.certificate.getIssuerX500Principal().equals(
                issuer.certificate.getSubjectX500Principal())) {
            throw new VerificationException("GfsCert::verify(PublicKey, GfsCert)",
                    getDisplayName() + " is not issued by " + issuer.getDisplayName());
        }
        try {
            this.certificate.verify(issuerKey, this.provider.getName());
        } catch (GeneralSecurityException e) {
            throw new VerificationException("GfsCert::verify(PublicKey, GfsCert)",
                    "Signature does not verify: " + getDisplayName());
        }
    }

    final void verifyAt(final PublicKey issuerKey, final CertWrapper issuer,
            final Date date) throws VerificationException {
        verify(issuerKey, issuer);
        try {
            this.certificate.checkValidity(date);
        } catch (GeneralSecurityException e) {
            throw new VerificationException("GfsCert::verifyAt(PublicKey, GfsCert, Date)",
                    getDisplayName() + " is not valid at " + date);
        }
    }

    final PublicKey getPublicKey() {
        return this.certificate.getPublicKey();
    }

    final X509Certificate getCertificate() {
        return this.certificate;
    }

    final TextValue getSubject() {
        TextValue subject = new TextValue();
        subject.setValue(getDisplayName());
        return subject;
    }

    final boolean isExpired(final Date date) {
        return date.after(this.certificate.getNotAfter());
    }

    final String getDisplayName() {
        return this.certificate.getSubjectX500Principal().getName();
    }

    final KeyUsageRestrictions getRestrictions() {
        return this.restrictions;
    }
}
