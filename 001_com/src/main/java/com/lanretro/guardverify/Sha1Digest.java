/*
 * Holds a 20-byte SHA-1 value and a valid flag, set from raw bytes, from a 40-character hex
 * string, or by hashing a file or a byte array. equalsDigest compares two such values and treats
 * two unset digests as equal.
 */
package com.lanretro.guardverify;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

final class Sha1Digest {
    private static final int SHA1_SIZE = 20;

    protected boolean valid = false;
    protected byte[] digest = new byte[SHA1_SIZE];

    /**
     * Copies only the first 20 bytes; a shorter array makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    Sha1Digest(final byte[] digest) {
        System.arraycopy(digest, 0, this.digest, 0, SHA1_SIZE);
        this.valid = true;
    }

    Sha1Digest() { }

    /**
     * The same object gives true; one valid and one not gives false; both invalid gives true
     * without looking at the bytes; both valid compares all 20 bytes.
     */
    final boolean equalsDigest(final Sha1Digest other) {
        boolean eql = true;
        if (this == other) {
            eql = true;
        } else if ((this.valid) != (other.valid)) {
            eql = false;
        } else if (true == this.valid) {
            if (0 != GuardUtil.compareBytes(this.digest, other.digest,
                    SHA1_SIZE)) {
                eql = false;
            }
        }
        return eql;
    }

    final boolean isValid() {
        return valid;
    }

    final void setFromHex(final String strSha1) throws ParameterException {
        // The string must be exactly 40 characters, two hex digits per byte, so hexToBytes fills
        // all 20 bytes; valid is set only after that conversion succeeds.
        if (strSha1.length() != (SHA1_SIZE * 2)) {
            throw new ParameterException("GfsSha1::setEqualTo(String): strSha1.length() must be 40 bytes long.");
        }
        GuardUtil.hexToBytes(strSha1, digest);
        this.valid = true;
    }

    final void computeFileDigest(final String filename)
            throws CryptoException, FileReadException {
        final int READ_BUFFER_SIZE = 0x1000;
        byte[] tmpBuf = null;
        tmpBuf = new byte[READ_BUFFER_SIZE];

        MessageDigest hash = null;
        try {
            hash = MessageDigest.getInstance("SHA-1");
            File f = new File(filename);
            FileInputStream fin = new FileInputStream(f);
            // Reads the file in 4096-byte blocks until read returns -1, feeding each block's byte
            // count to the hash.
            while (true) {
                int nRead = fin.read(tmpBuf);
                if (-1 == nRead) {
                    break;
                }
                hash.update(tmpBuf, 0, nRead);
            }
            byte[] computedDigest = hash.digest();
            System.arraycopy(computedDigest, 0, this.digest, 0,
                    SHA1_SIZE);
            // The temporary digest is zeroed once copied, leaving the value only in this.digest.
            for (int i = 0; i < computedDigest.length; i++) {
                computedDigest[i] = 0x00;
            }
            this.valid = true;
            hash.reset();
            fin.close();
        } catch (IOException e) {
            throw new FileReadException("GfsSha1::calc(String)", "",
                    GuardUtil.stackTraceToString(e));
        } catch (GeneralSecurityException e) {
            throw new CryptoException("GfsSha1::calc(String)", "",
                    GuardUtil.stackTraceToString(e));
        }
    }

    final void computeDigest(final byte[] byteData) throws CryptoException {
        if (null == byteData) {
            throw new IllegalArgumentException("GfsSha1::calc(byte[]): byteData[] must be non-NULL");
        }

        MessageDigest hash = null;
        try {
            hash = MessageDigest.getInstance("SHA-1");
            byte[] computedDigest = hash.digest(byteData);
            System.arraycopy(computedDigest, 0, this.digest, 0,
                    SHA1_SIZE);
            for (int i = 0; i < computedDigest.length; i++) {
                computedDigest[i] = 0x00;
            }
            this.valid = true;
            hash.reset();
        } catch (GeneralSecurityException e) {
            throw new CryptoException("GfsSha1::calc(byte[])", "",
                    GuardUtil.stackTraceToString(e));
        }
    }

    protected final void reset() {
        valid = false;
        // A new zeroed array replaces the old one and valid is cleared, so equalsDigest treats
        // this digest as unset.
        digest = new byte[SHA1_SIZE];
    }

    @Override
    public final String toString() {
        // Prints the stored bytes as 40 lowercase hex digits whether or not valid is set.
        return (GuardUtil.toHexString(digest));
    }
}
