/* Stand-in for the OA service and its platform (servers that can't be had here): loopback only. */
package com.quaralia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The OA service: JSON actions at /oa/api/{action} answering the envelope
 * {"ReturnInfo":{Code,Description},"BusinessInfo":{Code,Description},"UserArea":{..}}; the platform:
 * the SOAP call checkLoginInfo at /platform/services/MobileService, the update XML and package
 * under /platform/mobileconfig/updateclient/{appGuid}/, the app configs under
 * /platform/mobileconfig/appconfig/ and commonapp/, and the H5 pages under /platform/h5/. Its data
 * comes from oa-data.json beside it and is kept in memory; OaOffice, OaDisk and OaMail answer the
 * office, net-disk and mail actions.
 */
public class OaServer {
    public static final int DEFAULT_PORT = 8090;

    private final HttpServer http;
    private JsonObject data;
    /** SMS codes sent, by login id. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private OaOffice office;
    private OaMail mail;
    private OaDisk disk;
    private OaTodo todo;
    /** Feedback sent to the platform, in order. */
    public final java.util.List<String> feedbacks = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public OaServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/oa/api/", this::handleAction);
        http.createContext("/oa/api/attach", this::handleAttach);
        http.createContext("/oa/api/photo", this::handlePhoto);
        http.createContext("/platform/mobileconfig/appconfig/", this::handleAppConfig);
        http.createContext("/platform/mobileconfig/commonapp/", this::handleAppConfig);
        http.createContext("/platform/services/MobileService", this::handleSoap);
        http.createContext("/OAWebservice8V2/OAWebService.asmx", this::handleSoap);
        http.createContext("/platform/mobileconfig/updateclient/", this::handleUpdate);
        http.createContext("/platform/h5/", this::handlePage);
        http.createContext("/preview", this::handlePreview);
        http.createContext("/oa/", this::handleTodoFile);
        // the seal vendor's licence service: every request is refused
        http.createContext("/KeyAuth/manage/getLicAndriod.jsp", ex -> send(ex, 200, "text/plain; charset=utf-8", "android:x-未授权"));
        reset();
        http.start();
    }

    /** Back to the data of oa-data.json: what users changed is forgotten. */
    public synchronized void reset() throws IOException {
        try (InputStream in = OaServer.class.getResourceAsStream("/oa-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        office = new OaOffice(data);
        mail = new OaMail(data, baseUrl());
        disk = new OaDisk(data, baseUrl(), mail.files);
        todo = new OaTodo(data, baseUrl(), mail.files);
        smsCodes.clear();
        feedbacks.clear();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to a login id (what the user reads on the phone). */
    public String smsCodeOf(String loginId) {
        return smsCodes.get(loginId);
    }

    public JsonObject data() {
        return data;
    }

    private JsonObject findUser(String loginId, String loginType) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("LoginID").getAsString().equals(loginId)
                    && (loginType == null || u.get("LoginType").getAsString().equals(loginType))) {
                return u;
            }
        }
        return null;
    }

    static JsonObject envelope(boolean ok, String description, JsonObject userArea) {
        JsonObject json = new JsonObject();
        JsonObject ret = new JsonObject();
        ret.addProperty("Code", "1");
        ret.addProperty("Description", "");
        json.add("ReturnInfo", ret);
        JsonObject business = new JsonObject();
        business.addProperty("Code", ok ? "1" : "0");
        business.addProperty("Description", description);
        json.add("BusinessInfo", business);
        json.add("UserArea", userArea == null ? new JsonObject() : userArea);
        return json;
    }

    private void handleAction(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/oa/api/".length());
        JsonObject req = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject answer;
        switch (action) {
            case "CheckIsAccountHaveSMSCheck":
                answer = checkSms(req);
                break;
            case "SendCheckNum":
                answer = sendCheckNum(req);
                break;
            case "UserLogin_V6":
                answer = login(req);
                break;
            default:
                answer = office.handle(action, req);
                if (answer == null) {
                    answer = todo.handle(action, req);
                }
                if (answer == null) {
                    answer = disk.handle(action, req);
                }
                if (answer == null) {
                    answer = mail.handle(action, req);
                }
                if (answer != null) {
                    break;
                }
                JsonObject fail = new JsonObject();
                JsonObject ret = new JsonObject();
                ret.addProperty("Code", "0");
                ret.addProperty("Description", "未知接口: " + action);
                fail.add("ReturnInfo", ret);
                answer = fail;
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    private JsonObject checkSms(JsonObject req) {
        JsonObject user = findUser(OaOffice.str(req, "LoginID"), OaOffice.str(req, "LoginType"));
        if (user == null) {
            return envelope(false, "用户不存在", null);
        }
        JsonObject area = new JsonObject();
        // "0": this account must confirm the login with an SMS code.
        area.addProperty("IsAccountHaveSMSCheck", "1".equals(user.get("SMSCheck").getAsString()) ? "0" : "1");
        area.addProperty("Mobile", user.get("Mobile").getAsString());
        return envelope(true, "", area);
    }

    private JsonObject sendCheckNum(JsonObject req) {
        JsonObject user = findUser(OaOffice.str(req, "LoginID"), OaOffice.str(req, "LoginType"));
        JsonObject area = new JsonObject();
        if (user == null || !user.get("Mobile").getAsString().equals(OaOffice.str(req, "Phone"))) {
            area.addProperty("ExecuteStatus", "fail");
            return envelope(true, "", area);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(user.get("LoginID").getAsString(), code);
        area.addProperty("ExecuteStatus", "ok");
        return envelope(true, "", area);
    }

    private JsonObject login(JsonObject req) {
        String loginId = OaOffice.str(req, "LoginID");
        JsonObject user = findUser(loginId, OaOffice.str(req, "LoginType"));
        String password = new String(Base64.getDecoder().decode(OaOffice.str(req, "Password")), StandardCharsets.UTF_8);
        if (user == null || !user.get("Password").getAsString().equals(password)) {
            return envelope(false, "用户名或密码错误", null);
        }
        if ("1".equals(user.get("SMSCheck").getAsString())) {
            String code = smsCodes.get(loginId);
            if (code == null || !code.equals(OaOffice.str(req, "CheckNum"))) {
                return envelope(false, "验证码错误", null);
            }
            smsCodes.remove(loginId);
        }
        JsonObject area = new JsonObject();
        for (String key : new String[]{"UserGuid", "DisplayName", "OuGuid", "OuName", "Mobile", "LoginID", "SequenceId"}) {
            area.addProperty(key, user.get(key).getAsString());
        }
        area.addProperty("PicUrl", baseUrl() + "/oa/api/photo?UserGuid=" + user.get("UserGuid").getAsString());
        area.addProperty("userToken", Long.toHexString(random.nextLong()));
        area.addProperty("ValidateType", "0");
        return envelope(true, "", area);
    }

    /**
     * The platform's SOAP calls: checkLoginInfo (the platform knows the user and tells where the
     * OA service and the broker are) and feedBack; at the framework's service, UserLogin2.
     */
    private void handleSoap(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        String op = between(body, "<n:", " ");
        String result;
        if ("feedBack".equals(op)) {
            feedbacks.add(between(body, "content>", "</"));
            result = "<ReturnInfo><Status>True</Status></ReturnInfo>";
        } else if ("UserLogin2".equals(op)) {
            JsonObject user = findUser(between(body, "<LoginID>", "</LoginID>"), null);
            boolean ok = user != null && md5(user.get("Password").getAsString()).equals(between(body, "<Password>", "</Password>"));
            result = "<ReturnInfo><Status>" + ok + "</Status><Description>" + (ok ? "" : "用户名或密码错误")
                    + "</Description></ReturnInfo>" + (ok ? "<UserArea><areaField1>" + user.get("UserGuid").getAsString()
                    + "</areaField1><areaField2>" + user.get("LoginID").getAsString() + "</areaField2><areaField3>"
                    + user.get("DisplayName").getAsString() + "</areaField3><valid>true</valid></UserArea>" : "");
        } else {
            String loginId = between(body, "LoginId>", "</");
            boolean known = findUser(loginId, null) != null;
            result = "<ReturnInfo><Status>" + known + "</Status><Description>"
                    + (known ? "" : "用户未在平台注册") + "</Description></ReturnInfo><UserArea>"
                    + "<BusinessWebServiceUrl>" + baseUrl() + "/oa/api</BusinessWebServiceUrl>"
                    + "<needHandwrite>true</needHandwrite>"
                    + "<mqttServer>tcp://127.0.0.1:1883</mqttServer></UserArea>";
        }
        String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns:" + op + "Response xmlns:ns=\"http://server.service.axis2\"><ns:return>"
                + xmlText("<EpointDataBody><DATA>" + result + "</DATA></EpointDataBody>")
                + "</ns:return></ns:" + op + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", soap);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) {
            return "";
        }
        i += start.length();
        int j = s.indexOf(end, i);
        return j < 0 ? "" : s.substring(i, j);
    }

    private void handleUpdate(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String appDir = path.substring(0, path.lastIndexOf('/'));
        if (path.endsWith(".xml")) {
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>" + data.get("version").getAsString()
                    + "</version><updatetitle>发现新版本</updatetitle><confirmtitle>立即更新</confirmtitle>"
                    + "<updatetime>2026-12-01</updatetime><must>0</must>"
                    + "<updateurl>" + baseUrl() + appDir + "/android_phone.apk</updateurl>"
                    + "<updateinfo>" + data.get("updateInfo").getAsString() + "</updateinfo></update>";
            send(ex, 200, "text/xml; charset=utf-8", xml);
        } else if (path.endsWith(".apk")) {
            sendBytes(ex, "application/vnd.android.package-archive",
                    ("stand-in package " + data.get("version").getAsString()).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /**
     * An uploaded attachment's content, under the server's lock, which a test holds while the
     * screen that follows a download opens.
     */
    private synchronized void handleAttach(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        byte[] file = mail.files.get(query == null ? "" : query.replace("AttachGuid=", ""));
        if (file == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            sendBytes(ex, "application/octet-stream", file);
        }
    }

    /** A to-do's form PDF (…/todo/pdf) or document (…/todo/doc), by MessageItemGuid. */
    private void handleTodoFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = String.valueOf(ex.getRequestURI().getQuery());
        JsonObject item = todo.find(query.replace("MessageItemGuid=", ""));
        if (item != null && path.endsWith("/todo/pdf")) {
            sendBytes(ex, "application/pdf", OaTodo.formPdf(item));
        } else if (item != null && path.endsWith("/todo/doc") && item.has("Document")) {
            sendBytes(ex, "application/msword", item.get("Document").getAsString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** The preview server: an attachment of this server shown as a page, its text as it reads. */
    private void handlePreview(HttpExchange ex) throws IOException {
        String url = java.net.URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()).replaceFirst("^url=", ""), "UTF-8");
        byte[] file = url.contains("AttachGuid=") ? mail.files.get(url.substring(url.indexOf("AttachGuid=") + 11)) : null;
        if (file == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><pre>"
                    + xmlText(new String(file, StandardCharsets.UTF_8)) + "</pre></body></html>");
        }
    }

    /** A user's photo as uploaded, else a plain grey picture. */
    private void handlePhoto(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        byte[] photo = office.photos.get(query == null ? "" : query.replace("UserGuid=", ""));
        if (photo == null) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(java.awt.Color.GRAY);
            g.fillRect(0, 0, 48, 48);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            photo = out.toByteArray();
        }
        sendBytes(ex, "image/png", photo);
    }

    /**
     * The home grid's app config and the common apps (documents of app elements), and the packages
     * beside them.
     */
    private void handleAppConfig(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        StringBuilder xml = new StringBuilder();
        if (path.endsWith("/androidphone.xml")) {
            for (JsonElement e : data.getAsJsonArray("apps")) {
                xml.append("<app>");
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    xml.append('<').append(f.getKey()).append('>').append(xmlText(f.getValue().getAsString()))
                            .append("</").append(f.getKey()).append('>');
                }
                xml.append("</app>");
            }
            send(ex, 200, "text/xml; charset=utf-8", "<apps>" + xml + "</apps>");
        } else if (path.endsWith("/commonapps.xml")) {
            for (JsonElement e : data.getAsJsonArray("commonApps")) {
                JsonObject a = e.getAsJsonObject();
                xml.append("<app><name>").append(a.get("name").getAsString()).append("</name><icon>")
                        .append(a.get("icon").getAsString()).append("</icon><url>").append(a.get("url").getAsString())
                        .append("</url></app>");
            }
            send(ex, 200, "text/xml; charset=utf-8", "<apps>" + xml + "</apps>");
        } else if (path.endsWith(".apk")) {
            sendBytes(ex, "application/vnd.android.package-archive",
                    ("stand-in package " + path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void handlePage(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().endsWith("/forgetPassword.html")) {
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>忘记密码</title></head>"
                    + "<body><h3>找回密码</h3><p>请联系所在支部管理员重置密码。</p></body></html>");
        } else if (ex.getRequestURI().getPath().endsWith("/form.html")) {
            JsonObject item = todo.find(String.valueOf(ex.getRequestURI().getQuery()).replace("MessageItemGuid=", ""));
            send(ex, item == null ? 404 : 200, "text/html; charset=utf-8", item == null ? "not found"
                    : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>" + xmlText(item.get("Title").getAsString())
                    + "</h3><p>" + xmlText(item.has("Document") ? item.get("Document").getAsString() : "") + "</p></body></html>");
        } else if (ex.getRequestURI().getPath().endsWith("/guide.html")) {
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>办事指南</title></head>"
                    + "<body><h3>办事指南</h3><p>" + xmlText(String.valueOf(ex.getRequestURI().getQuery())) + "</p></body></html>");
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in on loopback (port from the first argument, 8090 by default) until stopped. */
    public static void main(String[] args) throws IOException {
        OaServer server = new OaServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("OA stand-in on " + server.baseUrl());
        new ImBroker(ImBroker.DEFAULT_PORT);
        System.out.println("MQTT broker on tcp://127.0.0.1:" + ImBroker.DEFAULT_PORT);
    }
}
