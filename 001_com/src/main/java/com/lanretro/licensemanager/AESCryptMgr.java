/*
 * Encrypts and decrypts byte arrays with AES, choosing between ECB with PKCS5Padding and CBC with
 * a padding name set by setPaddingMode. Callers set the key, mode and padding through the setters
 * before calling encrypt or decrypt. Both methods log any failure through the debug helpers and
 * return null instead of throwing. hex2Bytes is a standalone helper that turns hex text into
 * bytes.
 */
package com.lanretro.licensemanager;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptMgr {

  public final static int CBC_MODE = 0;
  public final static int ECB_MODE = 1;

  final static String ZERO_PADDING = "ZeroPadding";
  final static String NO_PADDING = "NoPadding";
  final static String PKCS7_PADDING = "PKCS5Padding";

  boolean debug = false;

  /**
   * ECB is the default, so a fresh instance uses ECB until setEncryptionMode picks another value.
   */
  private int encryptionMode = ECB_MODE;
  private String paddingMode;
  private byte[] iv;
  private byte[] key;

  public byte[] encrypt(byte[] clean) {
    byte[] encrypted = null;

    try {
      Cipher cipher;
      // If setKey was never called the key is null, so this constructor throws and the catch below
      // turns the failure into a null result.
      SecretKeySpec key1 = new SecretKeySpec(key, "AES");

      if (getEncryptionMode() == ECB_MODE) {
        debug("Cipher mode: AES/ECB/" + PKCS7_PADDING);
        cipher = Cipher.getInstance("AES/ECB/" + PKCS7_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, key1);
      } else {
        debug("Cipher mode: AES/CBC/" + getPaddingMode());
        cipher = Cipher.getInstance("AES/CBC/" + getPaddingMode());
      }

      encrypted = cipher.doFinal(clean);
    } catch (Exception ex) {
      debug("Error in encryption:", ex);
    }
    return encrypted;
  }

  /**
   * Decrypt a byte array with the configured key and mode
   * 
   * @param encrypted
   *          an encrypted byte array
   * @return the decrypted byte array
   */
  public byte[] decrypt(byte[] encrypted) {
    byte[] clean = null;
    Cipher cipher;

    try {

      SecretKeySpec key1 = new SecretKeySpec(key, "AES");
      if (getEncryptionMode() == ECB_MODE) {
        cipher = Cipher.getInstance("AES/ECB/" + PKCS7_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, key1);
      } else {
        cipher = Cipher.getInstance("AES/CBC/" + paddingMode);
      }

      clean = cipher.doFinal(encrypted);
    } catch (Exception ex) {
      debug("Error in decryption:", ex);
    }

    return clean;
  }

  public void setEncryptionMode(int encryptionMode) {
    this.encryptionMode = encryptionMode;
  }

  public int getEncryptionMode() {
    return encryptionMode;
  }

  public void setPaddingMode(String paddingMode) {
    this.paddingMode = paddingMode;
  }

  public String getPaddingMode() {
    return paddingMode;
  }

  private static void debug(String msg, Throwable t) {
    msg = msg + t.getMessage();
    Log.d("debug", msg);
  }

  private static void debug(String msg) {
    Log.d("debug", msg);
  }

  public void setIv(byte[] iv) {
    this.iv = iv;
  }

  public byte[] getIv() {
    return iv;
  }

  public void setKey(byte[] key) {
    // The array is copied, so later changes to the caller's buffer do not alter the stored key; a
    // null argument throws NullPointerException here.
    this.key = new byte[key.length];
    System.arraycopy(key, 0, this.key, 0, key.length);
  }

  public byte[] getKey() {
    return key;
  }

  public byte[] hex2Bytes(String hexEncodedString) {
    int nBytes = hexEncodedString.length();
    if (nBytes % 2 == 1) {
      // String has an odd number of characters, so it cannot be a valid hex
      // encoding of a byte array.
      return null;
    }
    debug("Bytes:" + nBytes);
    byte[] result = new byte[nBytes / 2];
    for (int i = 0; i < nBytes; i += 2) {
      // Each pair of characters becomes one byte at half the index. For example, "0aff" has length
      // 4 and gives 2 bytes: i=0 writes 0x0a at index 0 and i=2 writes (byte) 0xff at index 1. A
      // non-hex pair makes parseInt throw NumberFormatException, which is not caught.
      result[i >> 1] = (byte) Integer.parseInt(hexEncodedString.substring(i, i + 2), 16);
    }
    return result;
  }
}
