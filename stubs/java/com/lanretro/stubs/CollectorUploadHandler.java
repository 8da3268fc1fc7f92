/*
 * Stand-in for the collector's upload server (collector.example/incident-mbl/1): takes the posted
 * zip, reads its one smrs-*.bin entry and decodes the records in it ([type byte][int32 length]
 * [protobuf]: 1 Upload, 2 AppPackage, 3 DeviceInfo, 4 RuntimeInfo, 8 StringIndex). It keeps the
 * entry name and the decoded records for the run to read, and answers 200.
 */
package com.lanretro.stubs;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.lanretro.smrs.model.SmrsData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class CollectorUploadHandler implements HttpHandler {
    private final List<String> entryNames = Collections.synchronizedList(new ArrayList<String>());
    private final List<MessageLite> records = Collections.synchronizedList(new ArrayList<MessageLite>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                ZipInputStream zip = new ZipInputStream(exchange.getRequestBody());
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    entryNames.add(entry.getName());
                    records.addAll(decode(zip.readAllBytes()));
                }
            }
        } catch (IOException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    static List<MessageLite> decode(byte[] stream) throws IOException {
        List<MessageLite> out = new ArrayList<MessageLite>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream));
        while (true) {
            int type;
            try {
                type = in.readUnsignedByte();
            } catch (EOFException end) {
                return out;
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            out.add(parse(type, data));
        }
    }

    private static MessageLite parse(int type, byte[] data) throws InvalidProtocolBufferException {
        switch (type) {
            case 1: return SmrsData.Upload.parseFrom(data);
            case 2: return SmrsData.AppPackage.parseFrom(data);
            case 3: return SmrsData.DeviceInfo.parseFrom(data);
            case 4: return SmrsData.RuntimeInfo.parseFrom(data);
            case 8: return SmrsData.StringIndex.parseFrom(data);
            default: throw new InvalidProtocolBufferException("unknown record type " + type);
        }
    }

    public List<String> getEntryNames() {
        return new ArrayList<String>(entryNames);
    }

    /** The records of every upload so far, in the order they came. */
    public List<MessageLite> getRecords() {
        return new ArrayList<MessageLite>(records);
    }

    public <T extends MessageLite> List<T> getRecords(Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (MessageLite m : getRecords()) {
            if (type.isInstance(m)) {
                out.add(type.cast(m));
            }
        }
        return out;
    }
}
