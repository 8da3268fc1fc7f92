/*
 * Front end for checking guard files. Trusted root certificates are added first; each guard file
 * is then paired with its detached signature, which must verify against those roots and the
 * current restrictions before the file is kept. verifyPackage tries a target file against every
 * kept package file and returns the application name from the first that accepts it.
 */
package com.lanretro.guardverify;

import java.security.Provider;
import java.security.Security;
import java.util.Vector;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class PackageVerifier {
    private boolean checkSignatures = true;
    private Vector packageFiles = new Vector();
    private Vector certificates = new Vector();
    private CertRestrictions restrictions = new CertRestrictions();
    private Provider provider = new BouncyCastleProvider();

    public PackageVerifier() throws ParameterException {
        Security.addProvider(provider);
        this.checkSignatures = true;
        this.packageFiles.removeAllElements();
        this.certificates.removeAllElements();
        this.restrictions.reset();
        this.restrictions.setName("");
    }

    final public void addCertificate(byte[] pCertBuff)
            throws VerificationException, PackageParseException,
            ParameterException, SignatureFormatException {
        CertWrapper trustedCert = new CertWrapper(this.provider);
        trustedCert.load(pCertBuff);
        // The certificate is checked against its own public key before it joins the trust list; a
        // failure throws and nothing is added.
        trustedCert.verify(trustedCert.getPublicKey(), trustedCert);
        this.certificates.addElement(trustedCert);
    }

    final public void setRestrictions(final CertRestrictions certRests) {
        // The given object itself is kept rather than a copy, so later changes to it affect later
        // addPackageFile calls.
        this.restrictions = certRests;
    }

    final public void addPackageFile(String pszGuardFile,
            String pszSigFile) throws VerificationException,
            ParameterException, SignatureFormatException {

        PackageFile pFile = new PackageFile(pszGuardFile);
        Pkcs7SignedFile signature = new Pkcs7SignedFile(pszSigFile,
                this.provider);

        // checkSignatures starts true and nothing in this class clears it, so the signature over
        // the guard file is always checked, and an exception leaves the file out of packageFiles.
        if(this.checkSignatures == true) {
            signature.setDataPath(pszGuardFile);
            signature.verify(this.restrictions, this.certificates);
        }

        pFile.setSignerName(signature.getSignerName());
        this.packageFiles.addElement(pFile);
    }

    final public String verifyPackage(String pszGuardFileName)
            throws CryptoException, InvalidPackageException,
            FileReadException, UnknownPackageException {
        PackageFile pFile = null;
        String applicationName = null;
        StringBuffer errorMessage = null;
        boolean foundInPackage = false;

        GuardFile gFile = new GuardFile(pszGuardFileName);
        errorMessage = new StringBuffer(
                            "PackageFile:  " + gFile.getFileName() + "\n");
        // Package files are tried in the order added. UnknownPackageException means that file does
        // not list the target and the search goes on; InvalidPackageException means it lists it
        // but the check failed, which is remembered.
        for (int i = 0; i < this.packageFiles.size(); i++) {
            pFile = (PackageFile)this.packageFiles.elementAt(i);
            try {
                pFile.verify(gFile);
                applicationName = pFile.getApplicationName();

                return applicationName;
            }
            catch (UnknownPackageException e) {
                errorMessage.append(e.getMessage() + "\n");
            }
            catch (InvalidPackageException e) {
                foundInPackage = true;
                errorMessage.append(e.getMessage() + "\n");
            }
        }

        // With no package files, or none that know the target, the result is
        // UnknownPackageException; the message lists each file's reason.
        if (foundInPackage == true) {
            throw new InvalidPackageException(errorMessage.toString());
        }
        else {
            throw new UnknownPackageException(errorMessage.toString());
        }
    }

    final public void clear() {
        // Only package files are dropped; trusted certificates and restrictions stay.
        this.packageFiles.removeAllElements();
    }
}
