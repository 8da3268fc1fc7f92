package com.lanretro.partnerreferral;

/**
 * A request to send: method, full url and body (null for GET).
 */
final class HttpRequest {
    private final String url;
    private final byte[] body;

    HttpRequest(String method, String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }
}
