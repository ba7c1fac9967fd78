// Stand-in for the discounts API server (RequestHelper's data download and update check) and the category icons,
// HTTPS on loopback: JSON answers computed from stubs/discounts-data.json and the requests, icons drawn from each category's colour.
package stubs.discounts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import stubs.discounts.DiscountsData.*;

import stubs.schoolmeals.SchoolMealsServer;

public class DiscountsServer {
    /** The discounts' base URL path (Options.discountsUrl, RequestHelper.BASE_URL), as NavFragment passes it. */
    public static final String PREFIX = "/SchoolJournalMobile/REST/data/discounts/";
    /** The category icons' path, as DiscountsCatFragment builds it (id + ".png" follows). */
    public static final String ICONS = "/ibMobile//images/discounts/categories/";
    static final Pattern ICON = Pattern.compile("/ibMobile/+images/discounts/categories/(\\d+)\\.png");
    static final char[] PASSWORD = "changeit".toCharArray();

    private final DiscountsData data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping()
            .setExclusionStrategies(new com.google.gson.ExclusionStrategy() {
                public boolean shouldSkipField(com.google.gson.FieldAttributes f) { return f.getName().equals("changed") || f.getName().equals("color"); }
                public boolean shouldSkipClass(Class<?> c) { return false; }
            }).create();
    private HttpsServer https;
    private ExecutorService pool;
    private Instant lastStamp = Instant.EPOCH;

    /** Reads the data file named by the system property discounts.data, else stubs/discounts-data.json. */
    public DiscountsServer() throws IOException {
        this(Paths.get(System.getProperty("discounts.data", "stubs/discounts-data.json")));
    }

    public DiscountsServer(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, DiscountsData.class);
        }
    }

    /** Listens on 127.0.0.1:port (0 = any free port) with the key of stubs.tls.keystore, else target/loopback-tls.p12. */
    public DiscountsServer start(int port) throws IOException {
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Paths.get(System.getProperty("stubs.tls.keystore", "target/loopback-tls.p12")))));
        pool = Executors.newCachedThreadPool();
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        https.start();
        return this;
    }

    /** The TLS context with the key of that keystore (the maps stand-in listens with it too). */
    public static SSLContext sslContext(Path keystore) throws IOException {
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            jdkTlsReady(ssl);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The JDK's TLS reads its curves once, through the first provider; under Robolectric that is Conscrypt, which can't: read them without it. */
    private static void jdkTlsReady(SSLContext ssl) {
        java.security.Provider first = java.security.Security.getProviders()[0];
        if (!first.getName().equals("SUN")) java.security.Security.removeProvider(first.getName());
        try {
            ssl.createSSLEngine();
        } finally {
            if (!first.getName().equals("SUN")) java.security.Security.insertProviderAt(first, 1);
        }
    }

    private String root() { return "https://127.0.0.1:" + https.getAddress().getPort(); }

    /** The URL for the discounts options (RequestHelper.BASE_URL). */
    public String baseUrl() { return root() + PREFIX; }

    /** The category icons' address: icon URL = iconsUrl() + categoryId + ".png". */
    public String iconsUrl() { return root() + ICONS; }

    public void stop() {
        https.stop(0);
        pool.shutdownNow();
    }

    /** The live data set; change it through touch/delete so that the change gets a new stamp. */
    public DiscountsData data() { return data; }

    /** Marks the item changed now (a point changes its company, which carries the points), so the next download with time brings it. */
    public synchronized void touch(Item item) {
        String stamp = stamp().toString();
        item.changed = stamp;
        if (item instanceof Point) data.companyOf((Point) item).changed = stamp;
    }

    /** Deletes the item now: the next download with time brings it with deleted=true (a company takes its discounts along). */
    public synchronized void delete(Item item) {
        item.deleted = true;
        touch(item);
        if (item instanceof Company)
            for (Discount d : data.discounts) if (d.companyId == item.id && !d.deleted) { d.deleted = true; d.changed = item.changed; }
    }

    public static void main(String[] args) throws IOException {
        DiscountsServer server = new DiscountsServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.println(server.iconsUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = SchoolMealsServer.form(ex.getRequestURI().getRawQuery());
        Matcher icon = ICON.matcher(path);
        int status = 200;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        try {
            if (!ex.getRequestMethod().equals("GET")) {
                status = 405;
                bytes = error("405", "Method not allowed");
            } else if (path.equals(PREFIX)) {
                bytes = discounts(q.get("time"));
            } else if (path.equals(PREFIX + "check_discounts_update")) {
                bytes = checkUpdate(q.get("time"));
            } else if (icon.matches() && (bytes = icon(Long.parseLong(icon.group(1)))) != null) {
                type = "image/png";
            } else {
                status = 404;
                bytes = error("404", "Not found: " + path);
            }
        } catch (DateTimeParseException e) {
            status = 400;
            bytes = error("4", "Wrong parameter time: " + e.getParsedString());
        } catch (RuntimeException e) {
            status = 500;
            bytes = error("2", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private byte[] error(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorDesc", desc);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    // ---- answers ----

    /** A strictly increasing instant: every answer and every change gets its own. */
    private synchronized Instant stamp() {
        Instant now = Instant.now();
        lastStamp = now.isAfter(lastStamp) ? now : lastStamp.plusMillis(1);
        return lastStamp;
    }

    /** Without time: every live item; with time: the items changed after it, the deleted ones as {id, deleted:true}. */
    private synchronized JsonObject changes(String time) {
        Instant since = time == null || time.isEmpty() ? null : Instant.parse(time);
        JsonObject o = new JsonObject();
        o.add("cardTypes", items(data.cardTypes, since));
        o.add("categories", items(data.categories, since));
        o.add("companies", items(data.companies, since));
        o.add("discounts", items(data.discounts, since));
        return o;
    }

    private JsonArray items(List<? extends Item> list, Instant since) {
        JsonArray a = new JsonArray();
        for (Item it : list) {
            if (since == null ? it.deleted : !changed(it).isAfter(since)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", it.id);
            o.addProperty("deleted", it.deleted);
            a.add(o);
            if (it.deleted) continue;
            for (Map.Entry<String, JsonElement> e : gson.toJsonTree(it).getAsJsonObject().entrySet()) if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue());
            if (it instanceof Company) {
                JsonArray points = new JsonArray();
                for (Point p : ((Company) it).points) if (!p.deleted) points.add(gson.toJsonTree(p));
                o.add("points", points);
            }
        }
        return a;
    }

    private static Instant changed(Item it) { return it.changed == null ? Instant.EPOCH : Instant.parse(it.changed); }

    private byte[] discounts(String time) {
        JsonObject o = changes(time);
        o.addProperty("updateTime", stamp().toString());
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** checkResult: whether anything changed after time (always without time); updateSize: the bytes that download would bring. */
    private byte[] checkUpdate(String time) {
        JsonObject changes = changes(time);
        boolean any = false;
        for (String key : changes.keySet()) any |= changes.getAsJsonArray(key).size() > 0;
        JsonObject o = new JsonObject();
        o.addProperty("checkResult", any);
        o.addProperty("updateSize", any ? discounts(time).length : 0);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** An 8x8 PNG in the category's colour; null for an unknown or deleted category. */
    private synchronized byte[] icon(long categoryId) {
        Category c = DiscountsData.byId(data.categories, categoryId);
        if (c == null || c.deleted) return null;
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.decode(c.color == null ? "#9E9E9E" : c.color).getRGB();
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
