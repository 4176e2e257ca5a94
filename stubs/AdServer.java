// Stands in for the ad network's server (which can't be had here) for local runs and tests.
// Run: java stubs/AdServer.java PORT [INVENTORY]  (inventory defaults to stubs/ads.properties)
// Listens on 127.0.0.1:PORT; every answer is built from the inventory and the request.
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class AdServer {
    static final Properties ads = new Properties();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        try (Reader r = new FileReader(args.length > 1 ? args[1] : "stubs/ads.properties", StandardCharsets.UTF_8)) {
            ads.load(r);
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", AdServer::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        log("listening on " + port);
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String raw = ex.getRequestURI().getRawQuery();
            Map<String, String> q = query(raw);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            String base = "http://" + host;
            if (path.equals("/")) {
                send(ex, "application/json", ad(q, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ip")) {
                send(ex, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                byte[] b = new byte[20000];
                new Random(path.hashCode()).nextBytes(b);
                send(ex, "video/mp4", b);
            } else if (path.equals("/img")) {
                int w = num(q.get("w"), 100), h = num(q.get("h"), 100);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, 0x3366CC);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                send(ex, "image/png", out.toByteArray());
            } else if (path.startsWith("/track/") || path.equals("/click")) {
                log("HIT " + path + (raw == null ? "" : "?" + raw));
                send(ex, "text/plain", new byte[0]);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            log("FAIL " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // Lenient: the SDK does not URL-encode values (they may hold spaces etc.).
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) q.put(part.substring(0, i), part.substring(i + 1));
        }
        return q;
    }

    static int num(String s, int dflt) {
        try { return Math.max(1, Math.min(2000, Integer.parseInt(s.trim()))); } catch (Exception e) { return dflt; }
    }

    static String ad(Map<String, String> q, String base) {
        String id = q.getOrDefault("placementId", "").trim(), c = q.get("c");
        String entry = id.isEmpty() ? null : ads.getProperty(id);
        String[] f = entry == null ? new String[0] : entry.split("\\s*,\\s*");
        String err = null;
        if (entry == null || !id.matches("\\d+")) err = "unknown placement " + id;
        else if (f[0].equals("x")) err = "placement " + id + " is not served";
        else if (!f[0].equals(c)) err = "placement " + id + " is of kind " + f[0] + ", not " + c;
        else if (blank(q.get("ip"))) err = "missing ip";
        else if (blank(q.get("ifa"))) err = "missing ifa";
        log("AD c=" + c + " placementId=" + id + " -> " + (err == null ? "ok" : "error"));
        if (err != null) return "{\"error\": " + js(err) + "}";
        String head = "{\"placementId\": " + id + ", \"pricing-cpm\": 1.5, ";
        String click = base + "/click?p=" + id, track = base + "/track/";
        switch (c) {
            case "b": {
                String adm = "<html><body style=\"margin:0\"><a href=\"" + click + "\"><div style=\"width:" + f[1]
                        + "px;height:" + f[2] + "px;background:#36c;color:#fff\">Stub banner " + id + "</div></a></body></html>";
                return head + "\"adm\": " + js(adm) + ", \"width\": " + f[1] + ", \"height\": " + f[2]
                        + ", \"deal\": " + js("deal-" + id) + "}";
            }
            case "v": {
                boolean skip = f.length > 1 && f[1].startsWith("skip");
                int min = skip ? num(f[1].substring(4), 5) : 0;
                String vast = "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>stub</AdSystem><AdTitle>Stub video "
                        + id + "</AdTitle>" + cdata("Impression", track + "impression")
                        + "<Creatives><Creative><Linear><Duration>00:00:10</Duration><TrackingEvents>"
                        + cdata("Tracking event=\"start\"", track + "start") + cdata("Tracking event=\"complete\"", track + "complete")
                        + "</TrackingEvents><VideoClicks>" + cdata("ClickThrough", click) + cdata("ClickTracking", track + "click")
                        + "</VideoClicks><MediaFiles>" + cdata("MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"",
                        base + "/media/ad" + id + ".mp4") + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
                return head + "\"adm\": " + js(vast) + ", \"skip\": " + (skip ? 1 : 0) + ", \"skipmin\": " + min + "}";
            }
            default: { // "n"
                String assets = "{\"id\":1,\"title\":{\"text\":" + js(f[1]) + "}},{\"id\":2,\"data\":{\"value\":" + js(f[2]) + "}}";
                if (f.length > 4) {
                    int w = num(f[3], 100), h = num(f[4], 100);
                    assets += ",{\"id\":3,\"img\":{\"url\":" + js(base + "/img?w=" + w + "&h=" + h) + ",\"w\":" + w + ",\"h\":" + h + "}}";
                }
                String nat = "{\"ver\":\"1.2\",\"link\":{\"url\":" + js(click) + ",\"clicktrackers\":[" + js(track + "click")
                        + "]},\"imptrackers\":[" + js(track + "impression") + "],\"assets\":[" + assets + "]}";
                return head + "\"adm\": " + js(nat) + "}";
            }
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equals("null");
    }

    static String cdata(String open, String url) {
        return "<" + open + "><![CDATA[" + url + "]]></" + open.split(" ")[0] + ">";
    }

    static String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch == '\n') b.append("\\n");
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
