// Stand-in for the shop's HTTP API, the backend at the app's base URL (config/AppConfig), which can't be reached here.
// A small HTTP server on the loopback address (free port) that answers the app's calls from an in-memory store loaded
// from backend/seed.json, in the envelope that GsonRequest parses. The app reaches it as an HTTP proxy: run the app's
// JVM with http.proxyHost=127.0.0.1 and http.proxyPort=<port()>, so requests arrive with absolute URIs
// (http://shop.drugstore.example/login); routes are matched on the path.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ShopServer {

    /** Answers one call with an envelope (see {@link Reply}). */
    public interface Route {
        JsonObject answer(Call call) throws Exception;
    }

    private final Store store;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Set<String> openRoutes = new HashSet<String>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private final Gson gson = new Gson();
    private HttpServer server;

    /** A server over the seed file's data. */
    public ShopServer() {
        this(Store.fromSeed());
    }

    public ShopServer(Store store) {
        this.store = store;
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        NotifyRoutes.register(this);
        SelfServiceRoutes.register(this);
        ProfileRoutes.register(this);
        ReviewRoutes.register(this);
        DemandRoutes.register(this);
        ReportRoutes.register(this);
        DrugRoutes.register(this);
        OrderRoutes.register(this);
        UserRoutes.register(this);
        SettingRoutes.register(this);
        MemberRoutes.register(this);
        QuoteRoutes.register(this);
    }

    /** Serves path for a signed-in account: a call without a valid token is refused (returnCode 1002). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves path without a session (login and the like). */
    public void openRoute(String path, Route route) {
        routes.put(path, route);
        openRoutes.add(path);
    }

    public Store store() {
        return store;
    }

    public ShopServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's HTTP traffic (and the https pages the app reads, as plain http) at this server. */
    public ShopServer proxyThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("java.protocol.handler.pkgs", "backend");
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- sessions ----

    /** Opens a session for the account and returns its token. */
    public synchronized String openSession(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, Store.num(account, "userid"));
        return token;
    }

    /** Ends the session of this token (sign-out). */
    public synchronized void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    private synchronized JsonObject sessionAccount(Call call) {
        String token = call.header("Authorization");
        if (token == null || token.isEmpty()) {
            token = call.header("token"); // FileUploader sends the token under this name
        }
        Long userid = token == null ? null : sessions.get(token);
        return userid == null ? null : store.find("accounts", "userid", userid);
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        Call call = null;
        try {
            call = new Call(exchange);
            Route route = routes.get(call.path);
            if (route == null) {
                System.err.println("ShopServer: no route for " + call.method + " " + call.path);
                status = 404;
                answer = Reply.fail(404, "no such route: " + call.path);
            } else {
                synchronized (store) {
                    if (!openRoutes.contains(call.path)) {
                        call.setAccount(sessionAccount(call));
                    }
                    if (!openRoutes.contains(call.path) && call.account() == null) {
                        answer = Reply.fail(1002, "登录已失效");
                    } else {
                        answer = route.answer(call);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = Reply.fail(0, "服务器错误: " + e);
        }
        boolean page = answer.has(Reply.PAGE_TYPE);
        byte[] body = (page ? answer.get(Reply.PAGE_TEXT).getAsString() : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page ? answer.get(Reply.PAGE_TYPE).getAsString() : "application/json;charset=UTF-8");
        if (call != null) {
            for (Map.Entry<String, String> h : call.responseHeaders().entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Starts the server over the seed data and prints its port. */
    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer().start();
        System.out.println(server.port());
    }
}
