// Stand-in for the platform's server, which can't be had here: a small in-memory HTTP server on
// 127.0.0.1 that keeps accounts, roles and orders and computes each answer from what it is sent.
// Every POST carries one multipart field "request" holding JSON; replies are
// {"result":"success"|"fail","message":...} plus the fields the plug-in's beans read.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {
    public static final String PAY_PAGE = "<html><body><h3>支付</h3><div id='info'></div>"
            + "<script>function initPay(json){document.getElementById('info').innerText=json;}"
            + "window.android&&android.initPayJson();</script></body></html>";
    static final String PAY_PAGE_BASE64 = Base64.getEncoder().encodeToString(PAY_PAGE.getBytes(StandardCharsets.UTF_8));
    static final byte[] ADVERT_FILE = "advert".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    /** Whether /selectPay sends the player to a third-party pay. */
    public volatile boolean thirdPay;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private int sequence;

    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on a path, oldest first. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    /** Marks an order paid; no request can do this, only code among the tests. */
    public synchronized void markPaid(String orderId) throws Exception {
        orders.get(orderId).put("status", "1");
    }

    private synchronized void record(String path, JSONObject request) {
        List<JSONObject> list = received.get(path);
        if (list == null) {
            received.put(path, list = new ArrayList<>());
        }
        list.add(request);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                handleGet(exchange, path);
                return;
            }
            JSONObject request = new JSONObject(requestField(exchange));
            JSONObject reply;
            synchronized (this) {
                record(path, request);
                reply = answer(path, request);
            }
            send(exchange, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleGet(HttpExchange exchange, String path) throws Exception {
        record(path, new JSONObject());
        if ("/update/androidData.json".equals(path)) {
            JSONObject entry = new JSONObject().put("name", "androidPay.html")
                    .put("md5", md5(PAY_PAGE_BASE64)).put("url", "web/androidPay.html");
            send(exchange, 200, new JSONObject().put("Content", new JSONArray().put(entry)).toString().getBytes(StandardCharsets.UTF_8));
        } else if ("/web/androidPay.html".equals(path)) {
            send(exchange, 200, PAY_PAGE_BASE64.getBytes(StandardCharsets.UTF_8));
        } else if ("/advert".equals(path)) {
            String query = exchange.getRequestURI().getQuery();
            boolean known;
            synchronized (this) {
                known = query != null && query.startsWith("userID=") && users.containsKey(query.substring(7));
            }
            send(exchange, 200, (known ? ok().put("url", baseUrl() + "/download/advert.bin") : fail("unknown user"))
                    .toString().getBytes(StandardCharsets.UTF_8));
        } else if ("/download/advert.bin".equals(path)) {
            send(exchange, 200, ADVERT_FILE);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/register": {
                String account = request.optString("account");
                if (account.isEmpty()) {
                    do {
                        account = "guest" + (100000 + ++sequence);
                    } while (accountUser(account) != null);
                } else if (accountUser(account) != null) {
                    return fail("账号已存在");
                }
                return login(newUser(account, request.optString("password")));
            }
            case "/login": {
                JSONObject user = accountUser(request.optString("account"));
                if (user == null) {
                    return fail("账号不存在");
                }
                if (!user.getString("password").equals(request.optString("password"))) {
                    return fail("密码错误");
                }
                return login(user);
            }
            case "/thirdLogin": {
                String openId = request.optJSONObject("thirdLogin") == null ? "" : request.getJSONObject("thirdLogin").optString("openId");
                if (openId.isEmpty()) {
                    return fail("缺少openId");
                }
                JSONObject user = accountUser("third_" + openId);
                return login(user == null ? newUser("third_" + openId, "") : user);
            }
            case "/roleLogin":
                return users.containsKey(request.optString("userID")) ? ok() : fail("用户不存在");
            case "/selectPay": {
                if (!users.containsKey(request.optString("userID"))) {
                    return fail("用户不存在");
                }
                String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + ++sequence;
                orders.put(orderId, new JSONObject().put("orderID", orderId).put("status", "0")
                        .put("cpDate", request.optString("cpDate")).put("fee", request.optString("fee")));
                return ok().put("payOrderID", orderId).put("thirdPay", thirdPay);
            }
            case "/queryOrder": {
                JSONArray data = new JSONArray();
                for (String orderId : request.optString("payOrder").split(",")) {
                    JSONObject order = orders.get(orderId);
                    if (order != null) {
                        data.put(new JSONObject().put("orderID", orderId).put("status", order.getString("status"))
                                .put("cpDate", order.getString("cpDate")).put("fee", order.getString("fee")));
                    }
                }
                return ok().put("data", data);
            }
            case "/updateOrder": {
                JSONObject order = orders.get(request.optString("payOrder"));
                if (order == null) {
                    return fail("订单不存在");
                }
                order.put("delivered", true);
                return ok();
            }
            case "/thirdPay":
                return orders.containsKey(request.optString("payOrderID")) ? ok() : fail("订单不存在");
            case "/firstAccess":
                return ok();
            default:
                return null;
        }
    }

    private JSONObject accountUser(String account) {
        for (JSONObject user : users.values()) {
            if (user.optString("account").equals(account)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject newUser(String account, String password) throws Exception {
        String userId = String.valueOf(10000 + users.size() + 1);
        JSONObject user = new JSONObject().put("userID", userId).put("account", account).put("password", password)
                .put("registerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        users.put(userId, user);
        return user;
    }

    private JSONObject login(JSONObject user) throws Exception {
        return ok().put("userID", user.getString("userID")).put("account", user.getString("account"))
                .put("registerTime", user.getString("registerTime"))
                .put("token", md5(user.getString("userID") + System.nanoTime()));
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", "success").put("message", "");
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("result", "fail").put("message", message);
    }

    /** The multipart field "request" of the body. */
    private static String requestField(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int field = body.indexOf("name=\"request\"");
        int start = body.indexOf("\r\n\r\n", field) + 4;
        return body.substring(start, body.indexOf("\r\n" + boundary, start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
