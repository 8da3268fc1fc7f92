/*
 * Stand-in for the servers the app talks to (LiveUpdate, usage ping, partner referral, collector
 * upload, APK samples): one small HTTP server on this machine, with a handler per service in this
 * folder. The app's own settings, or the JVM's hosts file, point its URLs here.
 */
package com.lanretro.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class LocalServer {
    private final HttpServer server;

    /** Port 0 takes any free port. */
    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    public LocalServer handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
