/*
 * Posts a form-encoded report to PartnerConfig's stats URL. Built from an event and partner name,
 * it assembles the body, saves it to the request table, then sends it. Built from a
 * MirroredRecord, it resends the stored body. A 2xx or 4xx reply deletes the row, while other
 * replies and exceptions leave it for ReferralBroadcastReceiver to resend. Unlike ReportEventTask
 * it has no running guard, so several tasks can post at once.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.lanretro.net.http.Dns;
import com.lanretro.net.http.HttpClient;
import com.lanretro.net.http.HttpResponse;
import com.lanretro.util.SymLog;
import com.lanretro.util.receiver.ReferralReceiver;

import java.io.IOException;
import java.util.Map;

final class ReportMirroredTask implements Runnable {
    private MirroredRecord record;
    // from events
    private String eventName;
    private String partnerName;
    /**
     * Chooses between building a new body and resending record's stored body.
     */
    private boolean fromEvent;

    private Context context;

    /**
     * Used by ReportEventTask after a partner accepts the event.
     */
    public ReportMirroredTask(Context appCtx, String event, String partner) {
        this.eventName = event;
        this.partnerName = partner;
        this.context = appCtx;
        fromEvent = true;
    }

    /**
     * Used by the receiver to resend a stored body.
     */
    public ReportMirroredTask(Context appCtx, MirroredRecord mirrRec) {
        this.record = mirrRec;
        this.context = appCtx;
        fromEvent = false;
    }

    @Override
    public final void run() {
        // As in ReportEventTask, each exit path calls quit before loop, so loop returns at once.
        Looper.prepare();
        String requestBody = "";

        if (fromEvent) {

            StringBuilder sb = new StringBuilder();
            String event = this.eventName;
            String partner = this.partnerName;

            SymLog.debug("ReportMirroredTask",
                    "construct Mirrored Request");

            // Fixed fields come first, e.g. module=5&platform=Android&...&partner=P&event=install.
            // Every buildTokenMap entry follows as key=value, appended as is. Each referral
            // parameter then follows as r_key, with its value passed through encodeValue.
            sb.append("module=");
            sb.append(String.valueOf(PartnerConfig.getModuleId()));

            // other tags
            sb.append("&platform=Android");
            sb.append("&os=");
            sb.append(TokenReplacer.resolveToken("%system_name%"));
            sb.append("&os_ver=");
            sb.append(TokenReplacer.resolveToken("%system_version%"));
            sb.append("&mid=");
            sb.append(TokenReplacer.resolveToken("%mid%"));
            sb.append("&product=");
            sb.append(TokenReplacer.resolveToken("%app_name%"));
            sb.append("&product_ver=");
            sb.append(TokenReplacer.resolveToken("%app_version%"));
            sb.append("&engine=PartnerReferral");
            sb.append("&engine_rev=1");
            sb.append("&partner=");
            sb.append(partner);

            // event name
            sb.append("&event=");
            sb.append(event);

            sb.append("&");

            //other parameters
            Map<String, String> decodedValues = TokenReplacer.buildTokenMap();
            for(Map.Entry<String, String> entry: decodedValues.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append("&");
            }

            Map<String, String> referalValues =
                    ReferralReceiver.retrieveReferralParams(context);

            for(Map.Entry<String, String> entry: referalValues.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();

                sb.append("r_");
                sb.append(key);
                sb.append("=");
                sb.append(
                        TokenReplacer.encodeValue(value)
                );
                sb.append("&");
            }
            requestBody = sb.toString();
            // Removes the separator left by the last loop entry.
            if (requestBody.endsWith("&")) {
                requestBody = requestBody.substring(0, requestBody.length() - 1);
            }
            SymLog.debug("ReportMirroredTask",
                    "Mirrored request body :" + "\n" + requestBody);
            SymLog.debug("ReportMirroredTask", "Mirrored request body end !");
            // The body is stored before sending so a failed post can be resent by the receiver.
            record = ReferralManager.saveRequest(requestBody);
        } else {
            requestBody = record.requestBody;
        }

        // Only a stored record can have an empty body; the task then ends without a request.
        if (TextUtils.isEmpty(requestBody)) {
            SymLog.warn("ReportMirroredTask",
                    "Http Request body is Empty!");
            Looper.myLooper().quit();
            Looper.loop();
        } else {
            HttpRequest request = new HttpRequest(
                    "POST", PartnerConfig.getStatsUrl(), requestBody.getBytes());
            MirroredRecord mirrRec = record;
            HttpResponse response;
            try {
                SymLog.debug("ReportMirroredTask",
                        "send Mirrored Request");
                SymLog.debug("ReportMirroredTask",
                        "Mirrored Server : " + PartnerConfig.getStatsUrl());
                int responseCode;
                Dns dns = new Dns();
                HttpClient httpClient = new HttpClient(request.getUrl(), dns);
                httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
                response = httpClient.newPost(request.getBody());
                responseCode = response.getResponseCode();
                SymLog.debug("ReportMirroredTask",
                        "Receive Mirrored response code: " + responseCode);
                // 2xx and 4xx both end retries by deleting the row; 500 gives 5 and keeps it.
                int replyCtgr = responseCode/100;

                if(replyCtgr == 2) {
                    ReferralManager.deleteRequest(mirrRec);
                } else if (replyCtgr == 4) {
                    ReferralManager.deleteRequest(mirrRec);
                }else {
                    SymLog.warn("ReportMirroredTask",
                            "send Mirrored Request failed");
                }
                response.close();
            } catch (IOException e) {
                SymLog.errorWithCause("ReportMirroredTask",
                        "IOException, request url: " + request.getUrl(), e);
            } catch (Exception e) {
                SymLog.errorWithCause("ReportMirroredTask", "Exception", e);
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
