/*
 * Stand-in for the app's backend (the REST service behind net/ServerService, net/AccountService and the raw
 * Volley/xUtils requests). A small working replacement on the JDK's HTTP server: routes by method and path
 * (with {path} parameters), parses query, form and multipart bodies, keeps its data in memory (Store) and
 * answers JSON in the shape the app's Gson models read. Started by the tests and by the start command.
 */
package com.lorritix.happylife.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HappyServer {

    /** A handler answers a request with an object that is written as JSON (a String as an HTML page, a byte[] as an image). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<String>();
        final Route route;

        Entry(String method, String path, Route route) {
            this.method = method;
            this.route = route;
            StringBuilder regex = new StringBuilder("^");
            Matcher m = Pattern.compile("\\{([^}]+)\\}").matcher(path);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]*?)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last))).append("$");
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    public final Store store;
    /** Paths whose requests fail (answer 500) while listed: the network errors that the tests make. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<Entry> routes = new ArrayList<Entry>();
    private final HttpServer http;
    final File uploads;

    public static HappyServer start() throws IOException {
        return new HappyServer();
    }

    private HappyServer() throws IOException {
        store = new Store();
        uploads = Files.createTempDirectory("happylife-uploads").toFile();
        // the pictures the seed names and new accounts' avatars are one placeholder picture (placeholder.jpg)
        byte[] placeholder = HappyServer.class.getResourceAsStream("placeholder.jpg").readAllBytes();
        Set<String> seedPictures = new HashSet<>();
        Matcher named = Pattern.compile("/uploads/[^\",]+").matcher(
                new String(HappyServer.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8));
        while (named.find()) seedPictures.add(named.group());
        route("GET", "/uploads/{name}", req -> {
            File file = new File(uploads, new File(req.p("name")).getName());
            if (file.exists()) return Files.readAllBytes(file.toPath());
            String path = "/uploads/" + file.getName();
            return seedPictures.contains(path) || store.find("users", "avatar128", path) != null ? placeholder : null;
        });
        CommonRoutes.register(this);
        AccountRoutes.register(this);
        ServeRoutes.register(this);
        OrderRoutes.register(this);
        MallRoutes.register(this);
        StoreRoutes.register(this);
        ServiceRoutes.register(this);
        HelpRoutes.register(this);
        FleaRoutes.register(this);
        CircleRoutes.register(this);
        ActivityRoutes.register(this);
        ImRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
    }

    /** The address the app is pointed at (system property happylife.api). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String path, Route route) {
        routes.add(new Entry(method, path, route));
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(this, ex);
            if (failing.contains(req.path)) throw new IOException("failing " + req.path);
            Object result = null;
            boolean found = false;
            for (Entry e : routes) {
                if (!e.method.equals(req.method)) continue;
                Matcher m = e.pattern.matcher(req.path);
                if (!m.matches()) continue;
                for (int i = 0; i < e.names.size(); i++) {
                    req.pathParams.put(e.names.get(i), m.group(i + 1));
                }
                found = true;
                result = e.route.handle(req);
                break;
            }
            if (!found) {
                status = 404;
                out = ("no route " + req.method + " " + req.path).getBytes(StandardCharsets.UTF_8);
                System.out.println("[server] no route: " + req.method + " " + req.path);
            } else if (result == null) {
                status = 404;
                out = new byte[0];
            } else if (result instanceof String) {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "image/jpeg";
            } else {
                out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
