package com.lanretro.util;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Computes hashes over an APK's signature (.SF) files, its signing certificates and manifest, and
 * whole files.
 */
public class ApkHasher {
    
    static final String LOG_TAG = "smrs";

    private static final char ZIP_PATH_SEPERATOR = '/';
    private static final String META_INF_DIR = "META-INF/";
    private static final String SF_EXTENSION = ".SF";
    private static final String DIGEST_MANIFEST_KEY = "SHA1-Digest-Manifest: ";

    private static int MD5_LENGTH = 16;

    public static List<byte[]> getSfSha2s(String apkFilePath) throws RuntimeException {
        List<byte[]> sfFileHashes = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFilePath);
            // FileNotFoundException and ZipException are both IOExceptions, so they must be caught
            // before the general IOException. A file that isn't a valid zip gives an empty list,
            // while other I/O failures throw.
            sfFileHashes = getSfSha2s(zipFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("APK not found: " + apkFilePath, e);
        } catch (ZipException e) {
            // instead of throwing exception, return empty
            // this will allow signature to be compared against the rest of the set
            sfFileHashes = Collections.emptyList();
        } catch (IOException e) {
            throw new RuntimeException("IO Error opening APK: " + apkFilePath, e);
        } finally {
            closeZipFile(zipFile);
        }
        return sfFileHashes;
    }
    
    /**
     * Gets a list of SHA-256 hashes for the contents of all .SF files in the
     * META-INF directory of zipFile.
     * 
     * @throws RuntimeException
     */
    public static List<byte[]> getSfSha2s(ZipFile zipFile) throws RuntimeException {
        // One digest instance is reused for every entry. digest() resets it after each entry, so
        // each hash covers only its own file. The list follows the zip's entry order.
        List<ZipEntry> sfFiles = getMatchingEntries(zipFile, META_INF_DIR, SF_EXTENSION);
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to create SHA-256 message digest", e);
        }
        List<byte[]> sfFileHashes = new ArrayList<byte[]>(sfFiles.size());
        for (ZipEntry zipEntry: sfFiles) {
            try {
                byte[] curDigest = getStreamHash(zipFile.getInputStream(zipEntry), messageDigest);
                sfFileHashes.add(curDigest);
            } catch (IOException e) {
                throw new RuntimeException("IO error reading zip entry: " + zipEntry.getName(), e);
            }
        }
        return sfFileHashes;
    }

    public static byte[] getLockedAppHash(PackageInfo pinfo, String srcPath) {
        MessageDigest messageDigest = null;
        byte[] hash = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to create SHA-256 message digest", e);
        }
        Signature[] packageSigs = pinfo.signatures;
        // No signatures means no hash: the method returns null.
        if (packageSigs == null || packageSigs.length == 0) {
            return hash;
        }

        String[] packageSigStringList = new String[packageSigs.length];
        for (int i = 0; i < packageSigs.length; i++) {
            packageSigStringList[i] = packageSigs[i].toCharsString();
        }
        // Sorting makes the hash independent of the order the platform lists signatures in.
        Arrays.sort(packageSigStringList);
        for (String curSig : packageSigStringList) {
            try {
                byte[] curSigBytes = curSig.getBytes("UTF-8");
                messageDigest.update(curSigBytes);
            } catch (UnsupportedEncodingException e) {
                return hash;
            }
        }

        // read src dir
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcPath);
            ZipEntry ze = zipFile.getEntry("AndroidManifest.xml");
            InputStream stream = zipFile.getInputStream(ze);
            // The same digest already holds the signature strings, so the result covers the sorted
            // signatures followed by the AndroidManifest.xml bytes. On an I/O error the result
            // stays null.
            hash = getStreamHash(stream, messageDigest);
        } catch (IOException e) {
            Log.w("Smrs", "get warning:", e);
        } finally {
            try {
                if (null != zipFile) {
                    zipFile.close();
                }
            } catch (IOException e) {
                Log.w("Smrs", "", e);
            }
        }

        return hash;
    }

    /**
     * Gets the singular SHA-256 hash of the APK. If the contents of all .SF
     * files are the same, this will be the same as the value of the hash for
     * that file. Otherwise the hash will be the hash of the concatenation of
     * all hashes of .SF files, sorted in byte order.
     * 
     * @param apkFilePath
     * @throws RuntimeException
     */
    public static byte[] getSingularSha2(String apkFilePath) throws RuntimeException {
        byte[] fileHash = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFilePath);
            // The catch order matters for the same reason as in getSfSha2s. Here a file that isn't
            // a valid zip gives null, not an empty list.
            fileHash = getSingularSha2(zipFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("APK not found: " + apkFilePath, e);
        } catch (ZipException e) {
            // instead of throwing exception, return null
            // this will allow signature to be compared against the rest of the set
        } catch (IOException e) {
            throw new RuntimeException("IO Error opening APK: " + apkFilePath, e);
        } finally {
            closeZipFile(zipFile);
        }
        return fileHash;
    }

    /**
     * Gets the singular SHA-256 hash of the APK. If the contents of all .SF
     * files are the same, this will be the same as the value of the hash for
     * that file. Otherwise the hash will be the hash of the concatenation of
     * all hashes of .SF files, sorted in byte order.
     * 
     * @throws RuntimeException
     */
    public static byte[] getSingularSha2(ZipFile zipFile) throws RuntimeException {
        byte[] fileHash = null;
        List<byte[]> sfFileHashes = getSfSha2s(zipFile);

        // only calculate a single signature based on the contents if it is even
        // necessary to do so
        // we want the signatures to be sorted by byte order, so use a set with
        // custom comparator
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to create SHA-256 message digest", e);
        }

        // No .SF files leaves the result null. A single file's hash is returned as is, without
        // rehashing.
        if (!sfFileHashes.isEmpty()) {
            if (sfFileHashes.size() == 1) {
                fileHash = sfFileHashes.get(0);
            } else {
                // The comparator returns 0 only for identical arrays, so the set drops duplicate
                // hashes and iterates in sorted byte order. For example, hashes A, B, A become {A,
                // B}. If all hashes are equal, that one hash is returned.
                TreeSet<byte[]> hashSet = new TreeSet<byte[]>(new ByteArrayComparator());
                hashSet.addAll(sfFileHashes);
                if (hashSet.size() == 1) {
                    fileHash = hashSet.first();
                } else {
                    // single signature of the signatures
                    messageDigest.reset();
                    for (byte[] curHash : hashSet) {
                        messageDigest.update(curHash);
                    }
                    fileHash = messageDigest.digest();
                }
            }
        }

        return fileHash;
    }

    /**
     * Gets a list of SHA-1 digest manifest listed in SF files
     * 
     * @param apkFilePath
     * @throws RuntimeException
     */
    public static List<String> getSha1ManifestDigests(String apkFilePath) throws RuntimeException {
        List<String> sha1ManifestDigests = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFilePath);
            sha1ManifestDigests = getSha1ManifestDigests(zipFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("APK not found: " + apkFilePath, e);
        } catch (ZipException e) {
            // instead of throwing exception, return empty
            // this will allow signature to be compared against the rest of the set
            sha1ManifestDigests = Collections.emptyList();
        } catch (IOException e) {
            throw new RuntimeException("IO Error opening APK: " + apkFilePath, e);
        } finally {
            closeZipFile(zipFile);
        }
        return sha1ManifestDigests;
    }

    /**
     * Gets a list of SHA-1 digest manifest listed in SF files
     * 
     * @throws RuntimeException
     */
    public static List<String> getSha1ManifestDigests(ZipFile zipFile) throws RuntimeException {
        List<ZipEntry> sfFiles = getMatchingEntries(zipFile, META_INF_DIR, SF_EXTENSION);
        ArrayList<String> manifestDigests = new ArrayList<String>(sfFiles.size());
        for (ZipEntry zipEntry : sfFiles) {
            try {
                String curDigest = getManifestDigest(zipFile.getInputStream(zipEntry));
                // .SF files without the key are skipped, so the list can be shorter than the
                // number of .SF files.
                if (curDigest != null) {
                    manifestDigests.add(curDigest);
                }
            } catch (IOException e) {
                throw new RuntimeException("IO error reading zip entry: " + zipEntry.getName(), e);
            }
        }
        return manifestDigests;
    }

    /**
     * Gets a list of ZipEntries with file names containing the {@code containingDir}
     * and ending with the {@code checkExtension}.
     * 
     * @param zipFile
     *            zip to retrieve ZipEntries from.
     * @param containingDir
     *            directory that the entry must be contained in
     * @param checkExtension
     *            the file extension the names must end with
     */
    private static List<ZipEntry> getMatchingEntries(ZipFile zipFile, String containingDir, String checkExtension) {
        Enumeration<? extends ZipEntry> allEntries = zipFile.entries();
        ArrayList<ZipEntry> matchingEntries = new ArrayList<ZipEntry>();
        while (allEntries.hasMoreElements()) {
            ZipEntry curEntry = allEntries.nextElement();
            if (!curEntry.isDirectory()) {
                // Names are upper-cased before matching, so "meta-inf/cert.sf" matches. Both
                // arguments must therefore be given in upper case. startsWith also accepts entries
                // in subdirectories of the directory, and directory entries are never returned.
                String entryName = curEntry.getName().toUpperCase();
                if (entryName.startsWith(containingDir) && entryName.endsWith(checkExtension)) {
                    matchingEntries.add(curEntry);
                }
            }
        }
        return matchingEntries;
    }
    
    /**
     * Gets the hash value of {@code inputStream} with hashing algorithm {@code messageDigest}.
     */
    private static byte[] getStreamHash(InputStream inputStream, MessageDigest messageDigest) throws IOException {
        // read the stream in chunks & pass to messageDigest for hashing
        byte[] buffer = new byte[1024];
        // Reading stops at end of stream (-1). digest() also resets the digest for its next use.
        for (int numRead = inputStream.read(buffer); numRead > 0; numRead = inputStream.read(buffer)) {
            messageDigest.update(buffer, 0, numRead);
        }
        byte[] returnedDigest = messageDigest.digest();
        return returnedDigest;
    }

    /**
     * Returns a manifest digest from SF File
     */
    private static String getManifestDigest(InputStream inputStream) throws IOException {
        // Bytes are decoded with the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = bufferedReader.readLine();
        while (line != null) {
            // The key includes its trailing space. Only the first matching line is used, and the
            // text after the key is trimmed. For example, "SHA1-Digest-Manifest: abc= " gives
            // "abc=".
            int pos = line.indexOf(DIGEST_MANIFEST_KEY);
            if (pos >= 0) {
                String manifestDigest = line.substring(pos + DIGEST_MANIFEST_KEY.length());
                return manifestDigest.trim();
            }
            line = bufferedReader.readLine();
        }
        return null;
    }

    /**
     * Comparator used to compare byte arrays.
     */
    private static class ByteArrayComparator implements Comparator<byte[]> {
        @Override
        public int compare(byte[] input1, byte[] input2) {
            int compareResult = -1;
            int minLength = Math.min(input1.length, input2.length);
            for (int curByteNumber = 0; curByteNumber < minLength; curByteNumber++) {
                // Bytes compare as signed Java values, so 0x80 (-128) sorts before 0x01.
                if (input1[curByteNumber] < input2[curByteNumber]) {
                    return -1;
                } else if (input1[curByteNumber] > input2[curByteNumber]) {
                    return 1;
                }
            }

            // if the bytes are all the same, return the shorter array as less
            // than
            if (compareResult == -1) {
                if (input1.length >= input2.length) {
                    compareResult = (input1.length > input2.length) ? 1 : 0;
                }
            }
            return compareResult;
        }
    }

    /**
     * Returns null if MD5 is unavailable or the file can't be read. An empty file gives the MD5 of
     * no input.
     */
    public static byte[] getFileMd5(File in) {
        MessageDigest digest = null;
        byte[] returnedDigest = null;
        
        FileInputStream fis = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(in);
            // read the stream in chunks & pass to messageDigest for hashing
            byte[] buffer = new byte[1024];
            int numRead = fis.read(buffer);
            while (numRead > 0) {
                digest.update(buffer, 0, numRead);
                numRead = fis.read(buffer);
            }
            returnedDigest = digest.digest();
        } catch (NoSuchAlgorithmException be) {
            Log.w(LOG_TAG, "Failed to get MD5 message digest", be);
            return null;
        } catch (IOException be) {
            Log.w(LOG_TAG, "IOException while computing MD5 of file: " + in.getAbsolutePath(), be);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    Log.w(LOG_TAG, "IOException while closing file stream", ioe);
                }
            }
        }
        return returnedDigest;
    }

    private static void closeZipFile(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException ioe) {
                Log.w(LOG_TAG, "IOException while closing zip file", ioe);
            }
        }
    }

    /**
     * The input must be exactly 32 hex characters. Each pair becomes one byte, for example "0f"
     * gives 15 and "ff" gives 255, which byteValue stores as -1.
     */
    private static byte[] md5ToBytes(String md5String) {
        int expectedLength = MD5_LENGTH * 2;
        int stringLength = md5String.length();
        // A wrong length is rejected before parsing, so the output is always 16 bytes.
        if (stringLength != expectedLength) {
            throw new IllegalArgumentException("Invalid md5 string, expected length of " + expectedLength + ": " + md5String);
        }
        try {
            byte[] retVal = new byte[stringLength / 2];
            for (int i = 0; i < stringLength; i += 2) {
                retVal[i / 2] = Short.valueOf(md5String.substring(i, i + 2), 16).byteValue();
            }
            return retVal;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex string, contains invalid character(s): "
                    + md5String, e);
        }
    }

    private static class EicarDefinition {
        private long length;
        private byte[] md5;

        /**
         * Throws IllegalArgumentException when the md5 string has the wrong length or a non-hex
         * character.
         */
        public EicarDefinition(long length, String md5) {
            this.length = length;
            this.md5 = md5ToBytes(md5);
        }

        public long getLength() {
            return length;
        }

        public byte[] getMd5() {
            return md5;
        }

    }
}
