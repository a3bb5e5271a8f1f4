// Stand-in for the ad servers of the com.lorvidor SDK (splash: https://api.example/api/call, carousel:
// https://api.adserver.example/api/call): answers getSplash/ and getInterstitial/ with ads built from the
// posted device JSON (wire format: com/lorvidor/ads/cache/AdResponse.java), serves solid-colour PNGs for
// the creatives and a landing page for clicks, and records every hit (impressions, clicks).
package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
    private static final String[] COLOURS = {"e53935", "1e88e5", "43a047", "fb8c00"};
    private final HttpServer server;
    private final List<String> hits = new ArrayList<>();

    private AdServer(HttpServer server) {
        this.server = server;
    }

    public static AdServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            AdServer s = new AdServer(http);
            http.createContext("/", s::handle);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value for the SDK's settings lorvidor.splash.server and lorvidor.carousel.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Paths (with query) of the requests whose path starts with the prefix, e.g. "/impression/", oldest first. */
    public synchronized List<String> hits(String prefix) {
        List<String> l = new ArrayList<>();
        for (String h : hits) if (h.startsWith(prefix)) l.add(h);
        return l;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                hits.add(ex.getRequestURI().getRawQuery() == null ? path : path + "?" + ex.getRequestURI().getRawQuery());
            }
            if (path.endsWith("/getSplash/") || path.endsWith("/getInterstitial/")) {
                JsonObject device = new Gson().fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                JsonObject answer = path.endsWith("/getSplash/") ? splash(device) : interstitial(device);
                send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                String[] p = path.substring(5).replace(".png", "").split("[x/]");
                send(ex, "image/png", png(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2], 16)));
            } else if (path.startsWith("/landing/")) {
                send(ex, "text/html; charset=utf-8", ("<html><body>Landing page of ad " + path.substring(9) + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/impression/") || path.startsWith("/click/")) {
                send(ex, "text/plain", new byte[0]);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Two full-screen image ads of the requesting screen's size, shown 3 s. */
    private JsonObject splash(JsonObject device) {
        JsonObject r = new JsonObject();
        r.addProperty("showTime", 3000);
        JsonArray ads = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject ad = ad(device, i, 2, "开屏广告 " + (i + 1), 1);
            ad.add("imageUrls", urls(image(device.get("screenWidth").getAsInt(), device.get("screenHeight").getAsInt(), i)));
            ads.add(ad);
        }
        r.add("ads", ads);
        return r;
    }

    /** An image ad, a download card with an icon, and an HTML ad, sized for the requesting screen. */
    private JsonObject interstitial(JsonObject device) {
        int w = device.get("screenWidth").getAsInt();
        JsonObject r = new JsonObject();
        r.addProperty("titleColor", "#00897b");
        r.addProperty("buttonColor", "#f4511e");
        JsonArray ads = new JsonArray();
        JsonObject image = ad(device, 0, 2, "图片广告", 1);
        image.add("imageUrls", urls(image(w, w * 3 / 4, 0)));
        ads.add(image);
        JsonObject card = ad(device, 1, 3, "卡片广告", 2);
        card.add("imageUrls", urls(image(w, w / 2, 1)));
        card.add("iconUrls", urls(image(96, 96, 2)));
        card.addProperty("description", "下载试玩, 为 " + device.get("publisherId").getAsString() + " 的用户准备");
        ads.add(card);
        JsonObject html = ad(device, 2, 5, "网页广告", 1);
        html.addProperty("description", "<html><body style=\"background:#" + COLOURS[3] + "\"><h2>网页广告</h2><a href=\""
                + html.get("clickUrl").getAsString() + "\">查看详情</a></body></html>");
        ads.add(html);
        r.add("ads", ads);
        return r;
    }

    private JsonObject ad(JsonObject device, int i, int creativeType, String title, int interactionType) {
        String id = device.get("spaceId").getAsString() + "-" + (i + 1);
        JsonObject ad = new JsonObject();
        ad.addProperty("creativeType", creativeType);
        ad.addProperty("title", title);
        ad.addProperty("clickUrl", baseUrl() + "/landing/" + id);
        ad.addProperty("interactionType", interactionType);
        ad.addProperty("impressionUrl", baseUrl() + "/impression/" + id);
        ad.addProperty("clickReportUrl", baseUrl() + "/click/" + id);
        return ad;
    }

    private String image(int w, int h, int colour) {
        return baseUrl() + "/img/" + w + "x" + h + "/" + COLOURS[colour] + ".png";
    }

    private static JsonArray urls(String url) {
        JsonArray a = new JsonArray();
        a.add(url);
        return a;
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
