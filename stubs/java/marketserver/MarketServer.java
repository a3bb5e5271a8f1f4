// Stand-in for the app-store server (https://api4.market.example) and the device backend of
// com/weltavel/device/ApiConstants: answers the endpoints of api/AppApi.kt and api/MiscApi.kt from
// marketserver/market.json, and serves /files/: generated PNGs, APKs built by aapt, a video.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketServer {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** The data set; tests may edit it before requests. Answers are computed from it at each request. */
    public final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Map<String, byte[]> apks = new HashMap<>();
    private int uploadId;

    private MarketServer(HttpServer server) throws IOException {
        this.server = server;
        try (Reader r = new InputStreamReader(MarketServer.class.getResourceAsStream("market.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, JsonObject.class);
        }
    }

    public static MarketServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            MarketServer s = new MarketServer(http);
            http.createContext("/", s::handle);
            http.setExecutor(s.executor);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** Parameters (query, form fields, or a JSON body: its fields, else "body") of each request to an
     *  endpoint, oldest first. The name is the path's last segment, case-insensitive; the
     *  APPPackage/GetAppPackageList variant is "GetAppPackageListByCode". */
    public synchronized List<Map<String, String>> posted(String endpointName) {
        List<Map<String, String>> l = requests.get(endpointName.toLowerCase(Locale.ROOT));
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("\\s", "");
            if (path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            String lower = path.toLowerCase(Locale.ROOT);
            String name = lower.substring(lower.lastIndexOf('/') + 1);
            if (lower.endsWith("/apppackage/getapppackagelist")) name += "bycode";
            JsonObject answer;
            synchronized (this) {
                requests.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
                answer = answer(name, p);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String base = baseUrl() + "/files/";
            String json = answer.toString().replace("\"/files/", "\"" + base).replace("|/files/", "|" + base);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "getapplist": {
                String kw = p.getOrDefault("keyWords", "").toLowerCase(Locale.ROOT);
                String code = p.getOrDefault("categoryCode", "");
                int cat = num(p, "categoryID", 0);
                List<JsonObject> r = new ArrayList<>();
                for (JsonObject a : list("Apps")) {
                    JsonObject sub = find("Categories", "APPCategoryID", num(a, "CategoryID"));
                    int top = sub == null ? 0 : num(sub, "ParentID");
                    JsonObject topCat = find("Categories", "APPCategoryID", top);
                    if (!(str(a, "AppTitle") + "\n" + str(a, "AppSubTitle")).toLowerCase(Locale.ROOT).contains(kw)
                            || cat != 0 && cat != num(a, "CategoryID") && cat != top
                            || !code.isEmpty() && !(sub != null && code.equalsIgnoreCase(str(sub, "CategoryCode"))
                                || topCat != null && code.equalsIgnoreCase(str(topCat, "CategoryCode")))
                            || num(p, "isTop", 0) == 1 && num(a, "IsTop") != 1
                            || num(p, "isHot", 0) == 1 && num(a, "IsHot") != 1) continue;
                    r.add(a);
                }
                return ok(page(r, num(p, "pageSize", 10), num(p, "pageIndex", 1)));
            }
            case "getapplistbyappkey": {
                Set<String> keys = new HashSet<>();
                for (JsonElement e : new Gson().fromJson(p.getOrDefault("body", "[]"), JsonArray.class)) keys.add(e.getAsString());
                JsonArray r = new JsonArray();
                for (JsonObject a : list("Apps")) if (keys.contains(str(a, "AppKey"))) r.add(a);
                return ok(r);
            }
            case "getappdetail": {
                JsonObject a = find("Apps", "AppID", num(p, "appId", -1));
                if (a == null) return error("未找到该应用");
                JsonObject info = new JsonObject(), r = new JsonObject();
                info.add("AppID", a.get("AppID"));
                info.addProperty("AppDiscription", str(a, "AppDiscription"));
                info.addProperty("AppImages", str(a, "AppImages"));
                r.add("APP", a);
                r.add("AppInfo", info);
                return ok(r);
            }
            case "downloadapps":
            case "updateappdownloadcount":
                for (String id : p.getOrDefault("AppIDs", "").split(",")) {
                    JsonObject a = find("Apps", "AppID", parse(id, -1));
                    if (a != null) a.addProperty("DownLoadCount", num(a, "DownLoadCount") + 1);
                }
                return ok(new JsonPrimitive(""));
            case "getguessapplist": {
                List<JsonObject> r = list("Apps");
                r.sort((x, y) -> num(y, "DownLoadCount") - num(x, "DownLoadCount"));
                return ok(page(r, num(p, "count", 10), 1));
            }
            case "getrelevantapplist": {
                JsonObject a = find("Apps", "AppID", num(p, "appId", -1));
                if (a == null) return error("未找到该应用");
                List<JsonObject> rel = new ArrayList<>(), others = new ArrayList<>();
                for (JsonObject o : list("Apps"))
                    if (o != a) (num(o, "CategoryID") == num(a, "CategoryID") ? rel : others).add(o);
                others.sort((x, y) -> num(y, "DownLoadCount") - num(x, "DownLoadCount"));
                JsonObject r = new JsonObject();
                int size = num(p, "pageSize", 10), index = num(p, "pageIndex", 1);
                r.add("RelevantList", page(rel, size, index));
                r.add("OthersDownloadList", page(others, size, index));
                return ok(r);
            }
            case "getappcategorysonlist": {
                String code = p.getOrDefault("categoryCode", "");
                JsonArray r = new JsonArray();
                for (JsonObject top : list("Categories")) {
                    if (num(top, "ParentID") != 0 || !code.isEmpty() && !code.equalsIgnoreCase(str(top, "CategoryCode"))) continue;
                    JsonArray sons = new JsonArray();
                    for (JsonObject c : list("Categories")) if (num(c, "ParentID") == num(top, "APPCategoryID")) sons.add(c);
                    JsonObject o = new JsonObject();
                    o.add("APPCategory", top);
                    o.add("SonAppCategory", sons);
                    r.add(o);
                }
                return ok(r);
            }
            case "getapppackagelist": {
                String kw = p.getOrDefault("keyWords", "");
                List<JsonObject> r = new ArrayList<>();
                for (JsonObject k : list("Packages")) if (str(k, "APPPackageName").contains(kw)) r.add(pkg(k));
                return ok(page(r, num(p, "pageSize", 10), num(p, "pageIndex", 1)));
            }
            case "getapppackagelistbycode": {
                JsonArray r = new JsonArray();
                for (JsonObject k : list("Packages"))
                    if (k.has("CategoryCode") && str(k, "CategoryCode").equalsIgnoreCase(p.getOrDefault("categoryCode", ""))
                            && (num(p, "isTop", 0) != 1 || num(k, "IsTop") == 1)) r.add(withList(k));
                return ok(r);
            }
            case "getapppackagedetail": {
                JsonObject k = find("Packages", "APPPackageID", num(p, "appPackageID", -1));
                return k == null ? error("未找到该专题") : ok(withList(k));
            }
            case "getapppackagedetailbypackagecode":
                for (JsonObject k : list("Packages"))
                    if (str(k, "PackageCode").trim().equals(p.getOrDefault("packageCode", "").trim())) return ok(withList(k));
                return error("未找到该专题");
            case "calculationcount": {
                JsonObject r = new JsonObject();
                r.addProperty("id", ++uploadId);
                return ok(r);
            }
            case "getarticlelist": {
                String code = p.getOrDefault("Code", "");
                List<JsonObject> r = new ArrayList<>();
                for (JsonObject a : list("Articles")) if (code.isEmpty() || code.equalsIgnoreCase(str(a, "ArticleChannelCode"))) r.add(a);
                return ok(page(r, num(p, "PageSize", 10), num(p, "PageIndex", 1)));
            }
            case "getadvertlistbyspacecode": {
                JsonArray r = new JsonArray();
                for (JsonObject a : list("Adverts")) if (str(a, "AdvertSpaceCode").equals(p.get("AdvertSpaceCode"))) r.add(a);
                return ok(r);
            }
            case "getappversion": {
                JsonObject newest = null;
                for (JsonObject v : list("AppVersions")) if (newest == null || num(v, "Version") > num(newest, "Version")) newest = v;
                return newest == null ? error("暂无版本信息") : ok(newest);
            }
            case "installapp":
            case "addopinion":
            case "mapping":
            case "addhardwareinfo":
                return ok(new JsonPrimitive(""));
            default:
                return null;
        }
    }

    private JsonObject pkg(JsonObject k) {
        JsonObject o = k.deepCopy();
        JsonArray apps = new JsonArray();
        double size = 0;
        for (JsonElement id : k.getAsJsonArray("AppIDs")) {
            JsonObject a = find("Apps", "AppID", id.getAsInt());
            if (a == null) continue;
            apps.add(a);
            size += a.get("Size").getAsDouble();
        }
        o.add("AppList", apps);
        o.addProperty("APPCount", apps.size());
        o.addProperty("APPSize", Math.round(size / 104857.6) / 10.0);
        o.addProperty("SizeUnit", "MB");
        return o;
    }

    private JsonObject withList(JsonObject k) {
        JsonObject o = new JsonObject(), pk = pkg(k);
        o.add("AppPackage", pk);
        o.add("AppList", pk.get("AppList"));
        return o;
    }

    private static JsonObject ok(JsonElement d) {
        return envelope("10000000", d);
    }

    /** "00000063": the client shows Data as the message. */
    private static JsonObject error(String message) {
        return envelope("00000063", new JsonPrimitive(message));
    }

    private static JsonObject envelope(String code, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", code);
        o.add("Data", d);
        return o;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String key, String field, int id) {
        for (JsonObject o : list(key)) if (num(o, field) == id) return o;
        return null;
    }

    private static JsonArray page(List<JsonObject> l, int size, int index) {
        JsonArray a = new JsonArray();
        if (size <= 0) size = l.size();
        for (int i = Math.max(0, (index - 1) * size); i < Math.min(l.size(), index * size); i++) a.add(l.get(i));
        return a;
    }

    private static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(Map<String, String> p, String k, int d) {
        return parse(p.get(k), d);
    }

    private static int parse(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        form(p, ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) form(p, body);
        else if (body.trim().startsWith("{"))
            for (Map.Entry<String, JsonElement> e : new Gson().fromJson(body, JsonObject.class).entrySet())
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        else if (!body.isEmpty()) p.put("body", body);
        p.remove("clientID");
        p.remove("authKey");
        return p;
    }

    private static void form(Map<String, String> p, String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] f = kv.split("=", 2);
            p.put(URLDecoder.decode(f[0], "UTF-8"), f.length > 1 ? URLDecoder.decode(f[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serveFile(HttpExchange ex, String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        String type = "application/octet-stream";
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            body = png(name);
            type = "image/png";
        } else if (name.endsWith(".mp4")) {
            body = mp4();
            type = "video/mp4";
        } else if (name.endsWith(".apk")) {
            body = apk(path);
            type = "application/vnd.android.package-archive";
        }
        if (body == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = body.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (m.matches()) {
            if (m.group(1).isEmpty()) from = body.length - Math.min(body.length, parse(m.group(2), 0));
            else {
                from = parse(m.group(1), 0);
                if (!m.group(2).isEmpty()) to = Math.min(to, parse(m.group(2), to));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        send(ex, code, type, Arrays.copyOfRange(body, from, to + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) h.set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /** A solid-colour PNG, its colour from the name's hash; launch art portrait, banners/adverts wide. */
    private static byte[] png(String name) throws IOException {
        int w = name.startsWith("launch") ? 360 : name.contains("banner") || name.startsWith("advert") ? 640 : 128;
        int h = name.startsWith("launch") ? 640 : w == 640 ? 270 : 128;
        int[] px = new int[w * h];
        Arrays.fill(px, name.hashCode() & 0xBFBFBF | 0x303030);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 4 KB: an ftyp box and a free box; no player decodes it under Robolectric. */
    private static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(4096);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(4096 - 24).put("free".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    /** The APK that an app's DownloadUrl or a version's UpdateUrl names, built by aapt once per version. */
    private byte[] apk(String path) throws IOException, InterruptedException {
        String pkg = null, label = null, versionName = null;
        int versionCode = 0;
        synchronized (this) {
            for (JsonObject a : list("Apps"))
                if (path.equals(str(a, "DownloadUrl"))) {
                    pkg = str(a, "AppKey");
                    label = str(a, "AppTitle");
                    versionName = str(a, "Version");
                    versionCode = num(a, "VersionCode");
                }
            for (JsonObject v : list("AppVersions"))
                if (path.equals(str(v, "UpdateUrl"))) {
                    pkg = "com.weltavel.appmarket";
                    label = "应用市场";
                    versionName = str(v, "VersionName");
                    versionCode = num(v, "Version");
                }
        }
        if (pkg == null) return null;
        String key = pkg + "/" + versionCode + "/" + versionName;
        synchronized (apks) {
            if (apks.containsKey(key)) return apks.get(key);
            Path dir = Files.createTempDirectory("marketserver");
            Files.createDirectories(dir.resolve("res/values"));
            Files.write(dir.resolve("AndroidManifest.xml"), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + xml(versionName) + "\">"
                    + "<uses-sdk android:minSdkVersion=\"14\" android:targetSdkVersion=\"28\"/>"
                    + "<application android:label=\"@string/app_name\"/></manifest>").getBytes(StandardCharsets.UTF_8));
            Files.write(dir.resolve("res/values/strings.xml"), ("<resources><string name=\"app_name\">" + xml(label)
                    + "</string></resources>").getBytes(StandardCharsets.UTF_8));
            Path out = dir.resolve("out.apk");
            Process pr = new ProcessBuilder("aapt", "package", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S",
                    dir.resolve("res").toString(), "-I", FRAMEWORK, "-F", out.toString()).redirectErrorStream(true).start();
            String log = new String(readAll(pr.getInputStream()), StandardCharsets.UTF_8);
            if (pr.waitFor() != 0) throw new IOException("aapt failed: " + log);
            byte[] b = Files.readAllBytes(out);
            for (String f : new String[]{"out.apk", "res/values/strings.xml", "res/values", "res", "AndroidManifest.xml", ""})
                Files.delete(dir.resolve(f));
            apks.put(key, b);
            return b;
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "\\'");
    }
}
