// Stand-in for the school-meals API server (SchoolMealsRetrofit's auth/data/push/loyalty/news and RestApiClient's c2c/*),
// on loopback: form POSTs under /SchoolJournalMobile/REST/, JSON answers computed from stubs/schoolmeals-data.json and the requests.
package stubs.schoolmeals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import stubs.schoolmeals.SchoolMealsData.*;

/**
 * Serves the app's form POSTs on loopback with JSON built from the loaded data set, which requests
 * change in place. handle decodes the form, then answer dispatches by path under the server's
 * lock: auth/ticket maps a random ticket to the user, and other paths need a known ticket or fail
 * with 705. A thrown Fail becomes errorCode and errorDesc, with status 450 and any field checks on
 * c2c paths and 200 elsewhere. A top-up runs prepare, then send_confirm_sms and init_payment, or
 * show_pay_system_auth and a GET of pay_page. Either way pay credits the balance and adds an
 * operation and a push.
 */
public class SchoolMealsServer {
    public static final String PREFIX = "/SchoolJournalMobile/REST/";
    /** errorCode 705: no or unknown ticket (UIException: session expired); 701 goes to the login field, 702 to the password fields. */
    static final int SESSION = 705, LOGIN = 701, PASSWORD = 702, OTHER = 1, SMS_RETRY = -1, SMS_NO_RETRY = -2;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DATE_TIME_ZONE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private final SchoolMealsData data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, User> tickets = new HashMap<>();
    private final Map<Long, Transfer> transfers = new HashMap<>(); // the current top-up of each user (c2c calls name none)
    private final Map<Long, Integer> childPos = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;
    private int nextDocId = 1;
    private String lastSmsCode;

    static class Transfer {
        int id, month, year, badCount;
        User user;
        String number, authMethod, state = "PREPARED", code, error;
        double amount, fee;
        boolean save;
        LocalDateTime created, confirmed;
    }

    @SuppressWarnings("serial")
    static class Fail extends RuntimeException {
        final int code;
        final List<Map<String, Object>> checks;
        Fail(int code, String message) { this(code, message, null); }
        Fail(int code, String message, List<Map<String, Object>> checks) { super(message); this.code = code; this.checks = checks; }
    }

    /** Reads the data file named by the system property schoolmeals.data, else stubs/schoolmeals-data.json. */
    public SchoolMealsServer() throws IOException {
        this(Paths.get(System.getProperty("schoolmeals.data", "stubs/schoolmeals-data.json")));
    }

