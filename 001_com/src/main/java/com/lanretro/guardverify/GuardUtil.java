/*
 * Static helpers shared by the verifier classes: logging to the Android log, turning an
 * exception's stack trace into text for exception messages, and converting and comparing raw byte
 * arrays such as SHA-1 digests.
 */
package com.lanretro.guardverify;

import android.util.Log;

import java.io.PrintWriter;

public final class GuardUtil {

    public static String logTag = "AndroidGfs";

    public static String stackTraceToString(Throwable e) {
        // printStackTrace writes into sw through the PrintWriter, and the writer's own toString
        // then gives back that text.
        StackTraceWriter sw = new StackTraceWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return (sw.toString());
    }

    public static void logDebug(String classNameCaller, String logString) {
        final String tempString = (classNameCaller + "-" + logString);
        Log.d(logTag, tempString);
    }

    /**
     * Compares the first iNumber bytes as signed values and stops at the first difference,
     * returning -1, 0 or 1; 0x7F against (byte)0x80 compares 127 with -128 and gives 1. Both
     * arrays need at least iNumber bytes.
     */
    public static int compareBytes(byte[] pMem1, byte[] pMem2, int iNumber) {
        int iReturn = 0;
        for (int iCount = 0; iCount < iNumber; iCount++) {
            if(pMem1[iCount] != pMem2[iCount]) {
                iReturn = (pMem1[iCount] < pMem2[iCount]) ? -1 : 1;
                break;
            }
        }
        return iReturn;
    }

    public static String toHexString(byte[] pBuf)
    {
        StringBuffer buf = new StringBuffer(pBuf.length * 2);
        int i = 0;

        for (i = 0; i < pBuf.length; i++) {
            Byte b = new Byte(pBuf[i]);
            int ibuff = b.intValue();
            // Masking the int before shifting keeps sign extension out: byte -1 becomes int -1,
            // and the nibbles come out as 15 and 15, giving "ff".
            int iUpper4bitnibble = (ibuff & 0xF0) >> 4;
            int iLower4bitnibble = ibuff & 0x0F;
            buf.append(Integer.toString(iUpper4bitnibble, 16));
            buf.append(Integer.toString(iLower4bitnibble, 16));
        }
        return buf.toString();
    }

    /**
     * Fills pBin from its start and returns the number of bytes written; "0aff" yields 0x0a and -1
     * (255 through byteValue) and returns 2. Characters that are not hex digits make
     * Integer.valueOf throw NumberFormatException.
     */
    public static int hexToBytes(String pHex, byte[] pBin) throws ParameterException
    {
        int iBinSize = pBin.length;

        if ((iBinSize < (pHex.length() / 2))) {
            throw new ParameterException("GfsUtil::ConvertHexStringToBin(String,byte[]): iBinSize must be <= strHex.length() / 2");
        }

        int iLen = pHex.length();
        if((iLen % 2) != 0) {
            throw new ParameterException("GfsUtil::ConvertHexStringToBin(String,byte[]): strHex.length() must be even.");
        }

        int iCurrent = 0;
        byte iNumber = 0;
        for (int iCount = 0; iCount < pHex.length(); iCount+=2) {
            String hb = pHex.substring(iCount, iCount + 2);
            iNumber = Integer.valueOf(hb, 16).byteValue();
            pBin[iCurrent++] = iNumber;
        }
        return iCurrent;
    }
}
