/*
 * Provides hashing and settings helpers. The hash methods feed a string's default-charset bytes
 * through MessageDigest and turn the digest into uppercase hex via toHex. readSettingFromFile
 * looks up a key=value line in a text file at the external storage root. The helpers share no
 * state and need no call order.
 */
package com.lanretro.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SymUtil
{
    // Get MD5 algorithm
    private static byte[] md5(final byte[] in) {
        // Stays null when the input is null or the runtime lacks MD5; md5Hex passes that result
        // straight to toHex.
        byte[] result = null;

        if (in != null) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
                result = md.digest(in);
            } catch (final NoSuchAlgorithmException e) {
                // ignore
            }
        }
        return result;
    }

    // Convert the bytes into hex string
    private static String toHex(final byte[] buf) {
        String hexRep = "";

        for (int bufIdx = 0; bufIdx < buf.length; bufIdx++) {
            // Masking with 0xFF turns a negative byte into 0..255, so byte -1 becomes ff rather
            // than ffffffff. One-digit results are padded, so 10 gives a and then 0a.
            String hexByteRep = Integer.toHexString(buf[bufIdx] & 0xFF);

            if (hexByteRep.length() == 1)
                hexByteRep = '0' + hexByteRep;

            hexRep += hexByteRep;
        }

        // Upper-casing happens once at the end, giving 0A or FF. An MD5 digest yields 32
        // characters, SHA-1 yields 40 and SHA-256 yields 64.
        return hexRep.toUpperCase();
    }

    public static String md5Hex(final String in) {
        return toHex(md5(in.getBytes()));
    }

    public static String sha1Hex(final String in) {
        // If SHA1 is unavailable, the input string itself comes back unhashed.
        String result = in;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(in.getBytes());
            byte[] digestedIn = digest.digest();
            result = toHex(digestedIn);
        } catch (NoSuchAlgorithmException e) {
            Log.e("SymUtil", "No SHA1 algorithm");
        }
        return result;
    }

    public static byte [] sha1Bytes(final String str1, final String str2) {
        // Hashes str1 and then str2 as one continuous byte stream, so ("ab","c") and ("a","bc")
        // give the same 20-byte digest. A null input, or a runtime without SHA1, yields null.
        byte [] result = null;

        if (str1 != null && str2 != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA1");

                byte [] bytes1 = str1.getBytes();
                byte [] bytes2 = str2.getBytes();
                digest.update(bytes1);
                digest.update(bytes2);
                result = digest.digest();
            } catch (NoSuchAlgorithmException e) {
            }
        }

        return result;
    }

    public static String sha256Hex(final String in) {
        // As in sha1Hex, the unhashed input is returned when SHA-256 is unavailable.
        String result = in;
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");

            digest.update(in.getBytes());

            final byte[] digestedIn = digest.digest();

            result = toHex(digestedIn);
        } catch (NoSuchAlgorithmException e) {
            Log.e("SymUtil", "No SHA-256 algorithm");
        }

        return result;
    }

    public static String readSettingFromFile(final String key, final String defaultValue) {
        // The default comes back when the file is absent or is a directory, when no line matches,
        // or when reading fails.
        String result = defaultValue;
        final File propertyFile = new File(Environment.getExternalStorageDirectory()
        .getAbsolutePath(), "symantecnmsaddress.txt");

        if (propertyFile.exists() && propertyFile.isFile()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(propertyFile));
                String line = null;
                final String lookingForKey = key + "=";
                while ((line = reader.readLine()) != null) {
                    // Only the first line beginning with key= counts. For key host, the line
                    // "host= abc " gives abc after trimming, and hostname=... does not match.
                    if (line.startsWith(lookingForKey)) {
                        result = line.substring(lookingForKey.length()).trim();
                        break;
                    }
                }
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            } finally {
                // Closing in finally releases the file handle on every path, including the early
                // break.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
        return result;
    }

}
