/*
 * Stand-in for the two servers the analytics SDK talks to, which can't be had here:
 * the stats server https://a.stats.example (activation, key config, event upload, install report,
 * account login) and the pay server https://api.example (/pay/ggdirectpay payment logging).
 * Runs on the JDK's own HTTPS server, on port 443 with the key store named by
 * javax.net.ssl.trustStore. Names are pointed here by settings only (jdk.net.hosts.file).
 */
package com.norbelor.server;

import com.calsario.channel.Php2EncryptOperate;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {

    /** System property keys: shared by every class loader (Robolectric sandbox) of this JVM. */
    private static final String RECORD = "standin.received";
    private static final String MODE = "standin.refuse";
    private static final String CONFIG = "standin.config";

    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, String> players = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : null);
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Binds 443 once per JVM; a non-null configPath (keys JSON file) is served from then on. */
    public static synchronized void start(String configPath) {
        if (configPath != null) {
            System.setProperty(CONFIG, configPath);
        }
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RECORD) != null) {
                return;
            }
            System.getProperties().put(RECORD, Collections.synchronizedList(new ArrayList<String>()));
        }
        StandInServer handler = new StandInServer();
        try {
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = new FileInputStream(store);
            keyStore.load(in, password);
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (Exception e) {
            System.out.println("standin: https port 443 not bound: " + e);
        }
    }

    /** Every line printed so far, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> received() {
        List<String> record = (List<String>) System.getProperties().get(RECORD);
        if (record == null) {
            return new ArrayList<String>();
        }
        synchronized (record) {
            return new ArrayList<String>(record);
        }
    }

    /** A test's own switch: "refuse" answers 503, "drop" closes without an answer, null serves again. */
    public static void refuse(String mode) {
        if (mode == null) {
            System.clearProperty(MODE);
        } else {
            System.setProperty(MODE, mode);
        }
    }

    @SuppressWarnings("unchecked")
    private static void print(String line) {
        System.out.println("standin: " + line);
        ((List<String>) System.getProperties().get(RECORD)).add(line);
    }

    @Override
    public void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        try {
            String mode = System.getProperty(MODE);
            if (mode != null) {
                print(mode + " " + path);
                if ("drop".equals(mode)) {
                    return;
                }
                answer(exchange, 503, "refused");
                return;
            }
            Map<String, String> p = params(exchange);
            if (path.equals("/users/activate")) {
                answer(exchange, 200, activate(p.get("device_id")));
            } else if (path.equals("/keys/config")) {
                String configPath = System.getProperty(CONFIG);
                String keys = configPath == null ? "{}" : new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8);
                print("config product=" + p.get("product_id") + " ver=" + keys.hashCode());
                answer(exchange, 200, "{\"config_ver\":\"" + keys.hashCode() + "\",\"keys\":" + keys + "}");
            } else if (path.equals("/events/upload")) {
                upload(p.get("data"));
                answer(exchange, 200, "{\"content\":\"ok\",\"date\":" + System.currentTimeMillis() + "}");
            } else if (path.equals("/install/report")) {
                print("install promotion=" + p.get("promotion_id") + " subc=" + p.get("subc_id") + " pid_c=" + p.get("pid_c")
                        + " referrer=" + p.get("referrer") + " adid=" + p.get("advertising_id") + " user=" + p.get("user_id"));
                answer(exchange, 200, "ok");
            } else if (path.equals("/account/login")) {
                answer(exchange, 200, login(p));
            } else if (path.equals("/pay/ggdirectpay")) {
                answer(exchange, 200, pay(p));
            } else {
                print("unknown " + path);
                answer(exchange, 404, "not found");
            }
        } catch (Exception e) {
            print("error " + path + " " + e);
        } finally {
            exchange.close();
        }
    }

    private synchronized String activate(String deviceId) {
        String user = users.get(deviceId);
        int status = user == null ? 200 : 201;
        if (user == null) {
            user = "U" + (users.size() + 1);
            users.put(deviceId, user);
        }
        print("activate device=" + deviceId + " user=" + user + " status=" + status);
        return "{\"success\":true,\"userId\":\"" + user + "\",\"statusCode\":" + status + "}";
    }

    /** Lines of Util.getDataFormat: net \1 type \1 date \1 key \1 encrypted value \1 extra ; */
    private void upload(String data) {
        for (String line : (data == null ? "" : data).split(";")) {
            String[] f = line.split("\u0001", -1);
            if (f.length == 6) {
                print("event key=" + f[3] + " value=" + Php2EncryptOperate.deencryptByte(f[4]) + " ext=" + f[5] + " type=" + f[1]);
            }
        }
    }

    private synchronized String login(Map<String, String> p) {
        boolean facebook = "2".equals(p.get("type"));
        String who = facebook ? "facebook:" + p.get("open_id") : "guest:" + p.get("device_id");
        String player = players.get(who);
        if (player == null) {
            player = "P" + (players.size() + 1);
            players.put(who, player);
        }
        print("login " + (facebook ? "facebook" : "guest") + " player=" + player + " game=" + p.get("game_key"));
        return "{\"code\":0,\"player_id\":\"" + player + "\",\"game_player_id\":\"" + p.get("game_key") + "-" + player
                + "\",\"token\":\"" + Integer.toHexString(who.hashCode()) + "\"}";
    }

    private String pay(Map<String, String> p) {
        for (String field : new String[] {"cp_player_id", "package_name", "original", "signature"}) {
            if (isEmpty(p.get(field))) {
                print("pay code=1 missing=" + field);
                return "{\"code\":1,\"msg\":\"missing " + field + "\"}";
            }
        }
        print("pay code=0 player=" + p.get("cp_player_id") + " package=" + p.get("package_name") + " original=" + p.get("original")
                + " device=" + p.get("device_info"));
        return "{\"code\":0,\"msg\":\"logged\"}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String form = (query == null ? "" : query) + "&" + body.toString("UTF-8");
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
