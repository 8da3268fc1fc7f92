/*
 * Stand-in for the APK sample server (samples.example/AVIS): getSampleStatus answers
 * X_ANALYSIS_STATE: imported for an md5 (X-SAMPLE-CHECKSUM) it already has; postSuspectSample
 * checks the body's md5 (X-CONTENT-CHECKSUM), undoes the XOR scrambling and the deflate, checks
 * the sample's md5, keeps the sample and answers X_ANALYSIS_STATE: accepted.
 */
package com.lanretro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

public final class ApkSampleHandler implements HttpHandler {
    private final byte[] xorKey;
    private final Map<String, byte[]> samples = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    /** @param xorKey the key the client scrambles the deflated sample with */
    public ApkSampleHandler(String xorKey) {
        this.xorKey = xorKey.getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String md5 = exchange.getRequestHeaders().getFirst("X-SAMPLE-CHECKSUM");
        int status = 200;
        if (path.endsWith("/getSampleStatus") && md5 != null) {
            queries.add(md5);
            if (samples.containsKey(md5.toLowerCase())) {
                exchange.getResponseHeaders().add("X_ANALYSIS_STATE", "imported");
            }
        } else if (path.endsWith("/postSuspectSample") && "POST".equals(exchange.getRequestMethod()) && md5 != null) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] sample = decode(body);
            if (sample != null && hex(md5(body)).equalsIgnoreCase(exchange.getRequestHeaders().getFirst("X-CONTENT-CHECKSUM"))
                    && hex(md5(sample)).equalsIgnoreCase(md5)) {
                samples.put(md5.toLowerCase(), sample);
                exchange.getResponseHeaders().add("X_ANALYSIS_STATE", "accepted");
            } else {
                status = 400;
            }
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private byte[] decode(byte[] body) {
        byte[] deflated = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            deflated[i] = (byte) (body[i] ^ xorKey[i % xorKey.length]);
        }
        try {
            return new InflaterInputStream(new ByteArrayInputStream(deflated)).readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The md5 sums asked about, in order. */
    public List<String> getQueries() {
        return new ArrayList<String>(queries);
    }

    /** The samples received, by md5 (lower case). */
    public Map<String, byte[]> getSamples() {
        return new LinkedHashMap<String, byte[]>(samples);
    }

    /** Marks a sample as one the server already has. */
    public void addKnownSample(String md5, byte[] sample) {
        samples.put(md5.toLowerCase(), sample);
    }
}
