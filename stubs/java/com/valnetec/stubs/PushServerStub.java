package com.valnetec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the push server on push.service.example (127.0.0.4 by stubs/hosts). Its socket
 * speaks the 24-byte big-endian header (version, body length, msgId, seq, checksum, flag) and JSON
 * body of PushPacket: it answers init (1001) and heartbeat (1002) with ret_code 0 and a strategy,
 * and app state (1003), tags (1004) and alias (1005) from the state it keeps per app; it pushes a
 * message (1006) when asked and records every packet, the acknowledgements among them. Its https
 * side on port 443 answers /api/push_intf with its own socket and records /api/gather posts.
 */
public final class PushServerStub {
    private final InetAddress address;
    private final int heartbeatSeconds;
    private final ServerSocket socketServer;
    private final HttpsServer httpServer;
    private final List<DataOutputStream> connections = new CopyOnWriteArrayList<DataOutputStream>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    private final List<JSONObject> gathers = new CopyOnWriteArrayList<JSONObject>();
    private final Set<String> registered = new CopyOnWriteArraySet<String>();
    private final Set<String> loggedIn = new CopyOnWriteArraySet<String>();
    private final Map<String, Set<String>> tags = new ConcurrentHashMap<String, Set<String>>();
    private final Map<String, String> aliases = new ConcurrentHashMap<String, String>();
    private int pushSeq = 1000;

    public PushServerStub(int heartbeatSeconds) throws Exception {
        this.heartbeatSeconds = heartbeatSeconds;
        address = InetAddress.getByName("push.service.example");
        socketServer = new ServerSocket(8081, 50, address);
        Thread acceptor = new Thread(this::accept, "push-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        httpServer = SettingsStub.httpsServer(address);
        httpServer.createContext("/api/push_intf", exchange -> reply(exchange, "{\"ret_code\":\"0\",\"list\":[{\"IP\":\""
                + address.getHostAddress() + "\",\"Port\":" + socketServer.getLocalPort() + "}]}"));
        httpServer.createContext("/api/gather", exchange -> {
            try {
                gathers.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            reply(exchange, "{\"ret_code\":0,\"ret_msg\":\"ok\"}");
        });
        httpServer.start();
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private void accept() {
        while (!socketServer.isClosed()) {
            try {
                Socket socket = socketServer.accept();
                Thread reader = new Thread(() -> serve(socket), "push-stub-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        DataOutputStream out = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            connections.add(out);
            while (true) {
                int[] head = new int[6];
                for (int i = 0; i < head.length; i++) {
                    head[i] = in.readInt();
                }
                byte[] body = new byte[head[1]];
                in.readFully(body);
                JSONObject json = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, "UTF-8"));
                received.add(new JSONObject(json.toString()).put("msgId", head[2]));
                JSONObject answer = answer(head[2], json);
                if (answer != null) {
                    send(out, head[2], head[3], answer);
                }
            }
        } catch (Exception e) {
            // the client closed the connection
        } finally {
            connections.remove(out);
        }
    }

    private JSONObject answer(int msgId, JSONObject request) throws Exception {
        if (msgId == 1001 || msgId == 1002) {
            JSONObject strategy = new JSONObject().put("interval", heartbeatSeconds).put("timeout", 10).put("retrys", 3);
            return new JSONObject().put("ret_code", 0).put("ret_msg", "ok").put("strategy", strategy);
        }
        if (msgId == 1006) {
            return null;
        }
        String appId = request.optString("appid");
        JSONObject answer = new JSONObject().put("ret_msg", "ok").put("appid", appId).put("pkg", request.optString("pkg"));
        int code = 0;
        if (msgId == 1003) {
            String action = request.optString("action");
            if ("register".equals(action)) {
                registered.add(appId);
            } else if ("login".equals(action) && registered.contains(appId)) {
                loggedIn.add(appId);
            } else if (!("logout".equals(action) && loggedIn.remove(appId))) {
                code = 1;
            }
            answer.put("action", action);
        } else if (msgId == 1004) {
            Set<String> appTags = tags.computeIfAbsent(appId, k -> new CopyOnWriteArraySet<String>());
            JSONArray succeeded = new JSONArray();
            JSONArray failed = new JSONArray();
            JSONArray asked = request.optJSONArray("tags");
            for (int i = 0; asked != null && i < asked.length(); i++) {
                String tag = asked.getString(i);
                if ("set".equals(request.optString("cmd"))) {
                    appTags.add(tag);
                    succeeded.put(tag);
                } else {
                    (appTags.remove(tag) ? succeeded : failed).put(tag);
                }
            }
            code = failed.length() == 0 ? 0 : 1;
            answer.put("cmd", request.optString("cmd")).put("succeed_tags", succeeded).put("failed_tags", failed);
        } else if (msgId == 1005) {
            String alias = request.optString("alias");
            if (alias.isEmpty() && aliases.remove(appId) == null) {
                code = 1;
            } else if (!alias.isEmpty()) {
                aliases.put(appId, alias);
            }
            answer.put("alias", alias);
        }
        return answer.put("ret_code", code);
    }

    private static synchronized void send(DataOutputStream out, int msgId, int seq, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        int[] head = {1, bytes.length, msgId, seq, 0, 0};
        for (int value : head) {
            out.writeInt(value);
        }
        out.write(bytes);
        out.flush();
    }

    /** Sends a push message (1006) on every open connection. */
    public void push(String appId, String pkg, String msgId, String title, String msg) throws Exception {
        JSONObject content = new JSONObject().put("title", title).put("msg", msg).put("appmsg", "");
        JSONObject body = new JSONObject().put("appid", appId).put("context", "ctx-" + msgId).put("pkg", pkg)
                .put("msg", new JSONObject().put("msgid", msgId).put("content", content));
        for (DataOutputStream out : connections) {
            send(out, 1006, ++pushSeq, body);
        }
    }

    /** Every packet body received with this msgId, its msgId under "msgId". */
    public List<JSONObject> received(int msgId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject packet : received) {
            if (packet.optInt("msgId") == msgId) {
                found.add(packet);
            }
        }
        return found;
    }

    public List<JSONObject> gathers() {
        return gathers;
    }

    public int connections() {
        return connections.size();
    }

    public boolean isLoggedIn(String appId) {
        return loggedIn.contains(appId);
    }

    public Set<String> tags(String appId) {
        return tags.getOrDefault(appId, new CopyOnWriteArraySet<String>());
    }

    public String alias(String appId) {
        return aliases.get(appId);
    }

    public void stop() throws IOException {
        httpServer.stop(0);
        socketServer.close();
    }
}
