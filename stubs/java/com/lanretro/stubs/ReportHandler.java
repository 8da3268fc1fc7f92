/*
 * Stand-in for the report servers of the usage ping and partner referral: the stats server's
 * form posts (usage pings and partner-referral mirror posts, POST /n/p) and a partner's event GET.
 * It decodes the query and the form body of each request, keeps them in arrival order for a run
 * to read, and answers with the status set (200 unless told otherwise).
 */
package com.lanretro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ReportHandler implements HttpHandler {

    /** One request as it arrived. */
    public static final class Report {
        public final String method;
        public final String path;
        public final String contentType;
        public final String body;
        /** Query and form fields, decoded, in the order sent. */
        public final Map<String, String> params;

        Report(String method, String path, String contentType, String body, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
            this.params = params;
        }
    }

    private final LinkedBlockingQueue<Report> received = new LinkedBlockingQueue<Report>();
    private volatile int status = 200;

    public void setStatus(int status) {
        this.status = status;
    }

    /** The next request that arrived, waiting up to the given seconds; null if none came. */
    public Report next(int seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    public int count() {
        return received.size();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<String, String>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            decode(body, params);
        }
        received.add(new Report(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                contentType, body, params));
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
