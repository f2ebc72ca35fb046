/* Stand-in for the IM service (a server that can't be had here): Moquette on loopback and the IM HTTP API. */
package com.quaralia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM service. The MQTT broker that login names (mqttServer, tcp://127.0.0.1:1883): anonymous
 * clients, nothing kept on disk; what a client publishes to the server topic for another (a
 * person, group or room message, a file) is handed on to the client topic, where each client
 * picks its own, and kept for each receiver who is not connected until that receiver reports it.
 * A client's id is "loginid/userid/device", which tells who is connected. The HTTP API on port
 * 5880: /openapi/{action}.php answering XML with an errorcode, /admin/getservertime.php, chat
 * file uploads at /upload/{user|group|room}/ and their downloads under /files/ and /photos/.
 * Users, groups, rooms and members come from im-data.json beside it.
 */
public class ImBroker {
    public static final int DEFAULT_PORT = 1883;
    public static final int HTTP_PORT = 5880;
    private final Server server = new Server();
    private final HttpServer http;
    private final JsonObject data;
    /** Messages kept for users who were not connected, by user id. */
    private final Map<String, List<JsonObject>> offline = new ConcurrentHashMap<>();
    /** Uploaded chat files, by download path. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public ImBroker(int port) throws IOException {
        try (InputStream in = ImBroker.class.getResourceAsStream("/im-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        server.startServer(config);
        server.addInterceptHandler(new io.moquette.interception.AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "relay";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onPublish(io.moquette.interception.messages.InterceptPublishMessage msg) {
                byte[] payload = new byte[msg.getPayload().readableBytes()];
                msg.getPayload().getBytes(msg.getPayload().readerIndex(), payload);
                if ("EpointMsgServerTopic".equals(msg.getTopicName())) {
                    relay(new String(payload, StandardCharsets.UTF_8), payload);
                }
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
        http.createContext("/openapi/", this::handleApi);
        http.createContext("/admin/getservertime.php", ex -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            OaServer.send(ex, 200, "text/plain", f.format(new Date()));
        });
        http.createContext("/upload/", this::handleUpload);
        http.createContext("/files/", this::handleDownload);
        http.createContext("/photos/", this::handleDownload);
        http.start();
    }

    private void relay(String text, byte[] payload) {
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            String kind = json.keySet().iterator().next();
            JsonObject body = json.getAsJsonObject(kind);
            String action = body.keySet().iterator().next();
            JsonObject m = body.getAsJsonObject(action);
            if ("users".equals(kind)) {
                return;
            }
            if (action.startsWith("report")) {
                String reporter = m.has("userid") ? OaOffice.str(m, "userid")
                        : "3".equals(OaOffice.str(m, "ack")) ? OaOffice.str(m, "sender") : OaOffice.str(m, "receiver");
                List<String> ids = List.of(OaOffice.str(m, "id").split("\\|"));
                offline.getOrDefault(reporter, new ArrayList<>()).removeIf(o -> ids.contains(OaOffice.str(o, "id")));
                return;
            }
            server.internalPublish(io.netty.handler.codec.mqtt.MqttMessageBuilders.publish().topicName("EpointMsgClientTopic")
                    .qos(io.netty.handler.codec.mqtt.MqttQoS.AT_LEAST_ONCE).retained(false)
                    .payload(io.netty.buffer.Unpooled.copiedBuffer(payload)).build(), "relay");
            if (!"sendmessage".equals(action) && !"sendfile".equals(action) && !"uploadfile".equals(action)) {
                return;
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("id", OaOffice.str(m, "id"));
            kept.addProperty("sender", m.has("sender") ? OaOffice.str(m, "sender") : OaOffice.str(m, "memberid"));
            kept.addProperty("content", m.has("content") ? OaOffice.str(m, "content") : OaOffice.str(m, "filename"));
            kept.addProperty("filesize", OaOffice.str(m, "filesize"));
            kept.addProperty("sendtime", (m.has("sendtime") ? OaOffice.str(m, "sendtime") : OaOffice.str(m, "uploadtime")).replace("/", "-"));
            List<String> receivers = new ArrayList<>();
            if (m.has("groupid") || m.has("roomid")) {
                String type = m.has("groupid") ? "groups" : "rooms";
                String id = m.has("groupid") ? OaOffice.str(m, "groupid") : OaOffice.str(m, "roomid");
                kept.addProperty(m.has("groupid") ? "groupid" : "roomid", id);
                for (JsonObject member : members(type, id)) {
                    receivers.add(OaOffice.str(member, "memberid"));
                }
            } else {
                receivers.add(OaOffice.str(m, "receiver"));
            }
            for (String user : receivers) {
                if (!user.equals(OaOffice.str(kept, "sender")) && !online(user)) {
                    offline.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(kept);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String user = q.getOrDefault("useridorname", "");
        StringBuilder xml = new StringBuilder();
        switch (action) {
            case "getgroups":
            case "getrooms": {
                String type = action.substring(3);
                xml.append("<").append(type).append(">");
                for (JsonElement e : data.getAsJsonArray(type)) {
                    if (isMember(e.getAsJsonObject(), user)) {
                        String tag = type.substring(0, type.length() - 1);
                        xml.append("<").append(tag).append(">").append(fields(e.getAsJsonObject())).append("</").append(tag).append(">");
                    }
                }
                xml.append("</").append(type).append(">");
                break;
            }
            case "getgroup":
            case "getroom": {
                String type = action.substring(3) + "s";
                JsonObject g = find(type, q.get(action.substring(3) + "id"));
                if (g == null) {
                    reply(ex, 1, "");
                    return;
                }
                xml.append(fields(g));
                break;
            }
            case "getgroupmembers":
            case "getroommembers": {
                String type = action.substring(3, action.length() - 7) + "s";
                String id = q.get(type.substring(0, type.length() - 1) + "id");
                if (find(type, id) == null) {
                    reply(ex, 1, "");
                    return;
                }
                String tag = type.substring(0, type.length() - 1) + "members";
                xml.append("<").append(tag).append(">");
                for (JsonObject member : members(type, id)) {
                    JsonObject u = user(OaOffice.str(member, "memberid"));
                    xml.append("<member><memberid>").append(OaOffice.str(member, "memberid")).append("</memberid><name>")
                            .append(u == null ? "" : OaOffice.str(u, "name")).append("</name><groupid>").append(id)
                            .append("</groupid><ismanager>").append(OaOffice.str(member, "ismanager")).append("</ismanager></member>");
                }
                xml.append("</").append(tag).append(">");
                break;
            }
            case "getofflinemessages":
            case "getgroupofflinemessages":
            case "getroomofflinemessages": {
                String key = action.startsWith("getgroup") ? "groupid" : action.startsWith("getroom") ? "roomid" : "";
                Map<String, StringBuilder> byContact = new java.util.LinkedHashMap<>();
                for (JsonObject o : offline.getOrDefault(user, new ArrayList<>())) {
                    if (key.isEmpty() ? o.has("groupid") || o.has("roomid") : !o.has(key)) {
                        continue;
                    }
                    String contact = key.isEmpty() ? OaOffice.str(o, "sender") : OaOffice.str(o, key);
                    byContact.computeIfAbsent(contact, k -> new StringBuilder()).append("<message><id>").append(OaOffice.str(o, "id"))
                            .append("</id><sender>").append(OaOffice.str(o, "sender")).append("</sender><content>").append(OaServer.xmlText(OaOffice.str(o, "content")))
                            .append("</content><filesize>").append(OaOffice.str(o, "filesize")).append("</filesize><sendtime>")
                            .append(OaOffice.str(o, "sendtime")).append("</sendtime></message>");
                }
                xml.append("<contacts>");
                for (Map.Entry<String, StringBuilder> c : byContact.entrySet()) {
                    xml.append("<contact><userid>").append(key.isEmpty() ? c.getKey() : user).append("</userid>");
                    if (!key.isEmpty()) {
                        xml.append("<").append(key).append(">").append(c.getKey()).append("</").append(key).append(">");
                    }
                    xml.append("<messages>").append(c.getValue()).append("</messages></contact>");
                }
                xml.append("</contacts>");
                break;
            }
            case "getuserloginstatus":
                xml.append("<loginstatus>").append(online(user) ? "2" : "0").append("</loginstatus>");
                break;
            case "getuser": {
                JsonObject u = user(user);
                if (u == null) {
                    reply(ex, 1, "");
                    return;
                }
                xml.append("<userid>").append(OaOffice.str(u, "userid")).append("</userid><userguid>").append(OaOffice.str(u, "userguid")).append("</userguid>");
                break;
            }
            default:
                OaServer.send(ex, 404, "text/plain", "not found");
                return;
        }
        reply(ex, 0, xml.toString());
    }

    /** A chat file: person files under files/user/{uid}/{sid}/, pictures under photos/ named name-{sid}.ext. */
    private void handleUpload(HttpExchange ex) throws IOException {
        String kind = ex.getRequestURI().getPath().split("/")[2];
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        byte[] body = OaServer.readAll(ex.getRequestBody());
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String value = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (file == null || !fields.containsKey("sid")) {
            OaServer.send(ex, 200, "text/plain", "1");
            return;
        }
        String owner = "user".equals(kind) ? "" : fields.getOrDefault(kind + "id", "") + "/";
        String path;
        if ("1".equals(fields.get("uptype"))) {
            owner = "user".equals(kind) ? fields.get("uid") + "/" : owner;
            path = "/files/" + kind + "/" + owner + fields.get("sid") + "/" + fileName;
        } else {
            int dot = fileName.contains(".") ? fileName.lastIndexOf('.') : fileName.length();
            path = "/photos/" + kind + "/" + owner + fileName.substring(0, dot) + "-" + fields.get("sid").replace("-", "")
                    + fileName.substring(dot);
        }
        files.put(path, file);
        OaServer.send(ex, 200, "text/plain", "0");
    }

    private void handleDownload(HttpExchange ex) throws IOException {
        byte[] file = files.get(ex.getRequestURI().getPath());
        if (file == null) {
            OaServer.send(ex, 404, "text/plain", "not found");
        } else {
            OaServer.sendBytes(ex, "application/octet-stream", file);
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        OaServer.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><errorcode>" + code
                + "</errorcode>" + body + "</response>");
    }

    /** A group or room's own fields as XML, its members left out. */
    private static String fields(JsonObject g) {
        StringBuilder xml = new StringBuilder();
        for (String key : g.keySet()) {
            if (!"members".equals(key)) {
                xml.append("<").append(key).append(">").append(OaServer.xmlText(OaOffice.str(g, key))).append("</").append(key).append(">");
            }
        }
        return xml.toString();
    }

    private JsonObject find(String type, String id) {
        for (JsonElement e : data.getAsJsonArray(type)) {
            if (OaOffice.str(e.getAsJsonObject(), type.substring(0, type.length() - 1) + "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> members(String type, String id) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject g = find(type, id);
        if (g != null) {
            for (JsonElement e : g.getAsJsonArray("members")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static boolean isMember(JsonObject g, String user) {
        for (JsonElement e : g.getAsJsonArray("members")) {
            if (OaOffice.str(e.getAsJsonObject(), "memberid").equals(user)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject user(String idOrName) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (OaOffice.str(u, "userid").equals(idOrName) || OaOffice.str(u, "name").equals(idOrName)) {
                return u;
            }
        }
        return null;
    }

    /** Whether a client of this user is connected (its id's second part is the user id). */
    public boolean online(String userId) {
        for (String client : clients()) {
            String[] parts = client.split("/");
            if (parts.length >= 3 && parts[1].equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** Ids of the clients connected now. */
    public List<String> clients() {
        List<String> ids = new ArrayList<>();
        for (io.moquette.broker.ClientDescriptor c : server.listConnectedClients()) {
            ids.add(c.getClientID());
        }
        return ids;
    }

    /** Drops a client's connection, as a lost network would. */
    public void drop(String clientId) {
        server.disconnectClient(clientId);
    }

    /** Forgets what was kept for users and the files uploaded. */
    public void reset() {
        offline.clear();
        files.clear();
    }

    public void stop() {
        server.stopServer();
        http.stop(0);
    }
}
