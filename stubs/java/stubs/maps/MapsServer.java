// Stand-in for the maps API server (bank_objects/2.0, atm_status/1.1, office_status/1.0) and the office photos, on loopback
// over HTTPS: form POSTs under /ibMobile/REST/Refs/, answers computed from stubs/maps-data.json, the request and the clock.
package stubs.maps;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import stubs.discounts.DiscountsServer;
import stubs.maps.MapsData.*;

public class MapsServer {
    public static final String PREFIX = "/ibMobile/REST/Refs", PHOTOS = "/clbMobile/images/offices/";
    static final String OBJECTS = "/bank_objects/2.0", ATM_STATUS = "/atm_status/1.1", OFFICE_STATUS = "/office_status/1.0";
    static final int WRONG_PARAMETER = 4; // ReasonException: wrong parameter
    static final DateTimeFormatter RATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final Pattern HOURS = Pattern.compile("(\\d\\d):(\\d\\d)-(\\d\\d):(\\d\\d)");
    static final Pattern DAYS = Pattern.compile("(пн|вт|ср|чт|пт|сб|вс)-(пн|вт|ср|чт|пт|сб|вс)");
    static final String DAY_NAMES = "пн вт ср чт пт сб вс";

    private final MapsData data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override public boolean shouldSkipField(FieldAttributes f) { return f.getAnnotation(MapsData.Local.class) != null; }
        @Override public boolean shouldSkipClass(Class<?> c) { return false; }
    }).create();
    private final Map<String, Map<String, List<String>>> lastForms = new HashMap<>();
    private long stamp;
    private LocalDateTime fixedTime;
    private HttpsServer https;
    private ExecutorService pool;

    @SuppressWarnings("serial")
    static class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /** Reads the data file named by the system property maps.data, else stubs/maps-data.json. */
    public MapsServer() throws IOException {
        this(Paths.get(System.getProperty("maps.data", "stubs/maps-data.json")));
    }

    public MapsServer(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, MapsData.class);
        }
        data.resolve();
        stamp = data.maxStamp();
    }

    /** Listens on 127.0.0.1:port (0 = any free port) with the key of target/loopback-tls.p12 (or the file named by stubs.tls.keystore). */
    public MapsServer start(int port) throws IOException {
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(DiscountsServer.sslContext(Paths.get(System.getProperty("stubs.tls.keystore", "target/loopback-tls.p12")))));
        pool = Executors.newCachedThreadPool();
        https.setExecutor(pool);
        https.createContext(PREFIX + "/", this::handle);
        https.createContext(PHOTOS, this::handle);
        https.start();
        return this;
    }

    /** The maps options' URL (URLS.URL_BASE). */
    public String baseUrl() { return "https://127.0.0.1:" + https.getAddress().getPort() + PREFIX; }

    /** The office photos' address: a photo is imagesUrl() + officeId + "/" + name. */
    public String imagesUrl() { return "https://127.0.0.1:" + https.getAddress().getPort() + PHOTOS; }

    public void stop() {
        https.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests: the live data, changes with new stamps, the clock, the last requests ----

    public MapsData data() { return data; }

    public synchronized Atm atm(long id) { return find(data.atms, id); }

    public synchronized Office office(long id) { return find(data.offices, id); }

    /** Gives a record (changed or added through data()) a new stamp, so the next diff sends it (an office's changed service links too); returns the new updateTime. */
    public synchronized String touch(Stamped item) {
        data.resolve(item);
        item.stamp = ++stamp;
        if (item instanceof Office) data.link((Office) item, stamp);
        return updateTime();
    }

    /** Marks a record deleted with a new stamp (an office's service links too); returns the new updateTime. */
    public synchronized String delete(Stamped item) {
        item.deleted = true;
        return touch(item);
    }

    /** The updateTime the next bank_objects answer carries. */
    public synchronized String updateTime() { return String.valueOf(stamp); }

    /** Fixes the clock that the status answers read (local time of the data's zone); null = the real clock. */
    public synchronized MapsServer at(LocalDateTime time) {
        fixedTime = time;
        return this;
    }

    /** The form of the last request to a path such as "/bank_objects/2.0" (name -> values), or null. */
    public synchronized Map<String, List<String>> lastForm(String op) { return lastForms.get(op); }

    public static void main(String[] args) throws IOException {
        MapsServer server = new MapsServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.println(server.imagesUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            if (path.startsWith(PHOTOS)) {
                if (!ex.getRequestMethod().equals("GET")) throw new HttpError(405, "GET only");
                bytes = photo(path.substring(PHOTOS.length()));
                type = "image/png";
            } else {
                if (!ex.getRequestMethod().equals("POST")) throw new HttpError(405, "POST only");
                String op = path.substring(PREFIX.length());
                Map<String, List<String>> f = form(ex);
                Object body;
                synchronized (this) {
                    lastForms.put(op, f);
                    body = answer(op, f);
                }
                bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            type = "text/plain; charset=utf-8";
            bytes = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) { out.write(bytes); }
            bytes = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Parameters of the query and of the form body (gzip body if Content-Encoding says so); `id` may repeat. */
    private static Map<String, List<String>> form(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        Map<String, List<String>> f = new HashMap<>();
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), new String(in.readAllBytes(), StandardCharsets.UTF_8)}) {
            if (s == null || s.isEmpty()) continue;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                f.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), x -> new ArrayList<>()).add(URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private static String first(Map<String, List<String>> f, String name) {
        List<String> values = f.get(name);
        return values == null || values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
    }

    private Object answer(String op, Map<String, List<String>> f) {
        boolean objects = op.equals(OBJECTS);
        if (!objects && !op.equals(ATM_STATUS) && !op.equals(OFFICE_STATUS)) throw new HttpError(404, "no such method: " + op);
        if (first(f, "uid") == null) {
            if (objects) return error("Не передан идентификатор устройства (uid)");
            throw new HttpError(400, "uid missing");
        }
        if (objects) return objects(first(f, "date") != null ? first(f, "date") : first(f, "time"));
        LocalDateTime now = now();
        List<Object> states = new ArrayList<>();
        for (String id : f.getOrDefault("id", List.of())) {
            long n;
            try { n = Long.parseLong(id.trim()); } catch (NumberFormatException e) { throw new HttpError(400, "bad id: " + id); }
            if (op.equals(ATM_STATUS)) {
                Atm a = find(data.atms, n);
                if (a != null && !a.deleted) states.add(atmState(a, now));
            } else {
                Office o = find(data.offices, n);
                if (o != null && !o.deleted) states.add(officeState(o, now, "1".equals(first(f, "show_images")), "1".equals(first(f, "show_rates"))));
            }
        }
        Map<String, Object> r = new LinkedHashMap<>(); // "states" must be the first (here the only) key
        r.put("states", states);
        return r;
    }

    private static Map<String, Object> error(String desc) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errorCode", WRONG_PARAMETER);
        r.put("errorDesc", desc);
        return r;
    }

    /** No token: every live record. A token: every record stamped after it, deleted ones as tombstones. An unknown later token: everything. */
    private Map<String, Object> objects(String token) {
        long since = -1;
        if (token != null) {
            try { since = Long.parseLong(token); } catch (NumberFormatException e) { return error("Неверный параметр date: " + token); }
            if (since > stamp || since < 0) since = -1;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errorCode", 0);
        r.put("updateTime", updateTime());
        r.put("atmList", changed(data.atms, since));
        r.put("offices", changed(data.offices, since));
        r.put("services", changed(data.services, since));
        r.put("serviceLinks", changed(data.serviceLinks, since));
        return r;
    }

    private static <T extends Stamped> List<T> changed(List<T> all, long since) {
        List<T> out = new ArrayList<>();
        for (T t : all) if (since < 0 ? !t.deleted : t.stamp > since) out.add(t);
        return out;
    }

    /** alive = the ATM works (data) and now is within the days and hours of its workScheduler; notes from the data, unknown (3) when not alive. */
    private Map<String, Object> atmState(Atm a, LocalDateTime now) {
        boolean alive = a.alive && open(a.workScheduler, now);
        List<Object> notes = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : new TreeMap<>(numeric(a.notes)).entrySet()) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("amountType", alive ? e.getValue() : 3);
            n.put("currency", "RUR");
            n.put("value", e.getKey());
            notes.add(n);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", a.id);
        r.put("alive", alive);
        r.put("notesInfo", notes);
        return r;
    }

    private static Map<Long, Integer> numeric(Map<String, Integer> notes) {
        Map<Long, Integer> m = new HashMap<>();
        notes.forEach((k, v) -> m.put(Long.valueOf(k), v));
        return m;
    }

    private static boolean open(String schedule, LocalDateTime now) {
        String text = schedule == null ? "" : schedule.toLowerCase();
        Matcher d = DAYS.matcher(text), h = HOURS.matcher(text);
        int day = now.getDayOfWeek().getValue(), t = now.getHour() * 60 + now.getMinute();
        if (d.find() && (day < DAY_NAMES.indexOf(d.group(1)) / 3 + 1 || day > DAY_NAMES.indexOf(d.group(2)) / 3 + 1)) return false;
        if (!h.find()) return true;
        int start = minutes(h, 1), end = minutes(h, 3);
        return end > start ? t >= start && t < end : t >= start || t < end;
    }

    private static int minutes(Matcher m, int group) {
        return Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1));
    }

    /**
     * status per work-time group of today: 0 open, 1 lunch within the hour, 2 closing within the hour, 3 at lunch, 4 out of hours,
     * 5 day off; the office takes its best group (6 if closed for technical reasons). closeInTime = minutes to the next closing when open.
     */
    private Map<String, Object> officeState(Office o, LocalDateTime now, boolean images, boolean rates) {
        int day = now.getDayOfWeek().getValue(), t = now.getHour() * 60 + now.getMinute();
        int best = 5;
        Long closeIn = null;
        WorkTime today = null;
        for (WorkTime w : o.workTime) {
            if (w.day != day) continue;
            int status = 5;
            Long left = null;
            Matcher work = HOURS.matcher(w.workTime == null ? "" : w.workTime), lunch = HOURS.matcher(w.lunchTime == null ? "" : w.lunchTime);
            if (work.find()) {
                boolean hasLunch = lunch.find();
                int start = minutes(work, 1), end = minutes(work, 3), lunchStart = hasLunch ? minutes(lunch, 1) : -1;
                if (t < start || t >= end) status = 4;
                else if (hasLunch && t >= lunchStart && t < minutes(lunch, 3)) status = 3;
                else {
                    boolean toLunch = hasLunch && t < lunchStart;
                    left = (long) ((toLunch ? lunchStart : end) - t);
                    status = left > 60 ? 0 : toLunch ? 1 : 2;
                }
            }
            if (today == null || status < best) {
                best = status;
                closeIn = left;
                today = w;
            }
        }
        if (o.techClosed) {
            best = 6;
            closeIn = null;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", o.id);
        r.put("status", best);
        r.put("closeInTime", closeIn);
        r.put("workTime", today);
        if (images) r.put("images", o.photos);
        if (rates) {
            List<Object> list = new ArrayList<>();
            String time = now.atZone(ZoneId.of(data.zone)).format(RATE_TIME);
            if (o.exchange) for (MapsData.Rate rate : data.rates) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("currencyFrom", rate.currencyFrom);
                m.put("currencyTo", rate.currencyTo);
                m.put("unitsCount", rate.unitsCount);
                m.put("rateTime", time);
                m.put("rate", rate.rate);
                list.add(m);
            }
            r.put("rates", list);
        }
        return r;
    }

    private LocalDateTime now() {
        return fixedTime != null ? fixedTime : LocalDateTime.now(ZoneId.of(data.zone));
    }

    private static <T extends Point> T find(List<T> list, long id) {
        for (T t : list) if (t.id == id) return t;
        return null;
    }

    // ---- photos ----

    /** "<officeId>/<name>": a PNG drawn for that photo of a live office (a building on a street, colours from the office and the photo). */
    private synchronized byte[] photo(String rest) throws IOException {
        String[] part = rest.split("/");
        Office o = null;
        try { o = part.length == 2 ? find(data.offices, Long.parseLong(part[0])) : null; } catch (NumberFormatException ignored) { }
        int n = o == null || o.deleted ? -1 : o.photos.indexOf(part[1]);
        if (n < 0) throw new HttpError(404, "no photo " + rest);
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = ((o.id * 37 + n * 97) % 360) / 360f;
        g.setColor(Color.getHSBColor(hue, 0.25f, 0.95f));
        g.fillRect(0, 0, 320, 200);
        g.setColor(new Color(0x707070));
        g.fillRect(0, 160, 320, 40);
        int w = 120 + n * 50 % 150, x = (320 - w) / 2;
        g.setColor(Color.getHSBColor(hue, 0.5f, 0.6f));
        g.fillRect(x, 40, w, 120);
        g.setColor(new Color(0xFFF3B0));
        int cols = (w - 10) / 24, left = x + (w - cols * 24 + 10) / 2;
        for (int c = 0; c < cols; c++)
            for (int wy = 52; wy < 120; wy += 28) g.fillRect(left + c * 24, wy, 14, 16);
        g.setColor(new Color(0x3A2A1A));
        g.fillRect(160 - 10, 130, 20, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
