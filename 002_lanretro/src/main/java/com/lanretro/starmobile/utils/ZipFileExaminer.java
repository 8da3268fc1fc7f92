package com.lanretro.starmobile.utils;

import android.os.Build;

import com.lanretro.util.CommonUtil;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers that check whether a file or zip entry looks usable before it is read.
 */
public class ZipFileExaminer {
    private static final String LOG_TAG = "NortonCommunityWatch";

    /* OFFSET of extra length relative to zip entry start, from SPEC, start at 28 */
    private static final int EXTRA_LENGTH_OFFSET = 28;
    private static final int EXTRA_LENGTH_SIZE = 2;
    /* offset of variable file header relative to zip entry start */
    private static final int VARIABLE_HEADER_DATA_OFFSET = 30;

    /* magical zip header for local file */
    private static final byte[] LOCAL_FILE_HEADER_SIG = { 'P', 'K', 0x03, 0x04 };

    /** Number of bytes skipped to check that an entry stream is readable. */
    private static final int SKIP_LENGTH = 4;
    private static Field zipEntryHeaderOffsetField = null;
    /** Highest SDK level on which zip entry offsets are checked. */
    private static final int MAX_IS_ENTRY_VALID_SDK = 10;
    static {
        Class<ZipEntry> ze = ZipEntry.class;
        try {
            zipEntryHeaderOffsetField = ze.getDeclaredField("mLocalHeaderRelOffset");
            zipEntryHeaderOffsetField.setAccessible(true);
        } catch (SecurityException e) {
            CommonUtil.logi("Security exception getting zip entry offset field", e);
        } catch (NoSuchFieldException e) {
            CommonUtil.logi("Failed to get zip entry offset field", e);
        }
    }

