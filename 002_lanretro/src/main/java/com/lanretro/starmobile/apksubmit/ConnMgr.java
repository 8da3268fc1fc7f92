/*
 * Asks a remote sample service whether an APK is already known by its MD5, and uploads the APK
 * with device and package details. queryApkOnServer sends the checksum as headers on a GET and
 * reads the verdict from the response headers. sendApk builds a POST, calls encodeBuffer to
 * deflate the file into one temp file and XOR it into a second, then posts that second file and
 * deletes it. Both methods record their outcome in the shared static mResult and get a fresh
 * client from getHttpsClient. The POST in flight is kept in a static field so tryAbortConn can
 * abort it from another thread.
 */
package com.lanretro.starmobile.apksubmit;

import android.content.Context;

import com.lanretro.smrs.collector.CollectorProxy;
import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.util.DeviceUtils;
import com.lanretro.util.ApkHasher;
import com.lanretro.util.CommonUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * ConnMgr is responsible for client/server connections Also includes encoding
 * procedures
 * 
 */
public class ConnMgr
{
    /**
     * md5 check url : if apk exist or not
     */
    private static String sGET_URL = "https://samples.example/AVIS/getSampleStatus";

    /**
     * upload url : post apk info
     */
    private static String sPOST_URL = "https://samples.example/AVIS/postSuspectSample";

    /**
     * the TIME_OUT for connection;
     */
    private static final int CONNECTION_TIME_OUT = 30 * 1000;

    /**
     * reference of http-get/post request. will be used to abort an connection
     */
    private static HttpRequestBase mRequest = null;

    /**
     * the XOR scrambling key;
     */
    public final static String sXOR_KEY = "XOR_KEY_PLACEHOLDER";

    /**
     * for upload : return result of uploading a apk to server;
     */
    static ACT_RESULT mResult = ACT_RESULT.QUERY_SUCCESS;

    /**
     * switch to another query url
     */
    public static void setGetUrl(String addr)
    {
        // Read each time queryApkOnServer builds its request, so only later queries use the new
        // address.
        sGET_URL = addr;
    }

    /**
     * Read each time sendApk builds its POST, so only later uploads use the new address.
     */
    public static void setPostUrl(String addr)
    {
        sPOST_URL = addr;
    }

    /**
     * Stored in mResult. QUERY_SUCCESS is also the value each call resets to, so it only means no
     * exception was caught, not that the server accepted anything.
     */
    enum ACT_RESULT
    {
        /**
         * query md5 == success;
         */
        QUERY_SUCCESS,
        /**
         * error talking with server;
         */
        QUERY_ERROR_SOCKET,
        /**
         * an unexpected error occurred;
         */
        QUERY_ERROR_COMMON,
    };