    public SchoolMealsServer(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, SchoolMealsData.class);
        }
        data.resolveDates(LocalDate.now());
        for (User u : data.users) for (Child c : u.children) childPos.put(c.id, childPos.size());
    }

    public SchoolMealsServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext(PREFIX, this::handle);
        http.start();
        return this;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code of the last c2c/send_confirm_sms (what the user would read in the SMS). */
    public synchronized String lastSmsCode() { return lastSmsCode; }

    /** The live data set (balances, logins, read news ... as changed by the requests). */
    public SchoolMealsData data() { return data; }

    public static void main(String[] args) throws IOException {
        SchoolMealsServer server = new SchoolMealsServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring(PREFIX.length());
        int status = 200;
        String location = null;
        Object body;
        try {
            if (op.equals("c2c/pay_page") && ex.getRequestMethod().equals("GET")) {
                location = payPage(form(ex.getRequestURI().getRawQuery()));
                status = 302;
                body = null;
            } else if (!ex.getRequestMethod().equals("POST")) {
                status = 405;
                body = null;
            } else {
                Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                boolean c2c = op.startsWith("c2c/");
                synchronized (this) {
                    try {
                        body = answer(op, f);
                        if (body == null) status = 404;
                    } catch (Fail e) {
                        Map<String, Object> err = map("errorCode", e.code, "errorDesc", e.getMessage());
                        if (c2c && e.checks != null) err.put("checkResult", e.checks);
                        status = c2c ? 450 : 200;
                        body = err;
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = map("errorCode", 500, "errorDesc", String.valueOf(e));
        }
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
            bytes = ("<html><body><a href=\"" + location + "\">" + location + "</a></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** The fields of a form or query string. */
    public static Map<String, String> form(String s) {
        Map<String, String> f = new HashMap<>();
        if (s == null || s.isEmpty()) return f;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private Object answer(String op, Map<String, String> f) {
        if (op.equals("auth/ticket")) return login(f);
        User u = tickets.get(f.get("ticket"));
        if (u == null) throw new Fail(SESSION, "Сессия истекла. Войдите снова");
        switch (op) {
            case "data/schildren": return list(children(u));
            case "data/acc_info": return ok("otb", u.balance, "otb_date", LocalDateTime.now().atZone(ZoneId.systemDefault()).format(DATE_TIME_ZONE), "unreadNews", unread(u));
            case "data/eat_history": return list(meals(child(u, f), from(f), to(f), false));
            case "data/menu": { LocalDate d = date(f, "date"); return list(meals(child(u, f), d, d, true)); }
            case "data/pass_history/2": return list(passes(child(u, f), from(f), to(f)));
            case "data/educ_history": return list(education(child(u, f), from(f), to(f)));
            case "data/oper_history": return list(operations(u, from(f), to(f)));
            case "data/push_history": return list(pushes(u, from(f), to(f)));
            case "data/dep_info": return ok("localPhone", localPhone(u));
            case "auth/rename": return rename(u, f);
            case "auth/change_pass": return changePass(u, f);
            case "auth/change_login_and_pass": return changeCredentials(u, f);
            case "push/subscribe": return subscribe(u, f);
            case "push/unsubscribe": return unsubscribe(u, f);
            case "loyalty/mir_loyalty_status": return loyaltyStatus(u);
            case "loyalty/connect_mir_loyalty": return connectLoyalty(u);
            case "news/get_all_news": return list(newsTitles(u));
            case "news/get_news": return news(u, f);
            case "news/read_all_news": for (News n : data.news) markRead(u, n); return ok();
            case "c2c/card_codes_info": return cardCodes();
            case "c2c/get_card_list": return savedCards(u);
            case "c2c/card_info": return cardInfo(f);
            case "c2c/remove_card": u.savedCards.remove(savedCard(u, f)); return ok();
            case "c2c/prepare": return prepare(u, f);
            case "c2c/prepare/saved_card": return prepareSaved(u, f);
            case "c2c/send_confirm_sms": return sendSms(u);
            case "c2c/init_payment": return initPayment(u, f);
            case "c2c/show_pay_system_auth": return paySystemAuth(u);
            case "c2c/status": return status(u);
            default: return null;
        }
    }

    // ---- auth ----

    private Object login(Map<String, String> f) {
        User u = data.user(str(f, "login"));
        if (u == null || !u.password.equals(f.get("password"))) throw new Fail(PASSWORD, "Неверный логин или пароль");
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, u);
        List<Object> markers = new ArrayList<>();
        for (Child c : u.children) markers.add(map("id", c.id, "hasSud", c.hasSud, "hasEduc", !c.education.isEmpty()));
        return ok("login", u.login, "ticket", ticket, "loginChangeRequired", u.loginChangeRequired, "localPhone", localPhone(u), "sudMarker", markers);
    }

    private Object rename(User u, Map<String, String> f) {
        if (!u.password.equals(f.get("password"))) throw new Fail(PASSWORD, "Неверный пароль");
        u.login = newLogin(u, f);
        return ok();
    }

    private Object changePass(User u, Map<String, String> f) {
        if (!u.password.equals(f.get("oldPass"))) throw new Fail(PASSWORD, "Неверный текущий пароль");
        u.password = newPassword(f);
        return ok();
    }

    private Object changeCredentials(User u, Map<String, String> f) {
        String login = newLogin(u, f), password = newPassword(f);
        u.login = login;
        u.password = password;
        u.loginChangeRequired = false;
        return ok();
    }

    private String newLogin(User u, Map<String, String> f) {
        String login = f.getOrDefault("newName", "").trim();
        if (login.isEmpty()) throw new Fail(LOGIN, "Введите логин");
        User other = data.user(login);
        if (other != null && other != u) throw new Fail(LOGIN, "Логин " + login + " уже занят");
        return login;
    }

    private String newPassword(Map<String, String> f) {
        String password = f.getOrDefault("newPass", "");
        if (password.length() < data.minPasswordLength)
            throw new Fail(PASSWORD, "Пароль должен быть не короче " + data.minPasswordLength + " символов");
        return password;
    }

    private String localPhone(User u) { return u.localPhone != null ? u.localPhone : data.depPhone; }

    // ---- data ----

    private List<Object> children(User u) {
        List<Object> list = new ArrayList<>();
        for (Child c : u.children)
            list.add(map("id", c.id, "deleted", c.deleted, "fio", c.fio, "schoolName", c.schoolName, "cls", c.cls,
                    "accountId", c.accountId, "cardId", c.cardId, "hasSud", c.hasSud));
        return list;
    }

    private Child child(User u, Map<String, String> f) {
        String id = str(f, "learnerId");
        for (Child c : u.children) if (String.valueOf(c.id).equals(id)) return c;
        throw new Fail(OTHER, "Ученик не найден");
    }

    /** Eaten meals (up to today) or the menu, from the child's weekday plan; the day of the order is a plain date (local midnight). */
    private List<Object> meals(Child c, LocalDate from, LocalDate to, boolean menu) {
        List<Object> list = new ArrayList<>();
        List<Meal> plan = menu ? c.menu : c.meals;
        for (LocalDate d = from; !d.isAfter(menu ? to : min(to, LocalDate.now())); d = d.plusDays(1))
            for (int i = 0; i < plan.size(); i++) {
                Meal m = plan.get(i);
                if (m.weekday != d.getDayOfWeek().getValue()) continue;
                Map<String, Object> json = map("id", recordId(c, d, (menu ? 50 : 0) + i), "learnerId", c.id, "name", m.name, "comm", m.comm,
                        "orderDate", d.toString(), "feedDate", menu ? null : d.atTime(LocalTime.parse(m.time)).format(DATE_TIME),
                        "price", m.price, "src", m.src, "composition", m.composition);
                if (menu) json.put("menuDate", d.toString());
                list.add(json);
            }
        return list;
    }

    private List<Object> passes(Child c, LocalDate from, LocalDate to) {
        List<Object> list = new ArrayList<>();
        if (!c.hasSud) return list;
        for (LocalDate d = from; !d.isAfter(min(to, LocalDate.now())); d = d.plusDays(1))
            for (int i = 0; i < c.checkpoints.size(); i++) {
                Pass p = c.checkpoints.get(i);
                if (p.weekday == d.getDayOfWeek().getValue())
                    list.add(map("id", recordId(c, d, i), "date", d.atTime(LocalTime.parse(p.time)).format(DATE_TIME),
                            "learnerId", c.id, "direction", p.direction));
            }
        return list;
    }

    private List<Object> education(Child c, LocalDate from, LocalDate to) {
        List<Object> list = new ArrayList<>();
        for (Education e : c.education)
            if (in(e.at, from, to))
                list.add(map("id", e.id, "orderDate", e.at.toLocalDate().toString(), "operDate", e.at.format(DATE_TIME), "price", e.price,
                        "orgName", e.orgName, "uslName", e.uslName, "uslType", e.uslType, "groupName", e.groupName,
                        "quantity", e.quantity, "learnerId", c.id, "desc", e.desc));
        return list;
    }

    private List<Object> operations(User u, LocalDate from, LocalDate to) {
        List<Object> list = new ArrayList<>();
        for (Operation o : u.operations)
            if (in(o.at, from, to))
                list.add(map("id", o.id, "date", o.at.format(DATE_TIME), "title", o.title, "text", o.text, "amount", o.amount,
                        "type", o.type, "isReturn", o.isReturn, "retDirOperDate", o.retAt == null ? null : o.retAt.format(DATE_TIME)));
        return list;
    }

    private List<Object> pushes(User u, LocalDate from, LocalDate to) {
        List<Object> list = new ArrayList<>();
        for (Push p : u.pushes)
            if (in(p.at, from, to))
                list.add(map("id", p.id, "date", p.at.format(DATE_TIME), "learnerId", p.learnerId, "title", p.title,
                        "message", p.message, "messageType", p.messageType));
        return list;
    }

    /** A distinct id per child, day and record (the app's tables replace rows by id). */
    private int recordId(Child c, LocalDate d, int i) { return (int) (d.toEpochDay() % 100000) * 2000 + childPos.get(c.id) * 100 + i; }

    // ---- push, loyalty, news ----

    private Object subscribe(User u, Map<String, String> f) {
        String token = str(f, "token");
        if (token.isEmpty()) throw new Fail(OTHER, "Нет токена устройства");
        u.pushToken = token;
        for (String t : topics(f)) if (!u.pushTopics.contains(t)) u.pushTopics.add(t);
        return ok();
    }

    private Object unsubscribe(User u, Map<String, String> f) {
        u.pushTopics.removeAll(topics(f));
        if (u.pushTopics.isEmpty()) u.pushToken = null;
        return ok();
    }

    /** The topic asked, or all topics when none is given. */
    private List<String> topics(Map<String, String> f) {
        String topic = f.get("topic");
        if (topic == null) return data.pushTopics;
        if (!data.pushTopics.contains(topic)) throw new Fail(OTHER, "Неизвестная тема " + topic);
        return List.of(topic);
    }

    private Object loyaltyStatus(User u) {
        return ok("loyaltyStatus", u.loyaltyStatus, "text", data.loyalty.text, "textSms", String.format(data.loyalty.textSms, u.phone),
                "textDescription", data.loyalty.textDescription, "urlRules", data.loyalty.urlRules);
    }

    private Object connectLoyalty(User u) {
        if (u.loyaltyStatus < 0) throw new Fail(OTHER, "Программа лояльности недоступна");
        if (u.loyaltyStatus == 1) throw new Fail(OTHER, "Программа лояльности уже подключена");
        u.loyaltyStatus = 1;
        return ok();
    }

    private int unread(User u) {
        int n = 0;
        for (News x : data.news) if (!u.readNews.contains(x.id)) n++;
        return n;
    }

    private List<Object> newsTitles(User u) {
        List<News> sorted = new ArrayList<>(data.news);
        sorted.sort((a, b) -> b.at.compareTo(a.at));
        List<Object> list = new ArrayList<>();
        for (News n : sorted) list.add(map("newsId", n.id, "date", n.at.format(DATE_TIME), "title", n.title, "viewed", u.readNews.contains(n.id)));
        return list;
    }

    private Object news(User u, Map<String, String> f) {
        for (News n : data.news)
            if (String.valueOf(n.id).equals(f.get("newsId"))) {
                markRead(u, n);
                return ok("title", n.title, "text", n.text, "published", n.at.format(DATE_TIME));
            }
        throw new Fail(OTHER, "Новость не найдена");
    }

    private void markRead(User u, News n) { if (!u.readNews.contains(n.id)) u.readNews.add(n.id); }

    // ---- c2c ----

    private Object cardCodes() {
        List<Object> codes = new ArrayList<>();
        for (CardBin b : data.cardBins) if (!b.length.equals("16")) codes.add(map("bin", b.bin, "length", b.length)); // the app formats listed BINs as two halves
        return ok("codes", codes);
    }

    private Object savedCards(User u) {
        List<Object> cards = new ArrayList<>();
        for (SavedCard c : u.savedCards)
            cards.add(map("cardId", c.cardId, "cardNum", mask(c.number), "month", c.month, "year", c.year, "cardInfo", cardInfo(bin(c.number), u.fio)));
        return ok("cards", cards);
    }

    /** bin_only=1: card_number holds only the first digits; else the whole number, whose length must fit its BIN. */
    private Object cardInfo(Map<String, String> f) {
        String number = str(f, "card_number").replace(" ", "");
        CardBin b = bin(number);
        if (b == null) throw new Fail(OTHER, "Карта не поддерживается");
        if (!"1".equals(f.get("bin_only")) && number.length() != Integer.parseInt(b.length)) throw new Fail(OTHER, "Неверный номер карты");
        Map<String, Object> info = cardInfo(b, null);
        info.put("errorCode", 0);
        return info;
    }

    private SavedCard savedCard(User u, Map<String, String> f) {
        for (SavedCard c : u.savedCards) if (String.valueOf(c.cardId).equals(f.get("card_id"))) return c;
        throw new Fail(OTHER, "Карта не найдена");
    }

    private Object prepare(User u, Map<String, String> f) {
        List<Map<String, Object>> checks = new ArrayList<>();
        String number = str(f, "card_code").replace(" ", "");
        CardBin b = bin(number);
        if (b == null) checks.add(check("card_code", "Карта не поддерживается"));
        else if (number.length() != Integer.parseInt(b.length)) checks.add(check("card_code", "Неверная длина номера карты"));
        int year = integer(f, "year"), month = integer(f, "month");
        if (month < 1 || month > 12 || year > YearMonth.now().getYear() + 15) checks.add(check("expiry", "Неверный срок действия карты"));
        else if (YearMonth.of(year, month).isBefore(YearMonth.now())) checks.add(check("expiry", "Срок действия карты истёк"));
        return newTransfer(u, number, month, year, amount(f, checks), Boolean.parseBoolean(f.get("save")), checks);
    }

    private Object prepareSaved(User u, Map<String, String> f) {
        SavedCard c = savedCard(u, f);
        List<Map<String, Object>> checks = new ArrayList<>();
        return newTransfer(u, c.number, c.month, c.year, amount(f, checks), false, checks);
    }

    private double amount(Map<String, String> f, List<Map<String, Object>> checks) {
        double amount = Double.parseDouble(f.getOrDefault("amount", "0"));
        if (amount <= 0) checks.add(check("amount", "Сумма должна быть больше нуля"));
        else if (amount > data.fee.maxAmount) checks.add(check("amount", "Сумма не может быть больше " + money(data.fee.maxAmount) + " руб."));
        return amount;
    }

    /** Fee = percent of the amount, not below the minimum; the transfer becomes the user's current one. */
    private Object newTransfer(User u, String number, int month, int year, double amount, boolean save, List<Map<String, Object>> checks) {
        if (!checks.isEmpty()) throw new Fail(OTHER, (String) checks.get(0).get("errMsg"), checks);
        Transfer t = new Transfer();
        t.id = nextDocId++;
        t.user = u;
        t.number = number;
        t.month = month;
        t.year = year;
        t.amount = amount;
        t.fee = Math.max(Math.round(amount * data.fee.percent) / 100.0, data.fee.min);
        t.save = save;
        t.authMethod = bin(number).authMethod;
        t.created = LocalDateTime.now();
        transfers.put(u.id, t);
        double total = t.amount + t.fee;
        boolean sms = t.authMethod.equals("SMS");
        Map<String, Object> debInfo = map("currency", "RUR", "amount", amount, "amountWithTransferFee", total, "totalAmount", total,
                "comms", List.of(map("commType", "C2C", "docId", t.id, "comm", t.fee, "currency", "RUR", "commTypeName", "Комиссия за перевод")));
        Map<String, Object> credInfo = map("currency", "RUR", "otb", u.balance, "otbAfter", u.balance + amount, "amount", amount);
        Map<String, Object> doc = map("authMethod", t.authMethod, "amount", amount, "amountCurr", "RUR", "cardDeb", mask(number),
                "cardCred", u.account, "commTarifName", "Пополнение счёта питания", "credAccCode", u.account, "credAccCurr", "RUR",
                "debCardInfo", cardInfo(bin(number), null), "credCardInfo", map("cardType", "MIR", "bankName", data.bankName, "cardOwn", u.fio, "defaultPhoto", true),
                "payInfo", map("debInfo", debInfo, "credInfo", credInfo), "debCardYear", year, "debCardMonth", month, "payId", t.id,
                "commPrc", data.fee.percent, "commMinValue", data.fee.min, "comm", t.fee, "credByAcc", amount, "credByAccCurr", "RUR",
                "totalDebAccAmount", total, "debConvOperation", false, "cardDebValidThru", String.format("%02d/%02d", month, year % 100));
        return ok("responseCode", "0", "authMethod", t.authMethod,
                "smsInit", sms ? map("responseCode", 0, "phone", u.phone, "startDate", LocalDateTime.now().format(DATE_TIME)) : null,
                "paySystemAuthInit", sms ? null : map("responseCode", "0"), "doc", doc, "checkSuccess", true);
    }

    private Transfer pending(User u, String method) {
        Transfer t = transfers.get(u.id);
        if (t == null || !t.state.equals("PREPARED") || !t.authMethod.equals(method)) throw new Fail(SMS_NO_RETRY, "Нет операции для подтверждения");
        return t;
    }

    private Object sendSms(User u) {
        Transfer t = pending(u, "SMS");
        t.code = lastSmsCode = String.format("%06d", random.nextInt(1_000_000));
        t.badCount = 0;
        String now = LocalDateTime.now().format(DATE_TIME);
        return ok("dateToSend", now, "success", true, "dateSend", now);
    }

    /** A wrong code is refused (-1: may retry); after smsAttempts wrong codes the transfer fails (-2). */
    private Object initPayment(User u, Map<String, String> f) {
        Transfer t = pending(u, str(f, "auth_method"));
        if (t.code == null) throw new Fail(SMS_RETRY, "Сначала запросите код");
        if (!t.code.equals(f.get("auth_token"))) {
            if (++t.badCount >= data.smsAttempts) {
                t.state = "FAILED";
                t.error = "Превышено число попыток ввода кода";
                throw new Fail(SMS_NO_RETRY, t.error);
            }
            throw new Fail(SMS_RETRY, "Неверный код. Осталось попыток: " + (data.smsAttempts - t.badCount));
        }
        pay(t);
        Map<String, Object> doc = map("id", t.id, "cardDeb", mask(t.number), "cardDebBank", bin(t.number).bankName, "cardCred", u.account,
                "cardCredBank", data.bankName, "amount", t.amount, "amountCurr", "RUR", "comm", t.fee, "commCurr", "RUR",
                "credAccCode", u.account, "credAccCurr", "RUR", "cardDebMm", String.format("%02d", t.month), "cardDebYyyy", String.valueOf(t.year),
                "confirmType", t.authMethod, "created", t.created.format(DATE_TIME), "confirmed", t.confirmed.format(DATE_TIME),
                "authMethod", t.authMethod, "status", 2, "credByAcc", t.amount, "credByAccCurr", "RUR");
        return ok("responseCode", "0", "secureCheck", map("authMethod", t.authMethod, "checkResponse", map("checkSuccess", true), "errorExit", false),
                "doc", doc, "checkSuccess", true);
    }

    private Object paySystemAuth(User u) {
        Transfer t = pending(u, "PAY_SYSTEM");
        return ok("responseCode", 0, "confirmType", "3DS", "redirectURL", baseUrl() + "c2c/pay_page?doc=" + t.id,
                "success", true, "get3DSTicket", "3ds-" + t.id, "need3DS", true);
    }

    /** The pay-system page (GET): pays the transfer and sends the browser on to the app's raltenor-mobile:// end address. */
    private synchronized String payPage(Map<String, String> q) {
        for (Transfer t : transfers.values())
            if (String.valueOf(t.id).equals(q.get("doc")) && t.state.equals("PREPARED") && t.authMethod.equals("PAY_SYSTEM")) {
                pay(t);
                return "raltenor-mobile://c2c/finish?doc=" + t.id + "&result=success";
            }
        return "raltenor-mobile://c2c/finish?doc=" + q.get("doc") + "&result=fail";
    }

    /** 0: no transfer, 1: waiting for confirmation, 2: paid, 3: refused. */
    private Object status(User u) {
        Transfer t = transfers.get(u.id);
        if (t == null) return ok("id", 0, "name", "Операция не найдена");
        switch (t.state) {
            case "PAID": return ok("id", 2, "name", "Исполнен");
            case "FAILED": return ok("id", 3, "name", "Отклонён", "errDesc", t.error);
            default: return ok("id", 1, "name", "В обработке");
        }
    }

    /** The paid amount goes to the account's balance, as an income operation and a payment push; a new card is saved if asked. */
    private void pay(Transfer t) {
        User u = t.user;
        t.state = "PAID";
        t.confirmed = LocalDateTime.now();
        u.balance = Math.round((u.balance + t.amount) * 100) / 100.0;
        Operation o = new Operation();
        o.id = 1 + u.operations.stream().mapToInt(x -> x.id).max().orElse(0);
        o.at = t.confirmed;
        o.title = "Пополнение с карты";
        o.text = "Карта " + mask(t.number);
        o.amount = t.amount;
        o.type = "INCOME";
        u.operations.add(o);
        Push p = new Push();
        p.id = 1 + u.pushes.stream().mapToInt(x -> x.id).max().orElse(0);
        p.at = t.confirmed;
        p.title = "Пополнение счёта";
        p.message = "Зачислено " + money(t.amount) + " руб. Баланс: " + money(u.balance) + " руб.";
        p.messageType = "payment";
        u.pushes.add(p);
        if (t.save && u.savedCards.stream().noneMatch(c -> c.number.equals(t.number))) {
            SavedCard c = new SavedCard();
            c.cardId = 1 + u.savedCards.stream().mapToInt(x -> x.cardId).max().orElse(0);
            c.number = t.number;
            c.month = t.month;
            c.year = t.year;
            u.savedCards.add(c);
        }
    }

    /** The card range whose BIN starts the number (the longest such BIN). */
    private CardBin bin(String number) {
        CardBin best = null;
        for (CardBin b : data.cardBins)
            if (number.startsWith(b.bin) && (best == null || b.bin.length() > best.bin.length())) best = b;
        return best;
    }

    private Map<String, Object> cardInfo(CardBin b, String owner) {
        return map("cardType", b.cardType, "bankName", b.bankName, "cardOwn", owner, "photo", null, "defaultPhoto", true);
    }

    private static String mask(String number) {
        return number.substring(0, 6) + "*".repeat(number.length() - 10) + number.substring(number.length() - 4);
    }

    private static String money(double v) { return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString(); }

    private static Map<String, Object> check(String item, String message) {
        return map("priority", 1, "errMsg", message, "badItem", item, "error", true, "info", false, "warning", false);
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("errorCode", 0);
        return m;
    }

    private static Map<String, Object> list(List<Object> entity) { return ok("entity", entity); }

    private static String str(Map<String, String> f, String key) { return f.getOrDefault(key, ""); }

    private static int integer(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(str(f, key));
        } catch (NumberFormatException e) {
            throw new Fail(OTHER, "Неверное значение " + key);
        }
    }

    /** Dates come as yyyy-MM-dd (the app's formatAsYYYYMMDD). */
    private static LocalDate date(Map<String, String> f, String key) {
        try {
            return LocalDate.parse(str(f, key));
        } catch (RuntimeException e) {
            throw new Fail(OTHER, "Неверная дата " + key);
        }
    }

    private static LocalDate from(Map<String, String> f) { return date(f, "dateFrom"); }

    private static LocalDate to(Map<String, String> f) { return date(f, "dateTo"); }

    private static LocalDate min(LocalDate a, LocalDate b) { return a.isBefore(b) ? a : b; }

    private static boolean in(LocalDateTime at, LocalDate from, LocalDate to) {
        return !at.toLocalDate().isBefore(from) && !at.toLocalDate().isAfter(to);
    }
}
