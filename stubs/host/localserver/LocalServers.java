/*
 * Test and launcher support for the stand-in of the maker's servers (LocalServer): starts it once
 * per JVM as its own java process, waits until it listens, stops it at JVM exit; lets a test record
 * a purchase, change settings and read what the server recorded.
 * Needs the JVM settings of the pom's ${localserver.jvm} (hosts file and trust store); the key
 * store and the state folder sit beside the trust store.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class LocalServers {
    // Robolectric loads this class once per sandbox: the JVM-wide mark and lock live in the system properties
    public static void Start() {
        synchronized (System.getProperties()) {
            if (System.getProperty("localserver.started") != null) return;
            String trust = System.getProperty("javax.net.ssl.trustStore");
            if (trust == null) throw new IllegalStateException("LocalServers: run the JVM with ${localserver.jvm}");
            File dir = new File(trust).getAbsoluteFile().getParentFile(), log = new File(dir, "server.log");
            try {
                Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                        "-cp", System.getProperty("java.class.path"), LocalServer.class.getName(),
                        new File(dir, "state").getPath(), new File(dir, "server.p12").getPath(),
                        System.getProperty("javax.net.ssl.trustStorePassword"))
                        .redirectError(ProcessBuilder.Redirect.to(log)).start();
                String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
                if (!"READY".equals(line))
                    throw new IllegalStateException("LocalServer did not start: " + Files.readString(log.toPath()));
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try {
                        p.getOutputStream().close();
                        if (!p.waitFor(3, TimeUnit.SECONDS)) p.destroy();
                    } catch (Exception e) {
                        p.destroy();
                    }
                }));
                System.setProperty("localserver.started", "true");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // records a purchase of product ("UQDriving51" = the app's grant, else a sound's ESId) for uid
    public static JSONObject Purchase(Object uid, String Product, String ExpirationDate) {
        return Admin("Purchase", new JSONObject().fluentPut("uid", String.valueOf(uid))
                .fluentPut("Product", Product).fluentPut("ExpirationDate", ExpirationDate));
    }

    // merges keys over data/settings.json, e.g. {"NewestVersion":15} or {"Users":{"<uid>":{"RollbackOrigUid":123}}}
    public static JSONObject Settings(JSONObject Over) {
        return Admin("Settings", Over);
    }

    // Tests, Events, Startups, ESoundWork, Touched, DeletedCars, Purchases, Settings, Uploads {kind: {uid: {name: size}}}
    public static JSONObject Records() {
        return Admin("Records", new JSONObject());
    }

    // while down, the server answers every request of the app 503 (its onFailure paths); Reset brings it up
    public static void Down(boolean down) {
        Admin("Down", new JSONObject().fluentPut("Down", down));
    }

    public static void Reset() {
        Admin("Reset", new JSONObject());
    }

    static JSONObject Admin(String cmd, JSONObject body) {
        Start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/admin/" + cmd).openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