    /**
     * query if server exist the apk file by md5
     */
    public static boolean queryApkOnServer(String strMd5)
    {

        // Reset first so an error from an earlier call does not linger; only the catch blocks
        // below change it again.
        setResult(ACT_RESULT.QUERY_SUCCESS);
        DefaultHttpClient httpclient = ConnMgr.getHttpsClient();
        @SuppressWarnings("deprecation")
        SocketFactory sf = httpclient.getConnectionManager().getSchemeRegistry().getScheme("https")
                .getSocketFactory();
        // getHttpsClient registers an SSLSocketFactory for https, but its fallback client uses a
        // default registry, so the type is checked before the cast.
        if (sf instanceof SSLSocketFactory)
        {
            SSLSocketFactory ssl = (SSLSocketFactory) sf;
            ssl.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        HttpGet request = new HttpGet(sGET_URL);
        // The server looks the sample up only by these two headers; the GET has no body.
        request.addHeader("X-CHECKSUM-METHOD", "md5");
        request.addHeader("X-SAMPLE-CHECKSUM", strMd5);
        HttpResponse response = null;
        try
        {
            response = httpclient.execute(request);
            // The body of a 200 reply is read in full and consumed so the connection can be
            // released, but its text is not used; the verdict comes from the headers below.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
            {
                HttpEntity entity = response.getEntity();
                if (entity != null)
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            entity.getContent()));
                    String str;
                    StringBuffer sb = new StringBuffer();
                    while ((str = reader.readLine()) != null)
                    {
                        sb.append(str);
                    }
                    entity.consumeContent();
                }
            }
        }
        catch (ClientProtocolException e)
        {
            CommonUtil.logw("Get protocol exception :", e);
            setResult(ACT_RESULT.QUERY_ERROR_SOCKET);
        }
        catch (IOException e)
        {
            CommonUtil.logw("Get io exception :", e);
            setResult(ACT_RESULT.QUERY_ERROR_SOCKET);
        }
        catch (Exception e)
        {
            CommonUtil.logw("Get exception :", e);
            setResult(ACT_RESULT.QUERY_ERROR_COMMON);
        }
        // A null response means execute threw, so there are no headers to read and the method
        // returns false.
        if (response != null)
        {
            Header[] allHeads = response.getAllHeaders();
            for (Header h : allHeads)
            {
                String key = h.getName();
                // Names are lower-cased so the checks below match whatever casing the server
                // sends.
                key = key.toLowerCase();
                if (key.equals("x_error"))
                {
                    String errorCode = h.getValue();
                    // Headers are scanned in order, so an x_error of "crumbled" returns false even
                    // if an accepted state comes after it, and an accepted state that comes first
                    // returns true.
                    if ((errorCode != null) && errorCode.equals("crumbled"))
                    {
                        httpclient.getConnectionManager().shutdown();
                        return false;
                    }
                }
                else if (key.equals("x_analysis_state"))
                {
                    String analyzeState = h.getValue();
                    // Only imported or accepted count as present. Any other state, or no such
                    // header, falls through to false.
                    if ((analyzeState != null)
                            && (analyzeState.equals("imported") || analyzeState.equals("accepted")))
                    {
                        httpclient.getConnectionManager().shutdown();
                        return true;
                    }
                }
            }
            httpclient.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Formats the current time as weekday, full month name, day, year and 24-hour time plus "
     * GMT". The formatter is pinned to GMT, so the calendar's zone does not change the text, and
     * Locale.ENGLISH keeps the names English on any device locale.
     */
    private static String getDateString()
    {
        TimeZone tmZoneNew = TimeZone.getDefault();
        GregorianCalendar calendar = new GregorianCalendar(tmZoneNew);
        SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMMM dd yyyy HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timestamp = dateFormat.format(calendar.getTime()) + " GMT";
        return timestamp;
    }

    /**
     * send an apk file to the server;
     */
    public static boolean sendApk(UploaderThread thread, Context ct, File fapk, String md5Str)
            throws IOException
    {
        // Stays false on every path; a true return comes only from the analysis-state check after
        // the upload.
        boolean sent = false;

        // Returns before the result is reset, so mResult keeps whatever the previous call left.
        if (!fapk.exists() || fapk.isDirectory())
        {
            CommonUtil.logw("the apk file can not be open:" + fapk.getName());
            return sent;
        }

        setResult(ACT_RESULT.QUERY_SUCCESS);

        HttpPost request = new HttpPost(sPOST_URL);

        request.setHeader("CONTENT-TYPE", "application/Android-Mobile-App");
        request.setHeader("X-CHECKSUM-METHOD", "md5");

        request.setHeader("X-SAMPLE-PRIORITY", "500");

        request.setHeader("X-SAMPLE-TYPE", "file");

        request.setHeader("X-CONTENT-COMPRESSION", "deflate");

        request.setHeader("X-CONTENT-SCRAMBLING", "xor-vampish");

        request.setHeader("X-SAMPLE-CHECKSUM", md5Str);
        // This is the size of the original APK, while the posted body is the deflated and
        // scrambled file, whose MD5 goes into X-CONTENT-CHECKSUM.
        request.setHeader("X-SAMPLE-SIZE", Long.toString(fapk.length()));

        String dateStr = getDateString();
        // getDateString gives the current time in GMT.
        request.setHeader("X-DATE-QUARANTINED", dateStr);

        request.setHeader("X-Scan-Technology", "Android-Mobile");

        // device info
        request.setHeader("X-MAND-DEVICEID", DeviceUtils.getDeviceId(ct));
        // Carrier, installer, signature hash and package name are optional and are set only when
        // found; device ID and system API are always sent.
        String carrier = CommonUtil.getCarrier(ct);
        if (carrier != null)
        {
            request.setHeader("X-MAND-CARRIER", carrier);
        }

        // installer info
        String installer = CommonUtil.getInstaller(ct, fapk);
        if (installer != null)
        {
            request.setHeader("X-MAND-APKSRC", installer);
        }

        // signature file hash
        String sfsha2 = ApkMgr.getInstance().getSFSha(ct, fapk);
        if (sfsha2 != null)
        {
            request.setHeader("X-MAND-SFSHA2", sfsha2);
        }

        // system info
        request.setHeader("X-MAND-SYSAPI", CommonUtil.getSystemVer(ct));
        String pkgName = CommonUtil.getPkgName(ct, fapk.getPath());
        if (pkgName != null)
        {
            request.setHeader("X-PACKAGE-NAME", pkgName);
        }

        // encoding the apk to bytes
        EncodeEntry enc = new EncodeEntry();

        // new process of encoding
        if (!encodeBuffer(thread, ct, enc, fapk))
        {
            // After a failure or cancellation encodeBuffer may still leave a partial scrambled
            // file in enc.fileEncoded, so it is removed before returning.
            tryDeleteFile(enc.fileEncoded);
            CommonUtil.logw("the encoding process returned false");
            sent = false;
            return sent;
        }
        // MD5 hex of the scrambled file, as computed in encodeBuffer's finally block.
        request.setHeader("X-CONTENT-CHECKSUM", enc.sContentHash);
        FileEntity entity = new FileEntity(enc.fileEncoded, "binary/octet-stream");
        request.setEntity(entity);

        // start uploading apk
        HttpResponse response = null;
        DefaultHttpClient httpclient = ConnMgr.getHttpsClient();
        try
        {
            // Wifi, charging and collector state are checked again just before sending, after the
            // encoding step. Each early return here still runs the finally block that deletes the
            // encoded file.
            if (!ApkUploader.isWifiConnected(ct))
            {
                CommonUtil.logw("Wifi not connected when beginning to upload.");
                return false;
            }

            if (!ChargingStateObserver.getChargingState(ct))
            {
                CommonUtil.logw("It is not charging when beginning to upload.");
                return false;
            }

            if (!CollectorProxy.getRealState(ct))
            {
                CommonUtil.logw("NCW is already disabled.");
                return false;
            }

            // Published just before execute so tryAbortConn on another thread can abort this POST
            // while it is running.
            ConnMgr.setRequest(request);
            response = httpclient.execute(request);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
            {
                HttpEntity _entity = response.getEntity();
                if (_entity != null)
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            _entity.getContent()));
                    String str;
                    StringBuffer sb = new StringBuffer();
                    while ((str = reader.readLine()) != null)
                    {
                        sb.append(str);
                    }
                    _entity.consumeContent();
                }
            }
        }
        catch (ClientProtocolException e)
        {
            CommonUtil.logw("Get exception :", e);
            setResult(ACT_RESULT.QUERY_ERROR_SOCKET);
        }
        catch (IOException e)
        {
            CommonUtil.logw("Get io exception :", e);
            setResult(ACT_RESULT.QUERY_ERROR_SOCKET);
        }
        catch (Exception e)
        {
            CommonUtil.logw("Get exception :", e);
            setResult(ACT_RESULT.QUERY_ERROR_COMMON);
        }
        finally
        {
            // Deletes the scrambled temp file however the try block ends, including the early
            // returns above.
            tryDeleteFile(enc.fileEncoded);
        }
        if (response != null)
        {
            Header[] allHeads = response.getAllHeaders();
            for (Header h : allHeads)
            {
                String key = h.getName();
                key = key.toLowerCase();
                // Only an imported or accepted analysis state counts as a successful submission;
                // every other outcome returns false.
                if (key.equals("x_analysis_state"))
                {
                    String analyzeState = h.getValue();
                    if ((analyzeState != null)
                            && (analyzeState.equals("imported") || analyzeState.equals("accepted")))
                    {
                        httpclient.getConnectionManager().shutdown();
                        return true;
                    }
                }
            }
            httpclient.getConnectionManager().shutdown();
        }
        // Cleared so a later tryAbortConn has no finished request to abort.
        ConnMgr.setRequest(null);
        return sent;
    }

    /**
     * get the temp directory for storing the apk
     * 
     */
    private static File getApkTmpPath(Context context) throws IOException
    {
        // getDir creates the private directory if it is missing; both temp files used by
        // encodeBuffer go here.
        return context.getDir("apksub", Context.MODE_PRIVATE);
    }

    /**
     * encodeBuffer : 1. deflate the file; 2. XOR the deflated file to new file;
     * 
     * @return: true if encoding succeeded, false if failed or cancelled;
     */
    private static boolean encodeBuffer(UploaderThread thread, Context ct, EncodeEntry info,
            File apkfile)
    {
        String pathZip = null;
        File fileScrambled = null;
        // bCancelled stops the deflate loop; result becomes true only after both passes finish
        // without an exception.
        boolean bCancelled = false;
        boolean result = false;
        CommonUtil.logd("begin encoding file." + apkfile.getName());
        try
        {
            // Random name with a 1000 to 1999 suffix, as built in getTmpZipPathFile.
            pathZip = getTmpZipPathFile(ct);
            // fos is wrapped by the deflater chain below and is closed when that chain closes.
            FileOutputStream fos = new FileOutputStream(pathZip);

            CommonUtil.logd("origin file len:" + apkfile.length());

            // In debug mode, copies of the original, deflated and scrambled files are also written
            // to external storage.
            if (CollectorSettings.isDebug(ct))
            {
                saveDebugFile(apkfile, "origFile");
            }

            // deflate
            {
                FileInputStream fi = new FileInputStream(apkfile);
                DataOutputStream gos = null;
                try
                {
                CommonUtil.logd("begin of zipping file.");

                gos = new DataOutputStream(
                        new DeflaterOutputStream(fos));
                // 32 KB blocks (32768 bytes). The loop ends when read returns -1 at end of file.
                int BLK_LEN = 32 * 1024;
                byte[] buff = new byte[BLK_LEN];
                int len = fi.read(buff, 0, BLK_LEN);
                while (len > 0)
                {
                    gos.write(buff, 0, len);
                    if (CollectorSettings.isDebug(ct))
                    {
                        CommonUtil.logd("info: zipping entry.");
                    }
                    // Checked after each block is written, so at most one more 32 KB block is
                    // compressed after a cancel request.
                    if (thread.isCancelled())
                    {
                        bCancelled = true;
                        CommonUtil.logd("info: cancel when zipping entry.");
                        break;
                    }
                    len = fi.read(buff, 0, BLK_LEN);
                }
                if (bCancelled)
                {
                    // Returns false; the finally blocks still close the input and delete the
                    // partial zip, and info.fileEncoded ends up null, so no hash is taken.
                    gos.close();
                    gos = null;
                    return result;
                }

                // Closing the DataOutputStream closes the DeflaterOutputStream, which writes the
                // remaining compressed data and the zlib trailer before fos closes.
                gos.flush();
                gos.close();
                gos = null;
                CommonUtil.logd("end of zipping file.");
                }
                finally
                {
                    fi.close();
                    if (gos != null)
                    {
                        gos.close();
                    }
                }
            }

            // zipped file
            info.fileEncoded = new File(pathZip);

            if (CollectorSettings.isDebug(ct))
            {
                saveDebugFile(info.fileEncoded, "zippedFile");
            }

            // XOR scrambling
            {
                // ASCII gives one byte per key character, so bytesKey.length matches
                // sXOR_KEY.length() used for indexing.
                byte[] bytesKey = sXOR_KEY.getBytes("ASCII");
                // The block length is a multiple of the key length, so when each read fills the
                // buffer, every block starts at key offset 0. For example, with a 10-character key
                // the blocks are 10000 bytes, and file byte 10003 is index 3 in its block and uses
                // key byte 3.
                int BLK_LEN = sXOR_KEY.length() * 1000;

                CommonUtil.logd("begin of xor file.");

                String pathScrambled = getTmpPathScramFile(ct);
                fileScrambled = new File(pathScrambled);

                FileInputStream fscrIn = new FileInputStream(pathZip);
                FileOutputStream fscrOut = null;
                try
                {
                fscrOut = new FileOutputStream(fileScrambled);

                byte[] bufS = new byte[BLK_LEN];
                int len = fscrIn.read(bufS, 0, BLK_LEN);
                while (len > 0)
                {
                    for (int i = 0; i < len; i++)
                    {
                        int nIndex = i % sXOR_KEY.length();
                        int asc = (int) bytesKey[nIndex];
                        // XOR with the same key at the same offsets undoes itself, so the receiver
                        // can recover the deflated bytes.
                        bufS[i] = (byte) (bufS[i] ^ (byte) asc);
                    }

                    fscrOut.write(bufS, 0, len);
                    len = fscrIn.read(bufS, 0, BLK_LEN);
                }

                CommonUtil.logd("end of xor file.");
                }
                finally
                {
                    fscrIn.close();
                    if (fscrOut != null)
                    {
                        fscrOut.close();
                    }
                }

                if (CollectorSettings.isDebug(ct))
                {
                    saveDebugFile(fileScrambled, "scramedFile");
                }
            }
            result = true;
        }
        catch (IOException ioe)
        {
            CommonUtil.logd("get io exception:", ioe);
        }
        catch (Exception e)
        {
            CommonUtil.logd("get unexpected common exception:", e);
        }
        finally
        {
            // delete the zipped file
            if (pathZip != null)
            {
                tryDeleteFile(new File(pathZip));
            }
            // Runs even after an exception. fileEncoded becomes the scrambled file, which may be
            // partial, or null if that stage never began; the hash is taken only when the file
            // exists.
            info.fileEncoded = fileScrambled;

            if (fileScrambled != null && info.fileEncoded.exists())
            {
                byte[] hashContent = ApkHasher.getFileMd5(info.fileEncoded);
                // Lower- or upper-case choice is left to byte2hex; this string is sent as
                // X-CONTENT-CHECKSUM.
                info.sContentHash = CommonUtil.byte2hex(hashContent, false);
                CommonUtil.logd("hash code:" + info.sContentHash
                        + "content length:" + info.fileEncoded.length());
            }
            CommonUtil.logd("end encodeBuffer file." + apkfile.getName());
        }

        return result;
    }

    /**
     * the client class for uploading apk
     */
    private static DefaultHttpClient getHttpsClient()
    {
        // Builds a client with HTTP/1.0, UTF-8, no Expect: 100-continue, and 30-second connect and
        // read timeouts over a thread-safe connection manager. If any step throws, a plain default
        // client without these settings is returned instead, so the result is never null.
        DefaultHttpClient client = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, false);
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
            HttpConnectionParams.setSoTimeout(params, CONNECTION_TIME_OUT);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            CommonUtil.logd("get unexpected common exception:", e);
        }

        if (null == client) {
            client = new DefaultHttpClient();
        }

        return client;
    }

    /**
     * savePath for zipped file;
     */
    private static String getTmpZipPathFile(Context context) throws IOException
    {
        File dir = getApkTmpPath(context);
        final int nLen = 1000;
        // Math.random() * 1000 lies in [0, 1000), so % 1000 leaves it unchanged and adding 1000
        // gives 1000 to 1999. For example, 0.4567 becomes 456.7, then 1456.7, and the cast gives
        // 1456.
        int rand = (int) ((Math.random() * 1000) % nLen + nLen);
        File fout = new File(dir, "zipped30320013_" + rand);
        return fout.getPath();
    }

    /**
     * savePath for scrambled file;
     */
    private static String getTmpPathScramFile(Context context) throws IOException
    {
        File dir = getApkTmpPath(context);
        final int nLen = 1000;
        // Same 1000 to 1999 suffix scheme as the zipped file; the different prefix keeps the two
        // names apart.
        int rand = (int) ((Math.random() * 1000) % nLen + nLen);
        File fout = new File(dir, "scrambled30320013_" + rand);
        return fout.getPath();
    }

    /**
     * Copies into "apksubmit" on external storage under a fixed name, replacing any earlier copy,
     * so only the latest file of each kind is kept. Errors are logged and ignored.
     */
    private static void saveDebugFile(File file, String toName)
    {
        File collectorDir = new File(android.os.Environment.getExternalStorageDirectory(),
                "apksubmit");
        if (!collectorDir.exists())
        {
            collectorDir.mkdir();
        }
        try
        {
            File toFile = new File(collectorDir, toName);
            if (toFile.exists())
            {
                toFile.delete();
            }
            CollectorUtils.transferFile(file, new File(collectorDir, toName));
        }
        catch (IOException ioe)
        {
            CommonUtil.logd("get io exception in saveDebugFile:", ioe);
        }
        catch (Exception e)
        {
            CommonUtil.logd("get unexpected common exception in saveDebugFile:", e);
        }
    }

    /**
     * deletes the file, or schedules its deletion on exit
     */
    static final void tryDeleteFile(File f)
    {
        // A null or missing file is ignored. If delete fails, deletion is deferred to JVM exit,
        // and the "deleted" line is logged in both cases.
        if (f != null && f.exists())
        {
            if (!f.delete())
            {
                f.deleteOnExit();
                CommonUtil.logd("info: file delete on exit:" + f.getName());
            }
            CommonUtil.logd("info: file deleted:" + f.getName());
        }
    }

    /**
     * Synchronized with setRequest so it sees the last published request. It does nothing when
     * none is set; an abort during execute makes sendApk's call throw into its catch blocks.
     */
    public static synchronized void tryAbortConn()
    {
        if (mRequest != null)
        {
            mRequest.abort();
        }
    }

    public static synchronized void setRequest(HttpRequestBase req)
    {
        mRequest = req;
    }

    /**
     * Shared by all calls, so getResult reports whichever query or upload last set it.
     */
    public static void setResult(ACT_RESULT val)
    {
        mResult = val;
    }

    public static ACT_RESULT getResult()
    {
        return mResult;
    }

    /**
     * Output holder filled by encodeBuffer: fileEncoded is the scrambled file to post, and
     * sContentHash is its MD5 hex, left empty if no file was produced.
     */
    public static class EncodeEntry
    {
        public String sContentHash = "";
        public File fileEncoded = null;
    }
}
