// StubServer: a stand-in for the app's four servers (media, company API, ads, calendar ads),
// which can't be had. It serves made-up data from stubs/data, stubs/images and stubs/videos.
// Run: java stubs/StubServer.java <keystore.p12> <password> [port]   (default port 443)
// The app's JVM maps the four host names to 127.0.0.1 with stubs/hosts (jdk.net.hosts.file).
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

public class StubServer {
    static final Path DIR = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/StubServer.java"))
            .toAbsolutePath().getParent();
    static final Pattern OBJ = Pattern.compile("\\{[^{}]*\\}"),
            FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");
    static List<Map<String, String>> videos, articles;

    /** Reads a JSON array of flat objects; values are kept as raw JSON text (strings keep their quotes). */
    static List<Map<String, String>> load(String name) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        Matcher o = OBJ.matcher(Files.readString(DIR.resolve("data/" + name)));
        while (o.find()) {
            Map<String, String> m = new LinkedHashMap<>();
            for (Matcher f = FIELD.matcher(o.group()); f.find(); ) m.put(f.group(1), f.group(2));
            list.add(m);
        }
        return list;
    }

    static String arg(HttpExchange x, String key) {
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String s : q.split("&")) if (s.startsWith(key + "=")) return s.substring(key.length() + 1);
        return null;
    }

    /** A page of 10 list items {id, webView_url (the title), image_url, date}. */
    static String page(List<Map<String, String>> all, String titleKey, String p) {
        int n = p == null ? 0 : Integer.parseInt(p);
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (int i = n * 10; i >= 0 && i < Math.min(all.size(), n * 10 + 10); i++) {
            Map<String, String> m = all.get(i);
            out.add("{\"id\":" + m.get("id") + ",\"webView_url\":" + m.get(titleKey) + ",\"image_url\":"
                    + m.get("image_url") + ",\"date\":" + m.get("date") + "}");
        }
        return out.toString();
    }

    /** The one item with this id, whole, as a JSON array of one; null if none. */
    static String one(List<Map<String, String>> all, String id) {
        for (Map<String, String> m : all)
            if (("\"" + id + "\"").equals(m.get("id"))) {
                StringJoiner out = new StringJoiner(",", "[{", "}]");
                m.forEach((k, v) -> out.add("\"" + k + "\":" + v));
                return out.toString();
            }
        return null;
    }

    static void handle(HttpExchange x) throws IOException {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(),
                path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8", body = null;
        byte[] bytes = null;
        int code = 200;
        try {
            if (!x.getRequestMethod().equals("GET")) code = 405;
            else switch (host + path) {
                case "media.example/showvideo.php" -> body = page(videos, "title", arg(x, "page"));
                case "media.example/showarticle.php", "api.company.example/showarticle.php" ->
                        body = page(articles, "webView_url", arg(x, "page"));
                case "api.company.example/show_one_article.php" -> body = one(articles, arg(x, "id"));
                case "ads.service.example/show_one_ad.php" -> body = one(videos, arg(x, "id"));
                case "calendar-ads.example/ghamar_ads/ads.php" -> bytes = Files.readAllBytes(DIR.resolve("data/ads.json"));
                default -> {
                    Path f = DIR.resolve(path.substring(1));
                    if (host.equals("media.example") && path.matches("/images/[\\w-]+\\.png|/videos/[\\w-]+\\.mp4")
                            && Files.isRegularFile(f)) {
                        bytes = Files.readAllBytes(f);
                        type = path.endsWith(".png") ? "image/png" : "video/mp4";
                    }
                }
            }
        } catch (NumberFormatException e) {
            code = 400;
        }
        if (body != null) bytes = body.getBytes(StandardCharsets.UTF_8);
        if (code == 200 && bytes == null) code = 404;
        System.err.println(code + " " + x.getRequestMethod() + " " + host + x.getRequestURI());
        if (bytes != null && code == 200) x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, code == 200 ? bytes.length : -1);
        if (code == 200) x.getResponseBody().write(bytes);
        x.close();
    }

    public static void main(String[] a) throws Exception {
        videos = load("videos.json");
        articles = load("articles.json");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[0])) { ks.load(in, a[1].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, a[1].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = a.length > 2 ? Integer.parseInt(a[2]) : 443;
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/", StubServer::handle);
        s.start();
        System.err.println("StubServer on https://127.0.0.1:" + port + " serving " + DIR);
    }
}