    /**
     * Checks to see if the file at {@code filePath} starts with a zip header
     * <p/>
     * Does not read outside the first 4 bytes of the file
     *
     * @param filePath
     * @return true if the file starts with 4 bytes that are the local zip file
     *         signature; false otherwise
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static boolean couldBeZipFile(String filePath) throws IOException,
            FileNotFoundException {
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            byte header[] = new byte[LOCAL_FILE_HEADER_SIG.length];
            // A single read may return fewer bytes than asked, so keep reading until all 4 are in.
            // A file shorter than 4 bytes reaches end of stream first and gives false.
            for (int numRead = 0; numRead < header.length;) {
                int curRead = is.read(header, numRead, header.length - numRead);
                if (curRead < 0) {
                    return false;
                }
                numRead += curRead;
            }
            return Arrays.equals(header, LOCAL_FILE_HEADER_SIG);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Checks to see if a zip entry exists in the {@code zipFile} and we can
     * create an {@code InputStream} on it.
     * <p/>
     * This function attempts to read SKIP_LENGTH bytes from the stream. This should
     * cause a ZipException to be thrown if the stream is created but is unable to
     * even be read by 1 byte.
     *
     * @param zipFile
     * @param entryName Name of the entry to look for. Should be forward slashes.
     *        For example: META-INF/manifest.mf
     * @return True if entryName is both present and readable; false if present
     *         but not readable; null if not present.
     * @throws IOException
     */
    public static Boolean isEntryReadable(ZipFile zipFile, String entryName)
            throws IOException {
        Boolean result = null;
        ZipEntry zipEntry = zipFile.getEntry(entryName);
        // There are three results: null when the entry is absent, false when the offset check
        // rejects it or a skip fails, and true otherwise.
        if (zipEntry != null) {
            InputStream is = getEntryInputStream(zipFile, zipEntry);
            // A null stream comes only from isEntryValid returning false. An absent entry already
            // gave null above.
            if (is == null) {
                result = false;
            } else {
                try {
                    // try read several bytes to confirm the stream is readable
                    is.skip(SKIP_LENGTH);
                    result = true;
                } catch (IOException e) {
                    // this ZipEntry might have been tampered
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Checks to see if the {@code zipEntry} in the file {@code fileName} is
     * readable. Validity is determined by checking sanity of some offsets of
     * the zip entry.
     *
     * <p/>
     * This code is very specific to older android versions and is
     * likely to be messed up by platform/SDK changes.
     *
     * @param fileName
     *            path of the file to read
     * @param zipEntry
     *            zip entry to check
     * @return true if {@code zipEntry} should be usable; null if it could not
     *         be checked
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static Boolean isEntryValid(String fileName, ZipEntry zipEntry)
            throws IOException, FileNotFoundException {
        Boolean entryValidityResult;
        // Above this SDK level the offset check is skipped and every entry counts as valid.
        if (Build.VERSION.SDK_INT > MAX_IS_ENTRY_VALID_SDK) {
            entryValidityResult = true;
        } else if (zipEntryHeaderOffsetField == null){
            CommonUtil.logi("Failed to get ZipEntry header offset field during initialization, exiting isEntryValid");
            entryValidityResult = null;
        } else {
            // only checked on older android versions
            long zipLocalHeaderOffset = 0;
            try {
                // The reflected field is read as a long. A value that can't widen to long, or a
                // failed access, means the entry can't be checked, so the result is null.
                zipLocalHeaderOffset = zipEntryHeaderOffsetField.getLong(zipEntry);
            } catch (IllegalArgumentException e) {
                CommonUtil.logi("Illegal argument exception reading zip entry offset value", e);
                return null;
            } catch (IllegalAccessException e) {
                CommonUtil.logi("Illegal access exception reading zip entry offset value", e);
                return null;
            }
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(fileName, "r");
                long fileSize = raf.length();
                // The header must reach at least through the 2-byte extra-length field: offset +
                // 28 + 2 = offset + 30 bytes. If the file is shorter, the entry is invalid. This
                // check keeps both readFully calls below inside the file.
                if (zipLocalHeaderOffset + EXTRA_LENGTH_OFFSET + EXTRA_LENGTH_SIZE > fileSize) {
                    entryValidityResult = false;
                } else {
                    raf.seek(zipLocalHeaderOffset);
                    byte[] headerSig = new byte[LOCAL_FILE_HEADER_SIG.length];
                    raf.readFully(headerSig);
                    if (!Arrays.equals(headerSig, LOCAL_FILE_HEADER_SIG)) {
                        entryValidityResult = false;
                    } else {
                        byte[] extraLengthChars = new byte[EXTRA_LENGTH_SIZE];
                        raf.seek(zipLocalHeaderOffset + EXTRA_LENGTH_OFFSET);
                        raf.readFully(extraLengthChars);
                        // The zip header stores the extra length as a little-endian unsigned
                        // 16-bit value. For example, bytes 0x10, 0x01 give 0x0110 = 272.
                        int extraLength = (extraLengthChars[0] & 0xFF) |
                                ((extraLengthChars[1] & 0xFF) << 8);
                        // This is the end of the entry's data. For example, offset 100, name
                        // "a.txt" (5 chars), extra 4 and compressed size 200 give 100 + 30 + 5 + 4
                        // + 200 = 339, which must not exceed the file size.
                        long realOffset =
                                zipLocalHeaderOffset +
                                VARIABLE_HEADER_DATA_OFFSET +
                                zipEntry.getName().length() +
                                extraLength +
                                zipEntry.getCompressedSize();
                        if (realOffset > fileSize) {
                            entryValidityResult = false;
                        } else {
                            entryValidityResult = true;
                        }
                    }
                }
            } finally {
                closeQuietly(raf);
            }
        }
        return entryValidityResult;
    }

    /**
     * Get InputStream from {@code zipEntry} within {@code zipFile}, return null
     * if the entry is invalid. This makes no promises about being
     * able to detect corruption in any kind of robust sense.
     *
     * @param zipFile
     * @param zipEntry
     * @throws IOException
     */
    public static InputStream getEntryInputStream(ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        Boolean entryIsValid;
        try {
            entryIsValid = isEntryValid(zipFile.getName(), zipEntry);
        } catch (FileNotFoundException e) {
            // if we get FileNotFoundException here we have a problem because
            // ZipFile must exist in order to create zipEntry
            CommonUtil.logi(LOG_TAG,
                    "Got FileNotFound exception calling isEntryValid on already existing ZipFile", e);
            // Rethrown so that callers see a missing file as an error rather than as an invalid
            // entry.
            throw e;
        }
        // using a null value for mEntryIsValid means we failed to evaluate the
        // status of the zip file (probably because we failed to get the
        // ZipEntry offset). We do this because we'd rather
        // attempt to scan a corrupted file than lose detection on a clean file.
        if (entryIsValid == null) {
            entryIsValid = true;
        }
        // Returns null only when the offset check rejected the entry. On SDK levels above the
        // gate, a stream is always attempted.
        return entryIsValid ? zipFile.getInputStream(zipEntry) : null;
    }

    private static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                CommonUtil.logi("Failed to close " + closeable.toString(), e);
            }
        }
    }

}
