/*
 * Sends one saved event to one partner on a worker thread. It finds the partner's event definition
 * with the same name, builds a GET URL from it and issues the request. A 2xx reply deletes the
 * event row and starts a ReportMirroredTask to copy the event to the stats server. A 4xx reply
 * deletes the row without mirroring, while any other reply or an exception keeps it for the
 * receiver to replay.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.os.Looper;

import com.lanretro.net.http.Dns;
import com.lanretro.net.http.HttpClient;
import com.lanretro.net.http.HttpResponse;
import com.lanretro.util.SymLog;

import java.io.IOException;

final class ReportEventTask implements Runnable {
    /**
     * Shared by all instances: while one task is sending, another that starts returns at once
     * without work, leaving its event stored for a later replay.
     */
    private static boolean running = false;

    private Partner partner;
    private EventRecord eventRecord;
    private Context context;

    public ReportEventTask(Context appCtx, EventRecord eventRec,Partner partner) {
        this.eventRecord = eventRec;
        this.partner = partner;
        this.context = appCtx;
    }

    @Override
    public final void run() {
        if (!running) {
            running = true;

            // Gives this thread a Looper; because quit is called before loop at the end, loop
            // returns at once instead of blocking.
            Looper.prepare();

            EventRecord reportingEvent = this.eventRecord;
            Partner partner = this.partner;

            SymLog.debug("ReportEventTask", "construct Partner Request");
            HttpRequest request = null;
            boolean eventMatched = false;
            // Only the first definition named like the event is used. The break below ends the
            // loop even when its method is not GET, and then no request is made.
            for (PartnerEvent event : partner.events) {
                if (!event.name.equals(reportingEvent.eventName)) {
                    continue;
                }
                eventMatched = true;

                if (event.method.equals("GET")) {
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append(event.scheme);
                    urlBuilder.append("://");
                    urlBuilder.append(event.host);
                    urlBuilder.append(":");
                    urlBuilder.append(event.port);
                    urlBuilder.append(TokenReplacer.replaceTokens(event.path));
                    urlBuilder.append("?");

                    for(EventParameter eventParameter: event.parameters) {
                        urlBuilder.append(eventParameter.name);
                        urlBuilder.append("=");
                        if (TokenReplacer.isToken(eventParameter.value)) {
                            urlBuilder.append(TokenReplacer.resolveToken(eventParameter.value));
                        } else {
                            urlBuilder.append(eventParameter.value);
                        }

                        urlBuilder.append("&");
                    }
                    String url = urlBuilder.toString();
                    // Drops the separator left after the last parameter.
                    if (url.endsWith("&")) {
                        url = url.substring( 0, url.length() - 1);
                    }

                    SymLog.debug("ReportEventTask",
                            "request = " + event.method + " " + url);
                    request = new HttpRequest("GET", url, null);
                } else {
                    SymLog.warn("ReportEventTask", "TODO : need implement other protocol");
                }
                break;
            }

            if (!eventMatched) {
                SymLog.info("ReportEventTask",
                        "event do not match!");
            }
            if (request != null) {
                EventRecord ev = this.eventRecord;

                HttpResponse response;
                try {
                    SymLog.debug("ReportEventTask", "send Partner Request");
                    Dns dns = new Dns();
                    response = new HttpClient(request.getUrl(), dns).newGet();
                    int responseCode = response.getResponseCode();
                    SymLog.debug("ReportEventTask", "Receive Partner response code: " + responseCode);
                    
                    // Integer division keeps the status class: 204 gives 2, 404 gives 4, 503 gives
                    // 5.
                    int replyCtgr = responseCode/100;

                    if(replyCtgr == 2) {
                        ReferralManager.deleteEvent(ev);
                        new Thread(
                                new ReportMirroredTask(
                                        context, ev.eventName, partner.name),
                                "ReportMirroredTask"
                        ).start();
                    } else if (replyCtgr == 4) {
                        // A 4xx is final: the row is dropped so the event is not retried, and
                        // nothing is mirrored.
                        ReferralManager.deleteEvent(ev);
                    } else {
                        SymLog.warn("ReportEventTask",
                                "send Partner Request failed");
                    }
                    response.close();
                } catch (IOException e) {
                    SymLog.errorWithCause("ReportEventTask",
                            "IOException, request url: " + request.getUrl(), e);
                } catch (Exception e) {
                    SymLog.errorWithCause("ReportEventTask", "Exception", e);
                }     
            }

            // Cleared so the next task can do its work.
            running = false;
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
