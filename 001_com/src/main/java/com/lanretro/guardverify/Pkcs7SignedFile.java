/*
 * Reads a PKCS#7 (CMS) signature file, checks every signer's signature over the signed data, then
 * proves each signer's certificate chains to one of the caller's trusted certificates as of the
 * signing time, applying certificate restrictions at each step. setDataPath must be called before
 * verify when the signature is detached; otherwise the file must carry its own content. After a
 * successful verify, getSignerName gives the subject of the first signer's certificate. Each stage
 * turns its failures into its own exception type, so the type shows which stage failed.
 */
package com.lanretro.guardverify;

import java.io.File;
import java.io.FileInputStream;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

final class Pkcs7SignedFile extends GuardFile {
    /**
     * Stays null until verify reaches its last step and reads the subject from the signer
     * certificate.
     */
    private String signerName = null;
    /**
     * Empty means no separate data file; verify then treats the signature as carrying its own
     * content.
     */
    protected String dataPath = "";
    private Provider provider = null;

    Pkcs7SignedFile() { }

    Pkcs7SignedFile(final String signFilePath,
            final Provider securityProvider) {
        super(signFilePath);
        this.provider = securityProvider;
    }

    final void setDataPath(final String dataPath) {
        this.dataPath = dataPath;
    }

    /**
     * Returns the one signed signing-time value, or null when there is none; a signing time among
     * unsigned attributes, a signed one with other than one value, or several signed ones are
     * rejected.
     */
    private Time getSigningTime(final SignerInformation info)
            throws SignatureFormatException {
        org.bouncycastle.asn1.cms.Time signingTime = null;
        try {
            GuardUtil.logDebug("GfsPkcs7SignedFile::getSigningtimes(SignerInformation)",
                "Geting signing time...");

            AttributeTable table = info.getUnsignedAttributes();
            // Any unsigned signing time rejects the signature, even when a signed one is also
            // present.
            if ((null != table) &&
                (0 < table.getAll(CMSAttributes.signingTime).size())) {
                throw new SignatureFormatException("The signing-time " +
                    "attribute MUST NOT be an unsigned attribute");
            }
            table = info.getSignedAttributes();
            if (null != table) {
                ASN1EncodableVector v = table.getAll(CMSAttributes.signingTime);
                switch (v.size()) {
                    case 0: {
                        return null;
                    }
                    case 1: {
                        ASN1Set s = ((Attribute)v.get(0)).getAttrValues();
                        if (s.size() != 1) {
                            throw new SignatureFormatException("A " +
                                "signing-time attribute MUST have a " +
                                "single attribute value");
                        }
                        DERObject o = s.getObjectAt(0).getDERObject();
                        if (null != o) {
                            signingTime = Time.getInstance(o);
                        }
                        break;
                    }
                    default: {
                        throw new SignatureFormatException("The " +
                            "SignedAttributes in a signerInfo MUST NOT " +
                            "include multiple instances of the " +
                            "signing-time attribute");
                    }
                }
            }
            GuardUtil.logDebug("GfsPkcs7SignedFile::getSigningtimes(SignerInformation)",
                "Finish geting signing time.");
            return signingTime;
        } catch (final Exception e) {
            // This also catches the SignatureFormatExceptions thrown above, so the caller sees
            // only this generic message with both paths, not the specific reason.
            throw new SignatureFormatException("GfsPkcs7SignedFile::getSigningtimes(SignerInformation)",
                    "Fail geting signing time:  " + filePath + "/" + dataPath);
        }
    }

