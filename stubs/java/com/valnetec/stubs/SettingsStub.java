package com.valnetec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the analytics settings server, https://settings.example/ (127.0.0.3:443 by
 * stubs/hosts). Its key is the keystore that the build makes and names in javax.net.ssl.trustStore.
 * A GET is answered {"status":"ok","data":{...}} with the settings given for the app id of the
 * query (key "7"), an empty object for an app it was given none for.
 */
public final class SettingsStub {
    private final HttpsServer server;
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<String, JSONObject>();
    private final List<String> queries = new CopyOnWriteArrayList<String>();

    public SettingsStub() throws Exception {
        server = httpsServer(InetAddress.getByName("settings.example"));
        server.createContext("/", this::handle);
        server.start();
    }

    /** An https server on port 443 of the address, keyed with the keystore that the build makes. */
    static HttpsServer httpsServer(InetAddress address) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        queries.add(query == null ? "" : query);
        String appId = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("7=")) {
                appId = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        JSONObject data = settings.get(appId);
        String reply = "{\"status\":\"ok\",\"data\":" + (data == null ? "{}" : data.toString()) + "}";
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Settings for an app: database name to key to string value, as in {"analyse":{"size":"1"}}. */
    public void put(String appId, JSONObject data) {
        settings.put(appId, data);
    }

    /** The query of every request received. */
    public List<String> queries() {
        return queries;
    }

    public void stop() {
        server.stop(0);
    }
}
