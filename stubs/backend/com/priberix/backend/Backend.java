// Stand-in for the app's backend (open.shop.example) and the camera cloud's token service (open.ys7.com):
// an HTTP server on 127.0.0.1:80 and an HTTPS server on 127.0.0.1:443 (stubs/hosts points both names here).
// Tests call Backend.start() (idempotent), Backend.state() to look at or change the records, Backend.reset() for the seed.
package com.priberix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class Backend {

    private static HttpServer http;
    private static HttpsServer https;
    private static volatile BackendState state;

    private Backend() {
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) return;
        state();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        try {
            InetAddress local = InetAddress.getLoopbackAddress();
            http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", Backend::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    /** Puts every record back to the seed and drops sessions, aliases, codes and commands. */
    public static synchronized void reset() {
        state = BackendState.load("stubs/backend/seed.json");
    }

    /** The live state (tokens, aliases, validCodes, gateCommands, cameraTokens, data records). */
    public static BackendState state() {
        if (state == null) reset();
        return state;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // made by build/tls.sh next to the trust store surefire's argLine names
        File trust = new File(System.getProperty("javax.net.ssl.trustStore"));
        try (InputStream in = new FileInputStream(new File(trust.getParentFile(), "server.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Neither the Host header nor the port chooses the service: both host names reach this one
     * handler, so the camera-token path and the /app/ paths answer under either name, whereas the
     * camera cloud's own token host serves only its own API.
     */
    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (!(ex instanceof HttpsExchange)) state().plainCalls.add(path);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") || path.startsWith("/study/")) {
                serveFile(ex, path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            String answer;
            if (path.equals("/api/lapp/token/get")) {
                answer = BackendCalls.cameraToken(state(), form.get("appKey"), form.get("appSecret"));
            } else if (path.startsWith("/app/")) {
                String name = path.startsWith("/app/proxy/") ? path.substring("/app/proxy/".length()) : path.substring(1);
                answer = BackendCalls.call(state(), name, form.get("param"), ex.getRequestHeaders().getFirst("token"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Files the app downloads or plays: the update APK, recheck videos, preview and photo images, the study page. */
    private static void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/study/")) {
            send(ex, 200, "text/html;charset=UTF-8", studyPage(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (name.endsWith(".mp4")) {
            // a placeholder clip: the MP4 header boxes (ftyp, free) only
            byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                    0, 0, 0, 8, 'f', 'r', 'e', 'e'};
            send(ex, 200, "video/mp4", clip);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The newer version's package: an archive of the seeded version's name and 64 KB of payload (so the download shows progress). */
    private static byte[] apk() throws IOException {
        JSONObject v = state().data.getJSONObject("appVersion");
        byte[] payload = new byte[65536];
        new Random(v.getLongValue("version")).nextBytes(payload);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : new String[]{"AndroidManifest.xml", "assets/payload.bin"}) {
                ZipEntry e = new ZipEntry(name);
                e.setTime(1500000000000L); // so every download of one version is the same file
                zip.putNextEntry(e);
                zip.write(e.getName().startsWith("assets") ? payload
                        : ("package com.priberix.bee version " + v.getString("versionName")).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    /** The study platform page (getUnifiedAppUrl + "&cookie=" JSON with the token); viewing it reads the user's plans. */
    private static String studyPage(String query) {
        Map<String, String> q = form(query == null ? "" : query);
        BackendState s = state();
        StringBuilder html = new StringBuilder("<html><head><title>学习平台</title></head><body>");
        synchronized (s) {
            String token = null;
            try {
                token = JSON.parseObject(q.get("cookie")).getString("token");
            } catch (RuntimeException ignored) {
            }
            JSONObject user = s.userByToken(token);
            if (user == null) return html.append("<p>登录已失效，请重新登录</p></body></html>").toString();
            html.append("<h1>").append(user.getString("userName")).append("的学习计划</h1><ul>");
            for (JSONObject plan : s.list("studyPlans")) {
                if (!plan.getString("userId").equals(user.getString("userId"))) continue;
                html.append("<li>").append(plan.getString("title")).append(plan.getBooleanValue("read") ? "" : " (新)").append("</li>");
                plan.put("read", true);
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
