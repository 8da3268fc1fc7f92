package com.lanretro.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one GET or POST to a url and hands back the response; names resolve through the
 * system's {@link Dns}.
 */
public class HttpClient {
    private static final int TIME_OUT = 30 * 1000;

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public HttpClient(String url, Dns dns) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public HttpResponse newGet() throws IOException {
        return new HttpResponse(open("GET"));
    }

    public HttpResponse newPost(byte[] body) throws IOException {
        HttpURLConnection connection = open("POST");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return new HttpResponse(connection);
    }

    private HttpURLConnection open(String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
