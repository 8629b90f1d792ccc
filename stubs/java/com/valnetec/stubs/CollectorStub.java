package com.valnetec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the analytics collector, https://collector.analytics.example/as (127.0.0.2:443 by
 * stubs/hosts). It inflates each POST body, parses {events, device, app, time} and keeps it for
 * its caller; it answers 200, or 500 while set to fail.
 */
public final class CollectorStub {
    private final HttpsServer server;
    private final List<JSONObject> uploads = new CopyOnWriteArrayList<JSONObject>();
    private volatile boolean failing = false;

    public CollectorStub() throws Exception {
        server = SettingsStub.httpsServer(InetAddress.getByName("collector.analytics.example"));
        server.createContext("/as", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            if (failing) {
                status = 500;
            } else {
                uploads.add(new JSONObject(inflate(exchange.getRequestBody().readAllBytes())));
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] reply = "ok".getBytes("UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static String inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buf);
            if (count == 0 && inflater.needsInput()) {
                throw new IOException("truncated body");
            }
            out.write(buf, 0, count);
        }
        inflater.end();
        return out.toString("UTF-8");
    }

    /** While failing, every upload is answered 500 and not kept. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** Every upload received: {events, device, app, time}. */
    public List<JSONObject> uploads() {
        return uploads;
    }

    /** The events of every upload with this event id ("e"), in the order received. */
    public List<JSONObject> events(String eventId) {
        List<JSONObject> found = new CopyOnWriteArrayList<JSONObject>();
        for (JSONObject upload : uploads) {
            JSONArray events = upload.optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                if (eventId.equals(events.optJSONObject(i).optString("e"))) {
                    found.add(events.optJSONObject(i));
                }
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }
}
