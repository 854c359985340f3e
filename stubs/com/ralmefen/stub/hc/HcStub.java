/*
 * Stand-in for the Home Center controller (hardware outside this project): a small HTTP server on
 * 127.0.0.1 that answers the HC REST paths the app calls from the state of an HcHome read from
 * stubs/hc-home.json, and applies the app's actions to that state. Every /api path, and every chart
 * page under /ipad (HcCharts), needs the basic auth login/password of a user of the home (401
 * otherwise); camera pictures need the camera's own login. It also answers LAN discovery probes
 * (UDP, on getDiscoveryAddress()). Start: new HcStub(0).start(), then getPort(); or from a shell:
 *   java -cp <classes>:<gson jar> com.ralmefen.stub.hc.HcStub <port> [home.json]
 */
package com.ralmefen.stub.hc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dispatches every HTTP request through one handler on "/" by its path segments: icon files go to
 * HcImages.icon, /cameras/<id> checks the camera's own credentials and draws a snapshot numbered
 * by a per-camera frame count kept in the synchronized frames map, /ipad pages come from HcCharts,
 * and /api routes go through the api switch to methods of the shared HcHome, which holds all
 * state. Any other path gets a 404. An HcHome.Refused becomes an error reply with its own status
 * and body, and any other runtime exception becomes a 400. start() must run before getPort,
 * getBaseUrl or getDiscoveryAddress, because it creates the server and the UDP socket, sets the
 * home's host and runs the discovery loop on the same daemon pool that stop() shuts down.
 */
public class HcStub {

    private final int requestedPort;
    private final HcHome home;
    private final Map<Integer, Long> frames = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private DatagramSocket discovery;

    /** A stand-in on the given port (0: any free port) with the home from stubs/hc-home.json. */
    public HcStub(int port) {
        this(port, HcHome.load(null));
    }

    public HcStub(int port, HcHome home) {
        this.requestedPort = port;
        this.home = home;
    }