    final void verify(final CertRestrictions restrictions,
            final Vector certificates) throws VerificationException,
            ParameterException, SignatureFormatException {
        CMSSignedData signedData = null;
        int nSigCount = 0;
        byte[] signatureBytes = null;

        try {
            GuardUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                    "Loading Guard/Signature pair data...");

            signatureBytes = readFile(filePath);
            // With a data path the signature is detached and the content comes from that file;
            // without one, CMSSignedData expects the content inside the signature.
            boolean result = (0 != dataPath.length());
            if (true == result) {
                CMSProcessableByteArray msg =
                    new CMSProcessableByteArray(readFile(dataPath));
                signedData = new CMSSignedData(msg, signatureBytes);
            } else {
                signedData = new CMSSignedData(signatureBytes);
            }
            GuardUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                "Finish loading Guard/Signature pair data.");
        } catch (Exception e) {
            // readFile's IllegalStateException and CMS parse errors all end here as
            // ParameterException.
            throw new ParameterException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                "Fail loading " + filePath + " and " + dataPath);
        }

        SignerInformationStore signers = null;
        CertStore store = null;
        try {
            GuardUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                "Verifying Guard/Signature pair...");

            signers = signedData.getSignerInfos();
            int nSignerCount = signers.size();
            // This PathBuildException, like every other failure in this block, is caught below and
            // rethrown as SignatureFormatException.
            if (0 >= nSignerCount) {
                throw new PathBuildException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                     filePath + ": no signer certificate chains to any trusted root certificate");
            }

            store = signedData.getCertificatesAndCRLs("Collection", provider);
            certificates.iterator();

            // Each signer is checked with the public key of the first certificate the store finds
            // for its signer identifier; a signer without a certificate or with a bad signature is
            // skipped rather than thrown, and the count check after the loop rejects the file, so
            // two signers with one failing give 1 against 2.
            for (SignerInformation signer :
                    (Collection<SignerInformation>) signers.getSigners()) {
                Collection<? extends Certificate> certCollection =
                        store.getCertificates(signer.getSID());
                if ((0 >= certCollection.size()) ||
                        (true != signer.verify(((X509Certificate)certCollection.iterator().next()).getPublicKey(), provider))) {
                    continue;
                }
                ++nSigCount;
            }

            if (nSigCount != nSignerCount) {
                throw new SignatureFormatException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                    "Fail verified " + filePath + " and " + dataPath);
            }

            GuardUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                "Finish verifying Guard/Signature pair.");
        } catch (Exception e) {
            GuardUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                    "Exception when verifying " + e.getMessage());
            throw new SignatureFormatException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                "Exception when verifying " + filePath + " and " + dataPath);
        }

        // Signatures alone are not enough: each signer certificate must also chain to a trusted
        // certificate, and any failure there becomes VerificationException.
        try {
            verifySignerCerts(certificates, signers.getSigners(), store, restrictions);
        } catch (Exception e) {
            GuardUtil.logDebug("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)", "Exception verifying path" + e.getMessage());
            throw new VerificationException("GfsPkcs7SignedFile::verify(GfsCertRestrictions, Vector)",
                "Invilid certificate found in for " + filePath + " and " + dataPath);
        }

        // The name comes from the first signer only. A failure here is not an error: verify
        // returns with signerName unchanged, null on a new object.
        try {
            CertWrapper deviceCert = new CertWrapper((X509Certificate)store.getCertificates(
                    ((SignerInformation)signers.getSigners().iterator().next()).getSID()).iterator().next(), provider);
            signerName = deviceCert.getSubject().getValue();
        } catch (Exception e) {
            return;
        }
        return;
    }

    /**
     * Sizes the array from File.length and fills it with read; any failure becomes
     * IllegalStateException carrying the cause.
     */
    private static byte[] readFile(final String filename) {
        byte[] data = null;
        try {
            File f = new File(filename);
            FileInputStream fin = new FileInputStream(f);
            data = new byte[(int)f.length()];
            fin.read(data);
            fin.close();
        } catch(Exception e) {
            throw new IllegalStateException("Fail reading " + filename, e);
        }
        return data;
    }

    /**
     * For each signer: take its signing time, find its certificate, then try the trusted
     * certificates in order until one yields a chain that passes every check; a signer that no
     * trusted certificate accepts throws VerificationException.
     */
    private void verifySignerCerts(final Vector certificates,
            final Collection signerInfos, final CertStore store,
            final CertRestrictions restrictions) throws
            VerificationException, CryptoException {
        for (SignerInformation signerInfo :
                (Collection<SignerInformation>) signerInfos) {
            Date signingTimeDate = null;
            Collection signingCerts = null;

            org.bouncycastle.asn1.cms.Time signingTime = null;
            try {
                signingTime = getSigningTime(signerInfo);
                // A missing signing time makes getSigningTime return null and the getDate call on
                // it throws, so signatures without a signed signing time fail here as
                // CryptoException.
                signingTimeDate = signingTime.getDate();
            } catch (Exception e) {
                throw new CryptoException("GfsPkcs7SignedFile::verifySignerCerts()",
                    "Error getting signing time",
                    GuardUtil.stackTraceToString(e));
            }

            try {
                signingCerts = store.getCertificates(
                        signerInfo.getSID());
            } catch (Exception e) {
                throw new CryptoException("GfsPkcs7SignedFile::verifySignerCerts()",
                    "Error in retrieving signing cert",
                    GuardUtil.stackTraceToString(e));
            }
            if (0 >= signingCerts.size()) {
                throw new CryptoException("GfsPkcs7SignedFile::verifySignerCerts()",
                    "could not find signer certificate in the database");
            }

            // One trusted CA that verifies the whole chain is enough.
            boolean matchCAFound = false;
            // Any exception inside, from path building or from a check on one certificate, moves
            // on to the next trusted certificate, so its message is lost and only the final
            // message remains.
            for (CertWrapper trustedCACert : (Vector<CertWrapper>) certificates) {
                try {
                    PKIXCertPathBuilderResult pathResult = buildPath(
                            trustedCACert.getCertificate(),
                            signerInfo.getSID(), store, signingTimeDate);

                    if (null == pathResult) {
                        throw (new PathBuildException(
                            "GfsPkcs7SignedFile::verifyCertPath()",
                            "Cannot build certicate path"));
                    }

                    // The PKIX builder's path runs from the signer certificate toward the anchor
                    // and leaves the anchor out, so element j+1 issued element j and trustedCACert
                    // issued the last one; with [signer, intermediate], the signer is checked
                    // under intermediate and intermediate under the trusted certificate.
                    Vector gfsCerts = new Vector(
                        pathResult.getCertPath().getCertificates());
                    int nTotal = gfsCerts.size();

                    for (int j = 0; j < nTotal; ++j) {
                        CertWrapper subCert = new CertWrapper(
                                (X509Certificate)gfsCerts.elementAt(j), provider);
                        CertWrapper cAcert = null;
                        boolean rootCACert = (true == (j == (nTotal - 1)));
                        if (false == rootCACert) {
                            cAcert = new CertWrapper((
                                X509Certificate)gfsCerts.elementAt(j + 1),
                                provider);
                        } else {
                            cAcert = trustedCACert;
                        }

                        // Both this check and the issuer signature check are given the signing
                        // time rather than the current time.
                        if (true == subCert.isExpired(signingTimeDate)) {
                            throw new VerificationException("GfsPkcs7SignedFile::verifyCertPath()",
                                filePath + ": certificate expired: " + subCert.getDisplayName());
                        }

                        PublicKey cACERTPublicKey = cAcert.getPublicKey();
                        PublicKey subCERTPublicKey = subCert.getPublicKey();

                        subCert.verifyAt(cACERTPublicKey, cAcert, signingTimeDate);

                        ChainState verifyState = new ChainState();
                        // lookup is given verifyState to fill with what the restrictions demand of
                        // this certificate. Finding nothing is fatal only when the restrictions
                        // hold entries; an empty set lets any certificate through with a default
                        // ChainState.
                        if (false == restrictions.lookup(subCert, verifyState)) {
                            if (0 != restrictions.size()) {
                                throw new VerificationException("GfsPkcs7SignedFile::verifyCertPath()",
                                    filePath + ":missing restrictions on certificate" +
                                    subCert.getDisplayName());
                            }
                        }

                        // The certificate's own restrictions then judge the state found for it,
                        // with the issuer and subject keys passed along.
                        if (false == subCert.getRestrictions().verify(verifyState,
                                cACERTPublicKey, subCERTPublicKey)) {
                            throw new VerificationException("GfsPkcs7SignedFile::verifyCertPath()",
                                filePath + ": certificate restrictions do not verify for: " +
                                subCert.getDisplayName());
                        }
                    }
                    matchCAFound = true;
                    break;
                } catch (Exception e) {
                    // Try the next trusted CA.
                }
            }
            if (false == matchCAFound) {
                throw new VerificationException("GfsPkcs7SignedFile::verifySignerCerts()",
                    "Cannot verify signer's certificate with all trusted CAs.");
            }
        }
        return;
    }


    /**
     * Builds a PKIX path to the certificate the selector picks, using only trustAnchorCert as
     * anchor and the signature's certificates as candidates. Revocation checking is off and the
     * validation date is the signing time, so validity periods are judged at signing rather than
     * now. Any failure, including no path found, becomes PathBuildException.
     */
    private PKIXCertPathBuilderResult buildPath(
            final X509Certificate trustAnchorCert, final X509CertSelector selector,
            final CertStore store, final Date signingTime)
            throws PathBuildException {
        PKIXCertPathBuilderResult result = null;

        try {
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX",
                    provider);
            PKIXBuilderParameters params =
                new PKIXBuilderParameters(
                        Collections.singleton(new TrustAnchor(trustAnchorCert, null)),
                        selector);
            params.addCertStore(store);
            params.setRevocationEnabled(false);
            params.setDate(signingTime);
            result = (PKIXCertPathBuilderResult)builder.build(params);
        } catch (Exception e) {
            GuardUtil.logDebug("GfsPkcs7SignedFile::buildPath(...)",
                    "Exception when building path " + e.getMessage());
            throw new PathBuildException("GfsPkcs7SignedFile::buildPath(...)",
                    "Failed building cetificate path.");
        }
        return result;
    }

    public final String getSignerName() {
        return (this.signerName);
    }
}
