/*
 * Stand-in for the maker's HTTP(S) servers (p.driveserver.example, p.vendor.example, api.example,
 * p.server.example, service.example, q.server.example; https: p.driveapp.example,
 * api.cartest.example, telemetry.example, p.startup-server.example, q.driveserver.example,
 * q.vendor.example, server.example: the names in the certificate, which answer no plain http). One JDK HttpServer on 127.0.0.1:80 and one HttpsServer
 * on 127.0.0.1:443 share one handler that answers by Host header and path, only the endpoints the
 * app calls. Answers are computed from the request, the data files beside this class (data/) and
 * what the server has stored in its state folder. No purchase is ever made here: only a test's own
 * call to /admin/Purchase (host 127.0.0.1) records one.
 * Usage: java localserver.LocalServer <state dir> <PKCS12 key store> <password>; ends when stdin closes.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer implements HttpHandler {
    static final String[] UPLOAD_KINDS = {"TestDataUpload", "WavSensorDataUpload"};
    File Data, State;
    JSONObject Db = new JSONObject(true);
    Set<String> Tls = new HashSet<>();

    public static void main(String[] args) throws Exception {
        LocalServer me = new LocalServer();
        me.Data = new File(LocalServer.class.getResource("data").toURI());
        me.State = new File(args[0]);
        DeleteTree(me.State);
        me.State.mkdirs();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, args[2].toCharArray());
        }
        for (List<?> san : ((X509Certificate) ks.getCertificate("localserver")).getSubjectAlternativeNames())
            if (Integer.valueOf(2).equals(san.get(0))) me.Tls.add((String) san.get(1));
        me.Tls.remove("localhost");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        } catch (IOException e) {
            System.err.println("LocalServer: ports 80/443 on 127.0.0.1 not free: " + e);
            System.exit(1);
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", me);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("READY");
        System.out.flush();
        while (System.in.read() >= 0) ;
        System.exit(0);
    }

    // ---- one request: parameters from the query, a JSON body, a form or a multipart body ----
    static class Req {
        String Host, Path, Method;
        JSONObject P = new JSONObject(true);
        Map<String, byte[]> Files = new HashMap<>();
        int Code = 200;
        byte[] Out;
        String Type = "application/json; charset=utf-8", Disposition;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.Method = ex.getRequestMethod();
            r.Path = ex.getRequestURI().getPath();
            r.Host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
            Form(r.P, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (ctype.startsWith("multipart/form-data"))
                Multipart(r, body, ctype.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (text.startsWith("{"))
                r.P.putAll(JSON.parseObject(text, Feature.OrderedField));
            else
                Form(r.P, text);
            synchronized (this) {   // answers are written out before another request changes what they hold
                Object answer = ex instanceof HttpsExchange || !Tls.contains(r.Host) ? Dispatch(r) : null;
                if (answer != null) r.Out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
            if (r.Out == null) {
                r.Code = 404;
                r.Out = "{\"errorCode\":404}".getBytes(StandardCharsets.UTF_8);
            }
            System.err.printf("%s %s%s %s -> %d%n", r.Method, r.Host, r.Path, r.P.toJSONString(), r.Code);
            ex.getResponseHeaders().set("Content-Type", r.Type);
            if (r.Disposition != null) ex.getResponseHeaders().set("Content-Disposition", r.Disposition);
            boolean head = r.Method.equals("HEAD");
            ex.sendResponseHeaders(r.Code, head ? -1 : r.Out.length == 0 ? -1 : r.Out.length);
            if (!head) try (OutputStream os = ex.getResponseBody()) {
                os.write(r.Out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static void Form(JSONObject p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // multipart/form-data as bytes: text parts into P, file parts into Files
    static void Multipart(Req r, byte[] body, String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            int headEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = s.substring(start, headEnd);
            String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next);
            if (head.contains("filename=")) {
                r.Files.put(name, value);
                r.P.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                r.P.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    // ---- routes: host + path ----
    Object Dispatch(Req r) throws IOException {
        JSONObject p = r.P;
        String uid = p.getString("uid");
        if (Db.getBooleanValue("Down") && !r.Host.equals("127.0.0.1")) { // LocalServers.Down(true)
            r.Code = 503;
            return new JSONObject().fluentPut("errorCode", 503);
        }
        switch (r.Host + r.Path) {
            case "p.startup-server.example/tsvr/DispOptionStartUP":
            case "p.driveserver.example/tsvr/DispOptionStartUP":
            case "p.vendor.example/tsvr/DispOptionStartUP":
                return StartUP(p);
            case "p.startup-server.example/tsvr/DownloadOrigStorageFile":
                return DownloadOrigStorageFile(r, uid, Str(p, "lastfilename"));
            case "q.driveserver.example/TestDataUpload/ListFileSize/phone/Android":
                return ListFileSize("TestDataUpload", uid);
            case "q.vendor.example/WavSensorDataUpload/ListFileSize/phone/Android":
                return ListFileSize("WavSensorDataUpload", uid);
            case "q.driveserver.example/TestDataUpload/UploadFile/phone/Android":
                return UploadFile(r, "TestDataUpload", Str(p, "DateNum"));
            case "q.vendor.example/WavSensorDataUpload/UploadFile/phone/Android":
                return UploadFile(r, "WavSensorDataUpload", Str(p, "FileName"));
            case "q.driveserver.example/TestDataUpload/DelUploadFile/phone/Android":
                File f = UploadDir("TestDataUpload", uid, Str(p, "DateNum"));
                return Ok("Deleted", f != null && f.delete());
            case "api.example/tsvr/VehicleDynamicResult":
            case "p.driveapp.example/tsvr/VehicleDynamicResult":
            case "telemetry.example/tsvr/VehicleDynamicResult":
                return VehicleDynamicResult(p, uid);
            case "api.cartest.example/tsvr/NewCarDetection":
                if (Str(p, "CMD").equals("DelCar")) Add("DeletedCars", Pick(p, "uid", "CarName"));
                else if (!Str(p, "CMD").equals("QueryCarList")) return null;
                return new JSONObject(true).fluentPut("errorCode", 0).fluentPut("CarList", CarList(uid));
            case "server.example/tsvr/NewESound":
                return NewESound(p, uid);
            case "server.example/tsvr/ReportESoundWork":
                Add("ESoundWork", Stamp(p));
                return Ok(null, null);
            case "p.server.example/tsvr/QueryCarBrandTitleList":
            case "service.example/tsvr/QueryCarModelTitleList":
            case "service.example/tsvr/QueryCarSerialTitleList":
                return CarTitles(r.Path.substring(r.Path.lastIndexOf('/') + 1), p);
            case "q.server.example/CarModelList/GetCarTypeLogo/phone/Android":
                return CarTypeLogo(Str(p, "cartype"));
        }
        if (r.Host.equals("127.0.0.1") || r.Host.equals("localhost")) return Admin(r.Path, p);
        return ServeFile(r);
    }

    // ---- start-up settings and the grant ----
    JSONObject Settings() {
        JSONObject s = Read("settings.json");
        s.putAll(JSON.parseObject(JSON.toJSONString(Obj(Db, "Settings")), Feature.OrderedField));
        return s;
    }

    JSONObject Grant(String uid) {
        JSONObject buy = Purchase(uid, "UQDriving51");
        return new JSONObject(true).fluentPut("GrantToUQDriving51", buy != null)
                .fluentPut("ExpirationDateUQDriving51", buy == null ? "" : Str(buy, "ExpirationDate"));
    }

    JSONObject Purchase(String uid, String product) {
        for (Object o : Arr(Db, "Purchases")) {
            JSONObject b = (JSONObject) o;
            if (Str(b, "uid").equals(uid) && Str(b, "Product").equals(product)) return b;
        }
        return null;
    }

    Object StartUP(JSONObject p) {
        String uid = Str(p, "uid"), mode = Str(p, "Mode");
        Add("Startups", Stamp(Pick(p, "uid", "Mode", "ESId", "Version", "FuncVersion")));
        JSONObject s = Settings(), ret = new JSONObject(true);
        if (mode.equals("ReqUQDriving51Grant")) {
            JSONObject page = Obj(s, "GrantPage");
            Obj(page, "PayFunc").put("Content", Str(Obj(page, "PayFunc"), "Content") + "?uid=" + uid);
            Obj(page, "ShareInfo").put("URL", Str(Obj(page, "ShareInfo"), "URL") + "?uid=" + uid);
            ret.putAll(page);
        } else if (!mode.equals("QueryOnlyGrantInfo") && !mode.equals("GrantToUseT")) {
            ret.putAll(Obj(s, "Startup"));
            JSONObject user = Obj(Obj(s, "Users"), uid);
            ret.putAll(user);
            ret.put("ReqVersion", new JSONObject().fluentPut("Version", s.getIntValue("NewestVersion")));
            ret.put("RollbackOrigUid", user.containsKey("RollbackOrigUid")
                    ? new JSONObject().fluentPut("OrigUid", Num(user, "RollbackOrigUid")) : new JSONObject());
        }
        ret.put("Grant", Grant(uid));
        return ret;
    }

    // ---- uploaded files, kept per kind and user ----
    File UploadDir(String kind, String uid, String name) {
        if (uid == null || !uid.matches("[0-9A-Za-z_-]+")) return null;
        File d = new File(new File(State, kind), uid);
        if (name == null) return d;
        return name.isEmpty() || !name.equals(new File(name).getName()) || name.startsWith(".") ? null : new File(d, name);
    }

    Object ListFileSize(String kind, String uid) {
        JSONArray list = new JSONArray();
        File d = UploadDir(kind, uid, null);
        String[] names = d == null ? null : d.list();
        if (names != null) {
            Arrays.sort(names);
            for (String n : names) list.add(new JSONObject().fluentPut(n, new File(d, n).length()));
        }
        return new JSONObject(true).fluentPut("errorCode", 0).fluentPut("FileList", list);
    }

    Object UploadFile(Req r, String kind, String name) throws IOException {
        byte[] bytes = r.Files.get("userfile");
        File f = UploadDir(kind, Str(r.P, "uid"), name);
        if (bytes == null || f == null) {
            r.Code = 400;
            return new JSONObject().fluentPut("errorCode", 1);
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return Ok("FileSize", bytes.length);
    }

    Object DownloadOrigStorageFile(Req r, String uid, String last) throws IOException {
        File d = UploadDir("TestDataUpload", uid, null);
        String[] names = d == null ? null : d.list();
        if (names == null) return null;
        Arrays.sort(names);
        for (String n : names) {
            if ((n + ".bin").compareTo(last) <= 0) continue;
            r.Out = Files.readAllBytes(new File(d, n).toPath());
            r.Type = "application/octet-stream";
            r.Disposition = "attachment; filename=\"" + n + ".bin\"";
            return null;
        }
        return null;
    }

    // ---- driving tests, their events and scores ----
    Object VehicleDynamicResult(JSONObject p, String uid) {
        String cmd = Str(p, "CMD");
        switch (cmd) {
            case "Driving51Startup":
                return Obj(Settings(), "Driving51Startup");
            case "Driving51Working":
                JSONObject test = null;
                for (Object o : Arr(Db, "Tests")) {
                    JSONObject t = (JSONObject) o;
                    if (Str(t, "uid").equals(uid) && Str(t, "CarName").equals(Str(p, "CarName"))
                            && Num(t, "BeginWorkTime") == Num(p, "BeginWorkTime")) test = t;
                }
                if (test == null) {
                    test = Stamp(Pick(p, "uid", "CarName", "CarType", "CarModel", "CarVendor", "CylinderNum", "TaskName", "Position"));
                    test.put("BeginWorkTime", Num(p, "BeginWorkTime"));
                    test.put("Reports", 0);
                    Add("Tests", test);
                }
                if (p.containsKey("RunningTime")) {
                    for (String k : new String[]{"RunningTime", "DrivingTime", "DrivingTime50", "DrivingTime50P", "DrivingTime80"})
                        test.put(k, Num(p, k));
                    test.put("DrivingMetre", Dbl(p, "DrivingMetre"));
                }
                test.put("Reports", test.getIntValue("Reports") + 1);
                return Ok(null, null);
            case "CommitTestData":
                Add("Events", Stamp(p));
                return Ok(null, null);
            case "Driving51Score":
                return new JSONObject().fluentPut("Driving51Score", ScoreRows(uid, Str(p, "CarName")));
            case "Driving51ScoreList":
                JSONArray rows = new JSONArray();
                for (String car : Cars(uid))
                    rows.add(new JSONObject(true).fluentPut("Type", "VDScore").fluentPut("CarName", car)
                            .fluentPut("Result", Score(Select("Events", uid, car))[0] + "分"));
                return new JSONObject().fluentPut("Driving51ScoreList", rows);
            case "":
                Add("Touched", Stamp(Pick(p, "uid", "DateNum")));
                return Ok(null, null);
        }
        return null;
    }

    // the user's car names, newest test first
    java.util.List<String> Cars(String uid) {
        java.util.List<String> cars = new java.util.ArrayList<>();
        JSONArray tests = Arr(Db, "Tests");
        for (int i = tests.size() - 1; i >= 0; i--) {
            JSONObject t = tests.getJSONObject(i);
            if (Str(t, "uid").equals(uid) && !cars.contains(Str(t, "CarName"))) cars.add(Str(t, "CarName"));
        }
        return cars;
    }

    JSONArray Select(String table, String uid, String car) {
        JSONArray ret = new JSONArray();
        for (Object o : Arr(Db, table)) {
            JSONObject t = (JSONObject) o;
            if (Str(t, "uid").equals(uid) && Str(t, "CarName").equals(car)) ret.add(t);
        }
        return ret;
    }

    // {score, 急刹车, 急加速, 急弯, car sickness}: 5 points off per harsh event, 10 sickness points per brake or turn
    static int[] Score(JSONArray events) {
        int[] n = new int[5];
        for (Object o : events) {
            JSONObject e = (JSONObject) o;
            if (!Str(e, "Type").startsWith("HiAccBrake")) continue;
            int i = Arrays.asList("急刹车", "急加速", "急弯").indexOf(Str(e, "Reason"));
            if (i >= 0) n[i + 1]++;
        }
        n[0] = Math.max(0, 100 - 5 * (n[1] + n[2] + n[3]));
        n[4] = Math.min(100, 10 * (n[1] + n[3]));
        return n;
    }

    JSONArray ScoreRows(String uid, String car) {
        JSONArray rows = new JSONArray();
        if (car.isEmpty() && !Cars(uid).isEmpty()) car = Cars(uid).get(0);
        JSONArray tests = Select("Tests", uid, car), events = Select("Events", uid, car);
        if (tests.isEmpty() && events.isEmpty()) return rows;
        int[] n = Score(events);
        JSONObject title = new JSONObject(true).fluentPut("Type", "VDScoreTitle").fluentPut("Title", car)
                .fluentPut("SubTitle", String.format("共%d次测试，%d个事件", tests.size(), events.size()))
                .fluentPut("CarName", car).fluentPut("DateNum", car.length() >= 10 ? car.substring(0, 10) : "");
        for (String k : new String[]{"CarType", "CarModel", "CarVendor"})
            title.put(k, tests.isEmpty() ? "" : Str(tests.getJSONObject(tests.size() - 1), k));
        for (String k : new String[]{"RunningTime", "DrivingTime", "DrivingTime50", "DrivingTime50P", "DrivingTime80"}) {
            long sum = 0;
            for (Object t : tests) sum += Num((JSONObject) t, k);
            title.put(k, sum);
        }
        double metre = 0;
        for (Object t : tests) metre += Dbl((JSONObject) t, "DrivingMetre");
        title.put("DrivingMetre", metre);
        title.put("Score", String.valueOf(n[0]));
        title.put("ScoreTips", String.format("急刹车%d次 急加速%d次 急弯%d次", n[1], n[2], n[3]));
        title.put("CarSicknessScore", String.valueOf(n[4]));
        title.put("CarSicknessScoreTips", n[4] < 30 ? "乘坐舒适" : n[4] < 60 ? "略有不适" : "容易晕车");
        rows.add(title);
        for (Object o : events) {
            JSONObject e = (JSONObject) o;
            String reason = Str(e, "Reason");
            rows.add(new JSONObject(true).fluentPut("Type", "ReportAll2")
                    .fluentPut("DataName", reason.isEmpty() ? Str(e, "Type") : reason)
                    .fluentPut("DataResult", Str(e, "Time").substring(11))
                    .fluentPut("ExtDataInfo", e.containsKey("GPSSpeed") ? "车速" + Str(e, "GPSSpeed") + "km/h" : ""));
        }
        return rows;
    }

    // customer cars of the test-drive records: the car names of the user's tests without their date
    JSONArray CarList(String uid) {
        JSONArray list = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Object o : Arr(Db, "DeletedCars"))
            if (Str((JSONObject) o, "uid").equals(uid)) seen.add(Str((JSONObject) o, "CarName"));
        for (String car : Cars(uid)) {
            String name = car.replaceFirst("^\\d{4}-\\d{2}-\\d{2}", "");
            if (name.isEmpty() || !seen.add(name)) continue;
            JSONArray tests = Select("Tests", uid, car);
            JSONObject t = tests.getJSONObject(tests.size() - 1);
            list.add(Pick(t, "CarType", "CarModel", "CarVendor").fluentPut("CarName", name)
                    .fluentPut("DateNum", car.substring(0, car.length() - name.length())));
        }
        return list;
    }

    // ---- engine sounds ----
    Object NewESound(JSONObject p, String uid) {
        switch (Str(p, "CMD")) {
            case "QueryESoundList":
                JSONArray list = JSON.parseArray(new String(ReadData("esound.json"), StandardCharsets.UTF_8));
                for (Object o : list) {
                    JSONObject s = (JSONObject) o;
                    s.put("Enable", s.getIntValue("Price") == 0 || Purchase(uid, Str(s, "ESId")) != null);
                }
                return new JSONObject(true).fluentPut("errorCode", 0).fluentPut("ESoundList", list);
            case "QueryFileList":
                String type = Str(p, "FileType");
                JSONArray files = new JSONArray();
                File[] fl = type.equals("ESoundConfig") || type.equals("ESoundWav")
                        ? new File(Data, "www/server.example/" + type).listFiles() : null;
                if (fl != null) {
                    Arrays.sort(fl);
                    for (File f : fl)
                        files.add(new JSONObject(true).fluentPut("FileName", f.getName()).fluentPut("FileSize", f.length())
                                .fluentPut("url", "https://server.example/" + type + "/" + f.getName()));
                }
                return new JSONObject(true).fluentPut("errorCode", 0).fluentPut("FileList", files);
            case "ReportESoundWork":
                Add("ESoundWork", Stamp(p));
                return Ok(null, null);
        }
        return null;
    }

    // ---- car catalogue: brand -> type (modelTitle) -> model (serialTitle) ----
    Object CarTitles(String what, JSONObject p) {
        String q = Str(p, "QueryString").toLowerCase();
        JSONArray ret = new JSONArray();
        String key = what.equals("QueryCarBrandTitleList") ? "brandTitle" : what.equals("QueryCarModelTitleList") ? "modelTitle" : "serialTitle";
        for (Object b : JSON.parseArray(new String(ReadData("cars.json"), StandardCharsets.UTF_8))) {
            JSONObject brand = (JSONObject) b;
            java.util.List<String> titles = new java.util.ArrayList<>();
            if (key.equals("brandTitle")) titles.add(Str(brand, "Brand"));
            for (Object m : Arr(brand, "Models")) {
                JSONObject model = (JSONObject) m;
                if (key.equals("modelTitle") && Str(brand, "Brand").equals(Str(p, "carBrandTitle"))) titles.add(Str(model, "Model"));
                if (key.equals("serialTitle") && Str(model, "Model").equals(Str(p, "carModelTitle")))
                    titles.addAll(Arr(model, "Serials").toJavaList(String.class));
            }
            for (String t : titles)
                if (t.toLowerCase().contains(q)) ret.add(new JSONObject().fluentPut(key, t));
        }
        return new JSONObject().fluentPut(Character.toLowerCase(what.charAt(5)) + what.substring(6), ret);
    }

    Object CarTypeLogo(String cartype) {
        JSONObject ret = new JSONObject(true).fluentPut("CarType", cartype);
        for (Object b : JSON.parseArray(new String(ReadData("cars.json"), StandardCharsets.UTF_8))) {
            JSONObject brand = (JSONObject) b;
            boolean hit = Str(brand, "Brand").equals(cartype);
            for (Object m : Arr(brand, "Models")) hit |= Str((JSONObject) m, "Model").equals(cartype);
            if (hit) ret.put("Logo", "http://q.server.example/logo/" + Str(brand, "Logo"));
        }
        return ret;
    }

    // ---- small files beside the server, under data/www/<host>/ ----
    Object ServeFile(Req r) throws IOException {
        if (!r.Method.equals("GET") && !r.Method.equals("HEAD")) return null;
        File root = new File(Data, "www/" + r.Host), f = new File(root, r.Path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) return null;
        r.Out = Files.readAllBytes(f.toPath());
        String n = f.getName();
        r.Type = n.endsWith(".png") ? "image/png" : n.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        return null;
    }

    // ---- only tests call these (host 127.0.0.1) ----
    Object Admin(String path, JSONObject p) {
        switch (path) {
            case "/admin/Purchase":
                Add("Purchases", Stamp(Pick(p, "uid", "Product", "ExpirationDate")));
                return Grant(Str(p, "uid"));
            case "/admin/Settings":
                Db.put("Settings", Obj(Db, "Settings").fluentPutAll(p));
                return Settings();
            case "/admin/Records":
                JSONObject rec = Db.clone(), up = new JSONObject(true);
                for (String kind : UPLOAD_KINDS) {
                    JSONObject users = new JSONObject(true);
                    String[] uids = new File(State, kind).list();
                    if (uids != null) for (String u : uids) {
                        JSONObject sizes = new JSONObject(true);
                        for (File f : new File(new File(State, kind), u).listFiles()) sizes.put(f.getName(), f.length());
                        users.put(u, sizes);
                    }
                    up.put(kind, users);
                }
                return rec.fluentPut("Uploads", up);
            case "/admin/Down":
                Db.put("Down", p.getBooleanValue("Down"));
                return Ok(null, null);
            case "/admin/Reset":
                Db = new JSONObject(true);
                for (String kind : UPLOAD_KINDS) DeleteTree(new File(State, kind));
                return Ok(null, null);
        }
        return null;
    }

    // ---- helpers ----
    void Add(String table, JSONObject row) {
        JSONArray a = Arr(Db, table);
        a.add(row);
        Db.put(table, a);
    }

    byte[] ReadData(String name) {
        try {
            return Files.readAllBytes(new File(Data, name).toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject Read(String name) {
        return JSON.parseObject(new String(ReadData(name), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    static JSONObject Ok(String key, Object value) {
        JSONObject o = new JSONObject(true).fluentPut("errorCode", 0);
        return key == null ? o : o.fluentPut(key, value);
    }

    static JSONObject Stamp(JSONObject row) {
        return new JSONObject(true).fluentPutAll(row).fluentPut("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    static JSONObject Pick(JSONObject p, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (p.containsKey(k)) o.put(k, p.get(k));
        return o;
    }

    static String Str(JSONObject o, String k) {
        Object v = o == null ? null : o.get(k);
        return v == null ? "" : v.toString();
    }

    static JSONObject Obj(Object o, String k) {
        JSONObject v = o == null ? null : ((JSONObject) o).getJSONObject(k);
        return v == null ? new JSONObject(true) : v;
    }

    static JSONArray Arr(JSONObject o, String k) {
        JSONArray v = o.getJSONArray(k);
        return v == null ? new JSONArray() : v;
    }

    // numbers arrive as JSON numbers or strings (RequestParams.put(k, int/long))
    static double Dbl(JSONObject o, String k) {
        try {
            return new BigDecimal(Str(o, k).trim()).doubleValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long Num(JSONObject o, String k) {
        return (long) Dbl(o, k);
    }

    static void DeleteTree(File f) {
        File[] list = f.listFiles();
        if (list != null) for (File c : list) DeleteTree(c);
        f.delete();
    }
}