    public HcStub start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hc-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        home.setHost("127.0.0.1:" + getPort());
        discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        executor.execute(this::answerDiscovery);
        return this;
    }

    /** 127.0.0.1:port where the stand-in answers LAN discovery probes, for the app's discovery address setting. */
    public String getDiscoveryAddress() {
        return "127.0.0.1:" + discovery.getLocalPort();
    }

    /**
     * Answers each probe to the sender: "RALMEFEN_HC_DISCOVERY" with {"serial","ip"} (ip with the
     * HTTP port), "RALMEFEN" with "ACK <serial> <mac>"; anything else gets no answer.
     */
    private void answerDiscovery() {
        byte[] buffer = new byte[512];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                discovery.receive(probe);
                String text = new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8).trim();
                JsonObject info = home.updateInfo(new JsonObject());
                String serial = info.get("serialNumber").getAsString();
                String answer;
                if (text.equals("RALMEFEN_HC_DISCOVERY")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("serial", serial);
                    o.add("name", info.get("hcName"));
                    o.addProperty("ip", "127.0.0.1:" + getPort());
                    answer = o.toString();
                } else if (text.equals("RALMEFEN")) {
                    answer = "ACK " + serial + " " + info.get("mac").getAsString();
                } else {
                    continue;
                }
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(out, out.length, probe.getSocketAddress()));
            } catch (IOException e) {
                if (discovery.isClosed()) return;
            }
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the address to give the app as its HC. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public HcHome home() {
        return home;
    }

    public void stop() {
        if (discovery != null) discovery.close();
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** Starts the stand-in on the port given (default 18080), with the home file given or the default one, and waits. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HcStub stub = new HcStub(port, HcHome.load(args.length > 1 ? args[1] : null)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("HC stand-in on " + stub.getBaseUrl() + ", LAN discovery on " + stub.getDiscoveryAddress());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json;charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String s) {
            return new Reply(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message, JsonElement body) {
            JsonObject o = body != null && body.isJsonObject() ? body.getAsJsonObject().deepCopy() : new JsonObject();
            if (body != null && !body.isJsonObject()) o.add("data", body);
            o.addProperty("error", message);
            return new Reply(status, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Reply NO_CONTENT = new Reply(204, null, new byte[0]);

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
            if (path.startsWith("/ralmefen/icons/")) {
                reply = new Reply(200, "image/png", HcImages.icon(seg[seg.length - 1]));
            } else if (seg.length >= 2 && seg[0].equals("cameras")) {
                reply = camera(ex, Integer.parseInt(seg[1]));
            } else if (seg[0].equals("ipad")) {
                JsonObject user = authenticate(ex);
                String page = user == null ? null : HcCharts.page(home, path, query, ints(query.get(query.containsKey("names") ? "names" : "id")));
                if (user == null) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"HC\"");
                    reply = Reply.error(401, "unauthorized", null);
                } else {
                    reply = page == null ? Reply.text(404, "not found") : new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                }
            } else if (seg[0].equals("api")) {
                JsonObject user = authenticate(ex);
                if (user == null) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"HC\"");
                    reply = Reply.error(401, "unauthorized", null);
                } else {
                    reply = api(ex.getRequestMethod(), seg, query, body, user);
                }
            } else {
                reply = Reply.error(404, "no such path " + path, null);
            }
        } catch (HcHome.Refused e) {
            reply = Reply.error(e.status, e.getMessage(), e.body);
        } catch (RuntimeException e) {
            reply = Reply.error(400, "bad request: " + e, null);
        }
        if (reply.type != null) ex.getResponseHeaders().add("Content-Type", reply.type);
        if (reply.status == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static String[] credentials(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
    }

    private JsonObject authenticate(HttpExchange ex) {
        String[] c = credentials(ex);
        return c == null ? null : home.authenticate(c[0], c[1]);
    }

    private Reply camera(HttpExchange ex, int id) throws IOException {
        JsonObject cam = home.device(id);
        JsonObject props = cam.getAsJsonObject("properties");
        if (!props.has("jpgPath")) return Reply.error(404, "device " + id + " is no camera", null);
        String[] c = credentials(ex);
        if (c == null || !c[0].equals(props.get("username").getAsString()) || !c[1].equals(props.get("password").getAsString())) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"camera\"");
            return Reply.error(401, "unauthorized", null);
        }
        double light = 0;
        if (props.has("lightDeviceID")) {
            String v = home.property(props.get("lightDeviceID").getAsInt(), "value");
            light = v.equals("true") ? 1 : v.equals("false") ? 0 : Double.parseDouble(v) / 99.0;
        }
        boolean door = props.has("doorDeviceID") && "true".equals(home.property(props.get("doorDeviceID").getAsInt(), "value"));
        long frame;
        synchronized (frames) {
            frame = frames.containsKey(id) ? frames.get(id) + 1 : 0;
            frames.put(id, frame);
        }
        return new Reply(200, "image/jpeg", HcImages.camera(id, light, door,
                props.get("pan").getAsInt(), props.get("tilt").getAsInt(), frame));
    }

    // ---------------------------------------------------------------- /api

    private Reply api(String method, String[] seg, Map<String, String> q, String body, JsonObject user) {
        String res = seg.length > 1 ? seg[1] : "";
        String a2 = seg.length > 2 ? seg[2] : null;
        String a3 = seg.length > 3 ? seg[3] : null;
        String a4 = seg.length > 4 ? seg[4] : null;
        boolean get = method.equals("GET"), put = method.equals("PUT"), post = method.equals("POST"), delete = method.equals("DELETE");
        switch (res) {
            case "loginStatus":
                if ("logout".equals(q.get("action"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("status", false);
                    return Reply.json(o);
                }
                return Reply.json(home.loginStatus(user));
            case "settings":
                if ("info".equals(a2)) return Reply.json(put ? home.updateInfo(json(body)) : home.info(user));
                if ("wizard".equals(a2) && get) return Reply.json(home.wizard());
                if ("location".equals(a2) && put) {
                    home.updateLocation(json(body));
                    return Reply.json(new JsonObject());
                }
                if ("location".equals(a2)) return Reply.json(home.location());
                break;
            case "weather":
                return Reply.json(home.weather());
            case "icons":
                return Reply.json(home.icons());
            case "refreshStates":
                return Reply.json(home.refresh(q.containsKey("last") ? Integer.parseInt(q.get("last")) : 0));
            case "callAction": {
                int id = Integer.parseInt(need(q, "deviceID"));
                home.callAction(user, id, need(q, "name"), args(q));
                return actionDone(id, q.get("name"));
            }
            case "devices":
                if (a2 == null) return Reply.json(home.devices(q));
                if (a2.equals("hierarchy")) return Reply.json(home.hierarchy());
                if (a2.equals("learnMode") && post && ("start".equals(a3) || "stop".equals(a3))) {
                    home.setLearnMode("start".equals(a3));
                    return Reply.json(new JsonObject());
                }
                int id = Integer.parseInt(a2);
                if ("action".equals(a3) && a4 != null && (post || put)) {
                    List<String> args = new ArrayList<>();
                    JsonObject b = json(body);
                    if (b.has("args"))
                        for (JsonElement e : b.getAsJsonArray("args")) args.add(e.isJsonPrimitive() ? e.getAsString() : flat(e));
                    home.callAction(user, id, a4, args);
                    return actionDone(id, a4);
                }
                if (a3 == null && get) return Reply.json(home.device(id));
                if (a3 == null && put) {
                    home.modifyDevice(id, json(body));
                    return Reply.json(new JsonObject());
                }
                if (a3 == null && delete) {
                    home.removeDevice(id);
                    return Reply.json(new JsonObject());
                }
                break;
            case "rooms":
            case "sections": {
                String kind = res.equals("rooms") ? "room" : "section";
                if (a2 == null && get) return Reply.json(kind.equals("room") ? home.rooms() : home.sections());
                if (a2 == null && post) return Reply.json(home.add(kind, json(body)));
                if (a2 != null && a3 == null) {
                    int rid = Integer.parseInt(a2);
                    if (get) return Reply.json(kind.equals("room") ? home.room(rid) : home.section(rid));
                    if (put) return Reply.json(home.modify(kind, rid, json(body)));
                    if (delete) {
                        home.remove(kind, rid);
                        return Reply.json(new JsonObject());
                    }
                }
                break;
            }
            case "scenes":
                if (a2 == null && get) return Reply.json(home.scenes());
                if (a2 != null && a3 == null && get) return Reply.json(home.scene(Integer.parseInt(a2)));
                if (a2 != null && "action".equals(a3) && "start".equals(a4) && (post || put || get)) {
                    String pin = q.get("pin");
                    JsonObject b = json(body);
                    if (pin == null && b.has("pin")) pin = b.get("pin").getAsString();
                    home.startScene(Integer.parseInt(a2), user, pin);
                    return Reply.json(new JsonObject());
                }
                break;
            case "sceneControl":
                if ("start".equals(q.get("action"))) {
                    home.startScene(Integer.parseInt(need(q, "id")), user, q.get("pin"));
                    return Reply.json(new JsonObject());
                }
                break;
            case "users":
                if (a2 == null && get) return Reply.json(home.users());
                if ("local".equals(a2)) {
                    if (a3 == null && put) home.updateLocalUser(json(body));
                    else if ("verify".equals(a3) && post) home.verifyLocalUser(json(body).has("code") ? json(body).get("code").getAsString() : null);
                    else if ("resend".equals(a3) && post) home.resendCode();
                    else if ("pin".equals(a3) && put) home.setAlarmPin(json(body).has("pin") ? json(body).get("pin").getAsString() : null);
                    else break;
                    return Reply.json(new JsonObject());
                }
                if ("action".equals(a2) && "checkPin".equals(a3) && a4 != null)
                    return Reply.text(200, String.valueOf(home.checkPin(user, a4)));
                if (a2 != null && a3 == null && get) return Reply.json(home.user(Integer.parseInt(a2)));
                if (a2 != null && a3 == null && put) return Reply.json(home.updateUser(Integer.parseInt(a2), json(body)));
                break;
            case "RGBPrograms":
                if (get) return Reply.json(home.rgbPrograms());
                break;
            case "panels":
                if ("event".equals(a2) && get) return Reply.json(home.events(q));
                if ("favoriteColors".equals(a2) && get) return Reply.json(home.favoriteColors());
                if ("ralmefenAlarm".equals(a2)) {
                    if (post || put) home.setAlarmEnabled(json(body).get("alarmEnabled").getAsBoolean());
                    return Reply.json(home.alarmPanel());
                }
                if ("heating".equals(a2)) {
                    if (a3 == null && get) return Reply.json(home.heatingZones());
                    if (a3 == null && post) return Reply.json(home.addHeatingZone(json(body)));
                    int zone = Integer.parseInt(a3);
                    if (a4 == null && get) return Reply.json(home.heatingZone(zone));
                    if (a4 == null && put) home.modifyHeatingZone(zone, json(body));
                    else if ("cancelManual".equals(a4) && post) home.cancelZoneMode(zone, false);
                    else if ("cancelVacation".equals(a4) && post) home.cancelZoneMode(zone, true);
                    else break;
                    return Reply.json(new JsonObject());
                }
                break;
            case "events":
                return Reply.json(home.events(q));
            case "energy":
                if ("consumption".equals(a2)) return Reply.json(home.energy(need(q, "type"), ints(q.get("ids"))));
                break;
            case "alarms": {
                int v = "v1".equals(a2) ? 1 : 0;
                String what = seg.length > 2 + v ? seg[2 + v] : "";
                if ("scenes".equals(what)) return Reply.json(home.alarmScenes());
                if ("partitions".equals(what))
                    return partitions(method, seg.length > 3 + v ? seg[3 + v] : null, seg.length > 4 + v ? seg[4 + v] : null, q);
                break;
            }
            case "notificationCenter":
                if (a2 == null && get) return Reply.json(home.popups(false));
                if (a2 == null && delete) {
                    home.clearPopupHistory();
                    return Reply.text(200, "");
                }
                if ("history".equals(a2) && a3 == null && get) return Reply.json(home.popups(true));
                if ("history".equals(a2) && a3 != null && delete) {
                    home.removePopup(Integer.parseInt(a3));
                    return Reply.text(200, "");
                }
                if (a2 != null && a3 == null && get) return Reply.json(home.popup(Integer.parseInt(a2)));
                if (a2 != null && "action".equals(a3) && post) {
                    JsonObject b = json(body);
                    home.popupAction(Integer.parseInt(a2), b.get("actionId").getAsInt(),
                            b.has("type") ? b.get("type").getAsString() : null);
                    return Reply.json(new JsonObject());
                }
                break;
            case "update":
                if ("progress".equals(a2) && get) return Reply.json(home.updateProgress());
                if ("changelog".equals(a2) && get) return Reply.json(home.updateChangelog());
                if ("terms".equals(a2) && get) return Reply.json(home.updateTerms());
                if (a2 != null) break;
                return Reply.json(post || put ? home.installUpdate(json(body)) : home.update());
            case "mobile":
                if ("sortOrder".equals(a2) && put) {
                    JsonObject b = json(body);
                    String type = b.has("type") ? b.get("type").getAsString() : "room";
                    home.swap(type, b.get("from").getAsInt(), b.get("to").getAsInt());
                    return Reply.json(new JsonObject());
                }
                if ("push".equals(a2)) {
                    if (delete && a3 != null) {
                        home.removePush(a3);
                        return Reply.text(200, "");
                    }
                    if (post) {
                        JsonObject b = json(body);
                        String pushId = b.has("id") ? b.get("id").getAsString() : String.valueOf(home.pushIds().size() + 1);
                        home.addPush(pushId);
                        JsonObject o = new JsonObject();
                        o.addProperty("id", pushId);
                        return Reply.json(o);
                    }
                    JsonArray a = new JsonArray();
                    for (String p : home.pushIds()) a.add(p);
                    return Reply.json(a);
                }
                break;
            case "plugins":
                if ("callUIEvent".equals(a2)) {
                    if (post) {
                        JsonObject b = json(body);
                        home.uiEvent(b.get("deviceID").getAsInt(), b.get("elementName").getAsString(), b.get("eventType").getAsString(),
                                b.has("value") ? b.get("value").getAsString() : null);
                    } else {
                        home.uiEvent(Integer.parseInt(need(q, "deviceID")), need(q, "elementName"), need(q, "eventType"), q.get("value"));
                    }
                    return Reply.json(new JsonObject());
                }
                break;
            default:
                break;
        }
        return Reply.error(404, "no such path " + method + " /" + String.join("/", seg), null);
    }

    private Reply partitions(String method, String a3, String a4, Map<String, String> q) {
        boolean get = method.equals("GET"), delete = method.equals("DELETE");
        if (a3 == null && get) return Reply.json(home.partitions());
        if ("arm".equals(a3)) {
            JsonArray all = home.partitions();
            JsonArray blocked = new JsonArray();
            for (JsonElement p : all) {
                int id = p.getAsJsonObject().get("id").getAsInt();
                if (delete) home.disarm(id);
                else for (Integer d : home.arm(id, "true".equals(q.get("force")))) blocked.add(d);
            }
            return armed(blocked);
        }
        if (a3 == null) return Reply.error(404, "no such partition path", null);
        int id = Integer.parseInt(a3);
        if (a4 == null && get) return Reply.json(home.partition(id));
        if ("arm".equals(a4)) {
            if (delete) {
                home.disarm(id);
                return NO_CONTENT;
            }
            JsonArray blocked = new JsonArray();
            for (Integer d : home.arm(id, "true".equals(q.get("force")))) blocked.add(d);
            return armed(blocked);
        }
        if ("breach".equals(a4) && !get) {
            home.breach(id, 0);
            return NO_CONTENT;
        }
        return Reply.error(404, "no such partition path", null);
    }

    private static Reply armed(JsonArray blocked) {
        if (blocked.size() == 0) return NO_CONTENT;
        JsonObject o = new JsonObject();
        o.addProperty("result", "notReady");
        o.add("breachedDevices", blocked);
        return Reply.error(409, "breached devices keep the zone from arming", o);
    }

    private Reply actionDone(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "ok");
        o.addProperty("deviceID", id);
        o.addProperty("action", name);
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            q.put(k, v);
        }
        return q;
    }

    /** arg1..argN of a callAction query, in order. */
    private static List<String> args(Map<String, String> q) {
        TreeMap<Integer, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : q.entrySet())
            if (e.getKey().matches("arg[0-9]+")) sorted.put(Integer.parseInt(e.getKey().substring(3)), e.getValue());
        return new ArrayList<>(sorted.values());
    }

    private static String flat(JsonElement e) {
        if (!e.isJsonArray()) return e.toString();
        List<String> parts = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) parts.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        return String.join(",", parts);
    }

    private static List<Integer> ints(String csv) {
        List<Integer> ids = new ArrayList<>();
        if (csv != null)
            for (String s : csv.split(","))
                if (!s.trim().isEmpty()) ids.add(Integer.parseInt(s.trim()));
        return ids;
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) throw new HcHome.Refused(400, "missing parameter " + key);
        return v;
    }

    private static JsonObject json(String body) {
        if (body == null || body.trim().isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(body);
        if (!e.isJsonObject()) throw new HcHome.Refused(400, "body is no JSON object");
        return e.getAsJsonObject();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
