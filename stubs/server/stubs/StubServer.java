// Stand-in for the app's wallpaper server and for its ad library's ad and icon servers, for running the
// app here: one HTTP (port 80) and HTTPS (port 443) server on the loopback address, fed by stubs/ data files.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Paths are relative to the working directory (the project's base directory under Maven). Test-visible
 * state lives in files, since each Robolectric sandbox loads its own copy of this class and only the
 * first copy serves.
 */
public class StubServer {

    private static final Path CATALOGUE = Paths.get("stubs/wallpapers.tsv");
    private static final Path ADS = Paths.get("stubs/ads.json");
    private static final Path STATISTICS = Paths.get("target/stub-statistics.log");
    private static final Path KEYSTORE = Paths.get("target/stub-keystore.p12");
    private static final int PAGE = 20;
    private static final Pattern OBJECT = Pattern.compile("\\{[^}]*\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private static boolean started;

    private static class Wallpaper {
        String id, name, picture, tags;
        int category, downloads;
    }

    private final List<Wallpaper> wallpapers = new ArrayList<>();

    private StubServer() throws IOException {
        for (String line : Files.readAllLines(CATALOGUE, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 6) {
                continue;
            }
            Wallpaper w = new Wallpaper();
            w.id = f[0];
            w.name = f[1];
            w.picture = f[2];
            w.tags = f[3];
            w.category = Integer.parseInt(f[4]);
            w.downloads = Integer.parseInt(f[5]);
            wallpapers.add(w);
        }
    }

    /**
     * Serves HTTP on port 80 and HTTPS on port 443. Returns at once when a server (this or another
     * class loader's copy) already holds the ports.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            StubServer stub = new StubServer();
            // Binds where the hosts file sends the app's server names.
            InetAddress loopback = InetAddress.getByName("www.imagehost.example");
            HttpServer http;
            HttpsServer https;
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            } catch (BindException e) {
                started = true;
                return;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : Arrays.asList(http, https)) {
                server.createContext("/", stub::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            started = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The statistics events and ad requests received so far, one line each: a JSON object of the
     * posted fields.
     */
    public static List<String> statistics() {
        try {
            return Files.exists(STATISTICS) ? Files.readAllLines(STATISTICS, StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void clearStatistics() {
        try {
            Files.deleteIfExists(STATISTICS);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("StubServer serving on ports 80 and 443");
    }

    // Self-signed certificate for the ad and icon hosts, made once by keytool and kept in target/.
    private static SSLContext sslContext() throws Exception {
        if (!Files.exists(KEYSTORE)) {
            Files.createDirectories(KEYSTORE.getParent());
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-alias", "stub",
                    "-dname", "CN=www.adserver.example", "-ext", "SAN=dns:www.adserver.example,dns:www.app-promo.example",
                    "-storepass", "changeit", "-keypass", "changeit", "-validity", "3650",
                    "-keystore", KEYSTORE.toString(), "-storetype", "PKCS12").inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed for " + KEYSTORE);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        // No provider named: Robolectric puts Conscrypt first, and naming another breaks TLS in the JVM.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS reads its EC groups once, from the first provider that has them; Conscrypt can't describe
        // them all, so they are read with it set aside.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, position);
            }
        }
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            String lower = path.toLowerCase();
            if (path.startsWith("/assets/images/") && (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
                body = image(path);
                type = lower.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.startsWith("/GetAds/")) {
                record(params);
                body = ads(params.getOrDefault("platform", path.substring("/GetAds/".length())));
            } else if (path.equals("/RegisterStatistics")) {
                record(params);
                body = "OK".getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                body = answer(path, params);
            }
            if (body == null) {
                code = 404;
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
        } catch (RuntimeException e) {
            code = 400;
            body = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // Form fields of the query string and of a form-encoded body, decoded.
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new TreeMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    // The wallpaper endpoints; null for an unknown path or id.
    private synchronized byte[] answer(String path, Map<String, String> params) {
        List<Wallpaper> list = new ArrayList<>();
        String text = params.getOrDefault("text", "").toLowerCase();
        int offset = Integer.parseInt(params.getOrDefault("last_item", "0"));
        switch (path) {
            case "/most":
                list.addAll(wallpapers);
                list.sort(Comparator.comparingInt((Wallpaper w) -> w.downloads).reversed());
                return json(page(list, offset));
            case "/shuffle":
                int category = Integer.parseInt(params.get("category"));
                for (Wallpaper w : wallpapers) {
                    if (w.category == category) {
                        list.add(w);
                    }
                }
                return json(page(list, offset));
            case "/search":
                for (Wallpaper w : wallpapers) {
                    if (w.name.toLowerCase().contains(text) || w.tags.toLowerCase().contains(text)) {
                        list.add(w);
                    }
                }
                return json(page(list, offset));
            case "/similar":
                int same = Integer.parseInt(params.get("category"));
                for (Wallpaper w : wallpapers) {
                    if (w.category == same && !w.id.equals(params.get("id"))) {
                        list.add(w);
                    }
                }
                return json(list);
            case "/suggested":
                // One object per distinct tag that holds the text, as a suggestion server answers.
                Set<String> tags = new TreeSet<>();
                for (Wallpaper w : wallpapers) {
                    for (String tag : w.tags.split(",")) {
                        if (tag.toLowerCase().contains(text)) {
                            tags.add(tag);
                        }
                    }
                }
                StringBuilder sb = new StringBuilder("[");
                for (String tag : tags) {
                    sb.append(sb.length() > 1 ? "," : "").append("{\"tags\":").append(quote(tag)).append("}");
                }
                return sb.append("]").toString().getBytes(StandardCharsets.UTF_8);
            case "/downloads":
            case "/increment":
                for (Wallpaper w : wallpapers) {
                    if (w.id.equals(params.get("id"))) {
                        if (path.equals("/increment")) {
                            w.downloads++;
                        }
                        return String.valueOf(w.downloads).getBytes(StandardCharsets.UTF_8);
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private static List<Wallpaper> page(List<Wallpaper> list, int offset) {
        return offset >= list.size() ? Collections.emptyList() : list.subList(offset, Math.min(offset + PAGE, list.size()));
    }

    private static byte[] json(List<Wallpaper> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Wallpaper w : list) {
            sb.append(sb.length() > 1 ? "," : "")
                    .append("{\"id\":").append(quote(w.id)).append(",\"name\":").append(quote(w.name))
                    .append(",\"picture\":").append(quote(w.picture)).append(",\"tags\":").append(quote(w.tags))
                    .append(",\"category\":").append(w.category).append(",\"downloads\":").append(w.downloads).append("}");
        }
        return sb.append("]").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    // The ads of stubs/ads.json for the platform, copied as written there.
    private static byte[] ads(String platform) {
        try {
            StringBuilder sb = new StringBuilder("[");
            Matcher object = OBJECT.matcher(new String(Files.readAllBytes(ADS), StandardCharsets.UTF_8));
            while (object.find()) {
                Matcher field = FIELD.matcher(object.group());
                while (field.find()) {
                    if (field.group(1).equals("app_platform") && field.group(2).equalsIgnoreCase(platform)) {
                        sb.append(sb.length() > 1 ? "," : "").append(object.group());
                    }
                }
            }
            return sb.append("]").toString().getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void record(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(":").append(quote(e.getValue()));
        }
        Files.createDirectories(STATISTICS.getParent());
        Files.write(STATISTICS, Collections.singletonList(sb.append("}").toString()), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // A solid image with a colour taken from the file name: 64 px for low and icon-low, else 256 px.
    private byte[] image(String path) throws IOException {
        String[] parts = path.split("/");
        String name = parts[parts.length - 1];
        String folder = parts[parts.length - 2];
        if (path.startsWith("/assets/images/wallpapers/")) {
            boolean known = false;
            synchronized (this) {
                for (Wallpaper w : wallpapers) {
                    known |= w.picture.equals(name);
                }
            }
            if (!known || parts.length != 6 || !Arrays.asList("low", "high", "download").contains(folder)) {
                return null;
            }
        }
        int size = folder.endsWith("low") ? 64 : 256;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, 0x404040 | (name.hashCode() & 0xbfbfbf));
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, name.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
