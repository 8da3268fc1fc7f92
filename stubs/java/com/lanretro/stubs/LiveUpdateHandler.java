/*
 * Stand-in for the LiveUpdate server (LiveupdateManager's default http://updates.northwind.example/):
 * serves the files of a folder under the names UpdateSession asks for (the catalog
 * <product>_<id>_<language>_livetri.zip, then the package its liveupdt.tri names), 404 when a file
 * is absent, and keeps the names asked for so that a run can see what was fetched.
 */
package com.lanretro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class LiveUpdateHandler implements HttpHandler {
    private final File folder;
    private final List<String> requested = new ArrayList<String>();

    public LiveUpdateHandler(File folder) {
        this.folder = folder;
    }

    public synchronized List<String> getRequested() {
        return new ArrayList<String>(requested);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        synchronized (this) {
            requested.add(name);
        }
        File file = new File(folder, name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        OutputStream out = exchange.getResponseBody();
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }
}
