package com.lanretro.net.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The reply to a request sent by {@link HttpClient}.
 */
public class HttpResponse {
    private final HttpURLConnection connection;

    HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public void close() {
        connection.disconnect();
    }
}
