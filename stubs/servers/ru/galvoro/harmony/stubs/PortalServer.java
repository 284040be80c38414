/*
 * Stand-in for the school portal's servers, written for this project. One JDK HttpServer on
 * 127.0.0.1 answers all three sites the app talks to: the JSON API under /api/ (API_URL), the
 * site's news (/api/news-list.php, /api/news.php, /index.php: MAIN_SITE_URL) and the course pages
 * (/educ/service, /educ/contract: CDN_URL), plus the images it hands out (/img/..., /acs/photo/...).
 * Every answer is computed from portal.json and the request; what the app saves (e-mail, password,
 * food orders and ticks, attendance, course requests, delivered notifications, the pass photo) is
 * kept in that same JSON tree in memory. Sign-in issues tokens, and calls that send a token are
 * checked against them.
 */
package ru.galvoro.harmony.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {
    static final String BAD_SESSION = "Сессия недействительна, войдите в приложение заново";
    static final String[] ROLES = {"Гость", "Администратор", "", "Учитель", "Ученик", "Родитель", "Тех. персонал"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter DAY_WEEK = DateTimeFormatter.ofPattern("dd.MM.yyyy, EE", new Locale("ru"));
    static final int NEWS_PER_PAGE = 5;

    private record Reply(int status, String type, byte[] body) {}

    private record Lesson(int id, int classId, int day, int seq, String subject, int teacherId, int roomId) {}

    private JsonObject data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String base;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, byte[]> photos = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> failing = new HashSet<>();

    private PortalServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port();
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static PortalServer start(int port) {
        try {
            return new PortalServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Starts again from portal.json: forgets what was saved, the tokens, photos and requests. */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(PortalServer.class.getResourceAsStream("/portal.json"), UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tokens.clear();
        photos.clear();
        requests.clear();
        failing.clear();
    }

    /** Answers this API path (e.g. "educ/contracts") with a server error until the next reset. */
    public synchronized void fail(String path) {
        failing.add("/api/" + path);
    }

    /** The live data: what the app saves shows up here. */
    public JsonObject data() {
        return data;
    }

    /** Each request received, as its decoded path and query, in order. */
    public List<String> requests() {
        return requests;
    }

    /** The token users/login issues for this user (issued here if it has none yet). */
    public synchronized String tokenFor(int userId) {
        for (Map.Entry<String, Integer> e : tokens.entrySet()) if (e.getValue() == userId) return e.getKey();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public static void main(String[] args) {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("harmony.api_url=" + s.base + "/api/");
        System.out.println("harmony.cdn_url=" + s.base + "/");
        System.out.println("harmony.site_url=" + s.base);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
        requests.add(path + (raw == null ? "" : "?" + dec(raw)));
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                r = route(path, query(raw), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (RuntimeException | IOException e) {
            r = json(500, obj("result", "Ошибка сервера: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply route(String path, Map<String, List<String>> q, String type, byte[] body) throws IOException {
        if (failing.contains(path)) return json(500, obj("result", "Ошибка сервера"));
        if (path.startsWith("/img/")) return new Reply(200, "image/png", png(path));
        if (path.startsWith("/acs/photo/")) {
            byte[] photo = photos.get(toInt(path.substring(11)));
            if (photo == null) return page(404, "Фото не найдено", "");
            return new Reply(200, photo.length > 3 && photo[1] == 'P' ? "image/png" : "image/jpeg", photo);
        }
        switch (path) {
            case "/api/news-list.php": return json(newsList(num(q, "page")));
            case "/api/news.php": return newsPage(num(q, "news_id"));
            case "/index.php": return newsPage(num(q, "ELEMENT_ID"));
            case "/educ/service": return educService(q);
            case "/educ/contract": return educContract(q);
        }
        if (!path.startsWith("/api/")) return page(404, "Страница не найдена", p(path));
        return switch (path.substring(5)) {
            case "users/login" -> json(login(q));
            case "users/recover" -> json(recover(str(q, "email")));
            case "users/update-email" -> json(updateUser(q, "email", "Адрес электронной почты изменён на " + str(q, "email")));
            case "users/update-password" -> json(updateUser(q, "password", "Пароль изменён"));
            case "users/portal" -> portal(q);
            case "bells/list" -> json(bells(num(q, "housing")));
            case "notifications/list" -> json(notifications(q));
            case "news/list" -> json(announcements(q));
            case "changes/list" -> json(changes(user(num(q, "user_id"))));
            case "schedule/list" -> json(scheduleOf(user(num(q, "user_id"))));
            case "schedule/data" -> json(scheduleData());
            case "schedule/search" -> json(scheduleSearch(q));
            case "schedule/lesson" -> json(scheduleLesson(q));
            case "account/classes" -> json(accountClasses(session(q)));
            case "account/students" -> json(accountStudents(q));
            case "account/balance" -> json(balance(session(q)));
            case "account/history" -> json(history(q));
            case "account/deposit" -> deposit(q, true);
            case "account/other" -> deposit(q, false);
            case "educ/services" -> json(educServices(session(q)));
            case "educ/contracts" -> json(educContracts(q));
            case "educ/accounts" -> json(educAccounts(q));
            case "educ/curriculum" -> json(curriculum(q));
            case "educ/students" -> json(educStudents(q));
            case "educ/save-students" -> json(saveAttendance(q));
            case "food/types" -> json(foodTypes(session(q)));
            case "food/dishes" -> json(dishes(q));
            case "food/product" -> foodProduct(q);
            case "food/save-dishes" -> json(saveDishes(q));
            case "food/student" -> json(foodStudent(q));
            case "food/save-student" -> json(saveFoodStudent(q));
            case "food/data" -> json(foodData(q));
            case "food/teacher" -> json(foodTeacher(q));
            case "food/save-teacher" -> json(saveFoodTeacher(q));
            case "food/complex" -> json(foodComplex(q));
            case "food/save-complex" -> json(saveFoodComplex(q));
            case "forms/list" -> json(forms(session(q)));
            case "forms/url" -> formPage(q);
            case "rusguard/check" -> json(acsCheck(session(q)));
            case "rusguard/upload" -> json(acsUpload(type, body));
            case "shop/category" -> json(array(each(data.getAsJsonObject("shop").getAsJsonArray("categories"))));
            case "shop/products" -> json(shopProducts(num(q, "category_id")));
            default -> json(404, obj("result", "Неизвестный запрос: " + path));
        };
    }

    // ---- users ----

    private JsonObject login(Map<String, List<String>> q) {
        JsonObject u = users().filter(x -> i(x, "role") == num(q, "role") && !s(x, "login").isEmpty()
                && s(x, "login").equals(str(q, "login")) && s(x, "password").equals(str(q, "password")))
                .findFirst().orElse(null);
        if (u == null) return obj("user_id", 0);
        int role = i(u, "role");
        return obj("user_id", i(u, "user_id"), "token", tokenFor(i(u, "user_id")),
                "firstname", s(u, "firstname"), "secondname", s(u, "secondname"), "surname", s(u, "surname"),
                "classes", array((role == 1 ? Stream.<JsonObject>empty() : classesOf(u))
                        .map(c -> obj("class_id", i(c, "class_id"), "classname", s(c, "name")))),
                "students", array(children(u).map(c -> obj("student_id", i(c, "user_id"), "student_name", name(c),
                        "class_id", i(c, "class_id"), "classname", className(i(c, "class_id"))))),
                "roles", array(Stream.of(ROLES[role])));
    }

    private JsonObject recover(String email) {
        boolean known = !email.isEmpty() && users().anyMatch(u -> s(u, "email").equalsIgnoreCase(email));
        return obj("result", known ? "Письмо для восстановления пароля отправлено на " + email
                : "Пользователь с адресом " + email + " не найден");
    }

    private JsonObject updateUser(Map<String, List<String>> q, String key, String done) {
        JsonObject me = session(q);
        if (me == null) return obj("result", BAD_SESSION);
        me.addProperty(key, str(q, key));
        return obj("result", done);
    }

    private Reply portal(Map<String, List<String>> q) {
        JsonObject me = session(q);
        if (me == null) return page(403, "Объявление", p(BAD_SESSION));
        JsonObject ad = find(arr("announcements"), "news_id", num(q, "ad_id"));
        if (ad == null || !ints(ad, "roles").contains(i(me, "role"))) return page(404, "Объявление не найдено", "");
        return page(s(ad, "title"), "<p><i>" + esc(s(ad, "date")) + "</i></p>" + p(s(ad, "description")) + p(s(ad, "text")));
    }

    // ---- bells, notifications, news, changes ----

    private JsonArray bells(int housing) {
        JsonArray out = new JsonArray(), rows = data.getAsJsonObject("bells").getAsJsonArray(String.valueOf(housing));
        int end = -1, n = 0;
        for (JsonElement row : rows == null ? new JsonArray() : rows) {
            String[] t = row.getAsString().split("[-:]");
            int b = toInt(t[0]) * 60 + toInt(t[1]), e = toInt(t[2]) * 60 + toInt(t[3]);
            if (end >= 0) out.add(obj("time_begin", end, "time_end", b, "type", 0));
            out.add(obj("time_begin", b, "time_end", e, "type", ++n));
            end = e;
        }
        return out;
    }

    /** Hands each notification to its user once, like a push inbox. */
    private JsonObject notifications(Map<String, List<String>> q) {
        JsonObject me = session(q);
        if (me == null) return obj("auth", false);
        long now = System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        each(arr("notifications")).filter(n -> i(n, "user_id") == i(me, "user_id") && !n.has("delivered")).forEach(n -> {
            n.addProperty("delivered", true);
            String d = s(n, "data");
            out.add(obj("title", s(n, "title"), "date", now - 3600L * i(n, "hours_ago"), "message", s(n, "message"),
                    "type", i(n, "type"), "data", d.startsWith("/") ? base + d : d));
        });
        return obj("auth", true, "notification", out);
    }

    private JsonArray announcements(Map<String, List<String>> q) {
        JsonObject me = session(q);
        if (me == null) return new JsonArray();
        return array(each(arr("announcements")).filter(a -> ints(a, "roles").contains(i(me, "role"))).map(a -> card(a, "ad")));
    }

    private JsonArray newsList(int page) {
        return array(each(arr("news")).skip((Math.max(page, 1) - 1L) * NEWS_PER_PAGE).limit(NEWS_PER_PAGE).map(n -> card(n, "news")));
    }

    private JsonObject card(JsonObject n, String image) {
        return obj("news_id", i(n, "news_id"), "title", s(n, "title"), "description", s(n, "description"),
                "date", s(n, "date"), "image", base + "/img/" + image + i(n, "news_id") + ".png");
    }

    private Reply newsPage(int id) {
        JsonObject n = find(arr("news"), "news_id", id);
        if (n == null) return page(404, "Новость не найдена", "");
        return page(s(n, "title"), "<p><i>" + esc(s(n, "date")) + "</i></p>" + p(s(n, "text")));
    }

    /** Dates in seconds (midnight of today plus the change's day); status true for the user's own changes. */
    private JsonArray changes(JsonObject u) {
        return array(each(arr("changes")).map(c -> obj("classname", className(i(c, "class_id")),
                "status", u != null && mine(u, c), "date", epoch(LocalDate.now().plusDays(i(c, "day"))), "text", s(c, "text"))));
    }

    private boolean mine(JsonObject u, JsonObject change) {
        int cls = i(change, "class_id"), role = i(u, "role");
        return role == 3 && i(change, "teacher_id") == i(u, "user_id")
                || role != 1 && classesOf(u).anyMatch(c -> i(c, "class_id") == cls)
                || children(u).anyMatch(c -> i(c, "class_id") == cls);
    }

    // ---- schedule: week_day 1 = Monday ... 6 = Saturday; lesson_id = class * 100 + week_day * 10 + number ----

    private List<Lesson> lessons() {
        List<Lesson> out = new ArrayList<>();
        each(arr("schedule")).forEach(d -> {
            int cls = i(d, "class_id"), day = i(d, "week_day"), seq = 0;
            for (JsonElement e : d.getAsJsonArray("lessons")) {
                JsonArray l = e.getAsJsonArray();
                seq++;
                out.add(new Lesson(cls * 100 + day * 10 + seq, cls, day, seq, l.get(0).getAsString(), l.get(1).getAsInt(), l.get(2).getAsInt()));
            }
        });
        return out;
    }

    private JsonArray lessonsJson(Stream<Lesson> lessons) {
        return array(lessons.sorted(Comparator.comparingInt(Lesson::day).thenComparingInt(Lesson::seq).thenComparingInt(Lesson::classId))
                .map(l -> obj("lesson_id", l.id, "subject_seq", l.seq, "week_day", l.day, "class_name", className(l.classId),
                        "subject_name", l.subject, "teacher_name", shortName(user(l.teacherId)),
                        "room_name", s(find(arr("rooms"), "id", l.roomId), "name"))));
    }

    /** A student's (or a parent's selected child's) class lessons, or a teacher's own lessons. */
    private JsonArray scheduleOf(JsonObject u) {
        int role = i(u, "role"), id = i(u, "user_id"), cls = i(u, "class_id");
        return lessonsJson(lessons().stream().filter(l -> role == 4 && l.classId == cls || role == 3 && l.teacherId == id));
    }

    private JsonObject scheduleData() {
        return obj("classes", array(each(arr("classes")).map(c -> obj("id", i(c, "class_id"), "name", s(c, "name")))),
                "teachers", array(users().filter(u -> i(u, "role") == 3).map(u -> obj("id", i(u, "user_id"), "name", fullName(u)))),
                "rooms", arr("rooms"));
    }

    private JsonArray scheduleSearch(Map<String, List<String>> q) {
        int cls = num(q, "classid"), day = num(q, "weekday"), teacher = num(q, "teacher"), room = num(q, "room");
        return lessonsJson(lessons().stream().filter(l -> (cls == 0 || l.classId == cls) && (day == 0 || l.day == day)
                && (teacher == 0 || l.teacherId == teacher) && (room == 0 || l.roomId == room)));
    }

    /** item 0: that lesson's teacher's lessons on the weekday; item 1: its room's lessons. */
    private JsonArray scheduleLesson(Map<String, List<String>> q) {
        Lesson lesson = lessons().stream().filter(l -> l.id == num(q, "lesson")).findFirst().orElse(null);
        if (lesson == null) return new JsonArray();
        boolean teacher = num(q, "item") == 0;
        return lessonsJson(lessons().stream().filter(l -> l.day == num(q, "weekday")
                && (teacher ? l.teacherId == lesson.teacherId : l.roomId == lesson.roomId)));
    }

    // ---- accounts: account 0 is the student's main balance, other accounts are course contracts ----

    private JsonArray accountClasses(JsonObject me) {
        if (me == null) return new JsonArray();
        return array(classesOf(me).map(c -> obj("class_id", i(c, "class_id"), "class_name", s(c, "name"))));
    }

    private JsonArray accountStudents(Map<String, List<String>> q) {
        JsonObject me = session(q);
        int cls = num(q, "class_id");
        if (!leads(me, cls)) return new JsonArray();
        return array(students(cls).map(st -> obj("student_id", i(st, "user_id"), "student_name", name(st), "account_main", st.get("balance"))));
    }

    /** A student's own balance, or a parent's children's balances. */
    private JsonArray balance(JsonObject me) {
        if (me == null) return new JsonArray();
        return array((i(me, "role") == 4 ? Stream.of(me) : children(me))
                .map(st -> obj("student_id", i(st, "user_id"), "account_main", st.get("balance"))));
    }

    private JsonArray history(Map<String, List<String>> q) {
        JsonObject me = session(q);
        int sid = num(q, "student_id"), account = num(q, "account");
        if (!sees(me, sid)) return new JsonArray();
        return array(each(arr("history")).filter(h -> i(h, "student_id") == sid && i(h, "account") == account)
                .sorted(Comparator.comparingInt(h -> -i(h, "day")))
                .map(h -> obj("date", epoch(LocalDate.now().plusDays(i(h, "day"))) + 12 * 3600, "type", i(h, "type"),
                        "price", h.get("price"), "description", s(h, "description"))));
    }

    private Reply deposit(Map<String, List<String>> q, boolean card) {
        int sid = num(q, "student_id"), account = num(q, "account");
        JsonObject st = user(sid), contract = find(arr("contracts"), "contract_id", account);
        if (i(st, "role") != 4 || account != 0 && i(contract, "student_id") != sid)
            return page(404, "Счёт не найден", p("Ученик " + sid + ", счёт " + account));
        String title = account == 0 ? "основной лицевой счёт №" + sid
                : "счёт №" + account + ", курс «" + s(service(i(contract, "service_id")), "name") + "»";
        String info = p("Ученик: " + name(st) + ", " + className(i(st, "class_id"))) + p("Счёт: " + title)
                + p("Баланс: " + (account == 0 ? st : contract).get("balance") + " руб.");
        if (!card) {
            JsonObject school = data.getAsJsonObject("school");
            return page("Другие способы пополнения", info + "<ul><li>" + esc("Наличными в кассе школы: " + s(school, "cashier"))
                    + "</li><li>" + esc("Банковским переводом: " + s(school, "requisites") + "; назначение платежа: "
                    + title + ", " + name(st)) + "</li></ul>");
        }
        String price = str(q, "price");
        return page("Пополнение банковской картой", info + (price.isEmpty() ? "" : p("К оплате: " + price + " руб."))
                + "<form><label>Сумма, руб. <input name=\"amount\" value=\"" + esc(price) + "\"></label> <button type=\"button\">Оплатить</button></form>");
    }

    // ---- courses: active 1 = running, 0 = on moderation; lesson_id = course * 10 + number ----

    /** A teacher's own courses, all for an admin, the catalogue of running courses for everyone else. */
    private JsonArray educServices(JsonObject me) {
        if (me == null) return new JsonArray();
        int role = i(me, "role");
        return array(each(arr("services"))
                .filter(v -> role == 1 || (role == 3 ? i(v, "teacher_id") == i(me, "user_id") : i(v, "active") == 1))
                .map(v -> obj("id", i(v, "id"), "active", i(v, "active"), "name", s(v, "name"),
                        "image", base + "/img/course" + i(v, "id") + ".png", "description", s(v, "description"))));
    }

    private JsonArray educContracts(Map<String, List<String>> q) {
        int sid = num(q, "student_id");
        if (!sees(session(q), sid)) return new JsonArray();
        return array(contracts().filter(c -> i(c, "student_id") == sid).map(c -> obj("id", i(c, "contract_id"),
                "active", i(c, "active"), "name", s(service(i(c, "service_id")), "name"),
                "image", base + "/img/course" + i(c, "service_id") + ".png", "balance", c.get("balance"))));
    }

    private JsonArray educAccounts(Map<String, List<String>> q) {
        JsonObject svc = service(num(q, "service_id"));
        if (!teaches(session(q), svc)) return new JsonArray();
        return array(contracts().filter(c -> i(c, "service_id") == i(svc, "id")).map(c -> obj("contract_id", i(c, "contract_id"),
                "student_id", i(c, "student_id"), "student_name", name(user(i(c, "student_id"))), "balance", c.get("balance"))));
    }

    private JsonArray curriculum(Map<String, List<String>> q) {
        JsonObject svc = service(num(q, "service_id"));
        JsonArray out = new JsonArray();
        if (!teaches(session(q), svc)) return out;
        JsonArray names = svc.getAsJsonArray("curriculum");
        for (int n = 0; n < names.size(); n++) out.add(obj("lesson_id", i(svc, "id") * 10 + n + 1, "name", names.get(n).getAsString()));
        return out;
    }

    /** Students with a running contract for the course, status 1 if marked present at that lesson. */
    private JsonArray educStudents(Map<String, List<String>> q) {
        JsonObject svc = service(num(q, "service_id"));
        int lesson = num(q, "lesson");
        if (!teaches(session(q), svc) || lessonName(svc, lesson) == null) return new JsonArray();
        List<Integer> present = ints(svc.getAsJsonObject("attendance"), String.valueOf(lesson));
        return array(enrolled(svc).map(id -> obj("student_id", id, "student_name", name(user(id)), "status", present.contains(id) ? 1 : 0)));
    }

    private JsonObject saveAttendance(Map<String, List<String>> q) {
        JsonObject me = session(q), svc = service(num(q, "service_id"));
        int lesson = num(q, "lesson");
        if (me == null) return obj("result", BAD_SESSION);
        if (!teaches(me, svc) || lessonName(svc, lesson) == null) return obj("result", "Курс или занятие не найдены");
        List<Integer> enrolled = enrolled(svc).collect(Collectors.toList());
        Set<Integer> present = new TreeSet<>(ints(svc.getAsJsonObject("attendance"), String.valueOf(lesson)));
        ticks(q, "students_id[]", (id, on) -> {
            if (enrolled.contains(id)) set(present, id, on);
        });
        svc.getAsJsonObject("attendance").add(String.valueOf(lesson), el(present));
        return obj("result", "Посещаемость занятия «" + lessonName(svc, lesson) + "» сохранена: присутствовали "
                + present.size() + " из " + enrolled.size());
    }

    private Reply educService(Map<String, List<String>> q) {
        JsonObject me = session(q);
        if (me == null) return page(403, "Курсы", p(BAD_SESSION));
        if (!q.containsKey("service_id")) return page("Новый курс", p("Заявка на новый курс. После проверки администрацией курс появится в списке.")
                + form(List.of("Название курса", "Описание", "Стоимость занятия, руб.")));
        JsonObject svc = service(num(q, "service_id"));
        if (svc == null) return page(404, "Курс не найден", "");
        StringBuilder plan = new StringBuilder("<ol>");
        svc.getAsJsonArray("curriculum").forEach(n -> plan.append("<li>").append(esc(n.getAsString())).append("</li>"));
        return page(s(svc, "name"), p(s(svc, "description")) + p("Педагог: " + fullName(user(i(svc, "teacher_id"))))
                + p(i(svc, "active") == 1 ? "Курс идёт" : "Курс на модерации") + "<h3>Программа</h3>" + plan + "</ol>"
                + p("Учеников по договорам: " + enrolled(svc).count()));
    }

    /** A contract's page; with service_id, a request for that course (confirm=1 files it as a contract on moderation). */
    private Reply educContract(Map<String, List<String>> q) {
        JsonObject me = session(q);
        int sid = num(q, "student_id");
        if (me == null) return page(403, "Договор", p(BAD_SESSION));
        if (i(user(sid), "role") != 4 || !sees(me, sid)) return page(404, "Ученик не найден", "");
        JsonObject contract;
        if (q.containsKey("contract_id")) {
            contract = find(arr("contracts"), "contract_id", num(q, "contract_id"));
        } else {
            JsonObject svc = service(num(q, "service_id"));
            if (svc == null) return page(404, "Курс не найден", "");
            int id = i(svc, "id");
            contract = contracts().filter(c -> i(c, "student_id") == sid && i(c, "service_id") == id).findFirst().orElse(null);
            if (contract == null && !str(q, "confirm").equals("1")) {
                String link = "contract?mobile=mobile&student_id=" + sid + "&service_id=" + id + "&user_id=" + i(me, "user_id")
                        + "&token=" + str(q, "token") + "&confirm=1";
                return page("Заявка на курс «" + s(svc, "name") + "»", p("Ученик: " + name(user(sid))) + p(s(svc, "description"))
                        + "<p><a href=\"" + esc(link) + "\">Отправить заявку</a></p>");
            }
            if (contract == null) {
                contract = obj("contract_id", sid * 10 + id, "student_id", sid, "service_id", id, "active", 0, "balance", 0.0);
                arr("contracts").add(contract);
            }
        }
        if (i(contract, "student_id") != sid) return page(404, "Договор не найден", "");
        return page("Договор №" + i(contract, "contract_id"), p("Курс: " + s(service(i(contract, "service_id")), "name"))
                + p("Ученик: " + name(user(sid)) + ", " + className(i(user(sid), "class_id")))
                + p(i(contract, "active") == 1 ? "Договор действует" : "Договор на модерации")
                + p("Баланс: " + contract.get("balance") + " руб."));
    }

    // ---- food: dates in seconds (midnight), the next school days; complex_item_id = yyyyMMdd * 10 + complex ----

    private JsonArray foodTypes(JsonObject me) {
        if (me == null) return new JsonArray();
        return array(each(food().getAsJsonArray("menus")).map(m -> obj("id", i(m, "id"), "name", s(m, "name"))));
    }

    private JsonObject dishes(Map<String, List<String>> q) {
        JsonObject me = session(q), menu = find(food().getAsJsonArray("menus"), "id", num(q, "menu_type_id"));
        LocalDate day = foodDay(num(q, "date"));
        if (me == null || menu == null) return obj("date", epoch(day), "dates", new JsonArray(), "categorys", new JsonArray(),
                "places", new JsonArray(), "times", new JsonArray());
        JsonObject order = data.getAsJsonObject("orders").getAsJsonObject(orderKey(me, day, menu));
        JsonObject items = order == null ? new JsonObject() : order.getAsJsonObject("items");
        return obj("date", epoch(day), "dates", array(foodDays().stream().map(PortalServer::epoch)),
                "categorys", array(each(menu.getAsJsonArray("categories")).map(c -> obj("name", s(c, "name"),
                        "category_id", i(c, "category_id"), "products", array(each(c.getAsJsonArray("products")).map(p -> obj(
                                "product_id", i(p, "product_id"), "image", base + "/img/food" + i(p, "product_id") + ".png",
                                "name", s(p, "name"), "description", s(p, "description"), "price", p.get("price"),
                                "count", i(items, String.valueOf(i(p, "product_id"))))))))),
                "places", food().getAsJsonArray("places"), "times", food().getAsJsonArray("times"));
    }

    private Reply foodProduct(Map<String, List<String>> q) {
        JsonObject p = product(num(q, "product_id"));
        if (session(q) == null || p == null) return json(404, obj("result", "Блюдо не найдено"));
        JsonObject out = p.deepCopy();
        out.addProperty("image", base + "/img/food" + i(p, "product_id") + ".png");
        return json(out);
    }

    private JsonObject saveDishes(Map<String, List<String>> q) {
        JsonObject me = session(q), menu = find(food().getAsJsonArray("menus"), "id", num(q, "menu_type_id"));
        if (me == null) return obj("result", BAD_SESSION);
        if (menu == null) return obj("result", "Меню не найдено");
        LocalDate day = foodDay(num(q, "date"));
        List<String> ids = all(q, "order_id[]"), counts = all(q, "order_count[]");
        JsonObject items = new JsonObject();
        List<String> lines = new ArrayList<>();
        float sum = 0;
        for (int k = 0; k < Math.min(ids.size(), counts.size()); k++) {
            JsonObject p = product(toInt(ids.get(k)));
            int count = toInt(counts.get(k));
            if (p == null || count <= 0) continue;
            items.addProperty(String.valueOf(i(p, "product_id")), count);
            lines.add(s(p, "name") + " × " + count);
            sum += p.get("price").getAsFloat() * count;
        }
        String what = "Заказ «" + s(menu, "name") + "» на " + day.format(DAY);
        JsonObject orders = data.getAsJsonObject("orders");
        if (items.size() == 0) {
            orders.remove(orderKey(me, day, menu));
            return obj("result", what + " отменён");
        }
        JsonObject place = find(food().getAsJsonArray("places"), "place_id", num(q, "place_id"));
        JsonObject time = find(food().getAsJsonArray("times"), "time_id", num(q, "time_id"));
        orders.add(orderKey(me, day, menu), obj("items", items, "place_id", i(place, "place_id"), "time_id", i(time, "time_id")));
        return obj("result", what + " принят: " + String.join(", ", lines) + ". Сумма " + sum + " руб. Место: "
                + s(place, "name") + ", время: " + s(time, "name") + ".");
    }

    /** The student's assigned complexes for the date, status true where the student asked for it. */
    private JsonObject foodStudent(Map<String, List<String>> q) {
        JsonObject me = session(q);
        LocalDate day = foodDay(num(q, "date"));
        if (me == null) return obj("date", epoch(day), "dates", new JsonArray(), "complexes", new JsonArray());
        List<Integer> asked = ints(me, "food_requests");
        return obj("date", epoch(day), "dates", array(foodDays().stream().map(PortalServer::epoch)),
                "complexes", array(ints(me, "complexes").stream().map(this::complex).filter(Objects::nonNull).map(c -> {
                    int item = itemId(day, i(c, "complex_id"));
                    return obj("complex_item_id", item, "complex_name", s(c, "name"), "description", s(c, "description"), "status", asked.contains(item));
                })));
    }

    private JsonObject saveFoodStudent(Map<String, List<String>> q) {
        JsonObject me = session(q);
        if (me == null) return obj("result", BAD_SESSION);
        Set<Integer> asked = new TreeSet<>(ints(me, "food_requests"));
        List<String> now = new ArrayList<>();
        ticks(q, "items_id[]", (item, on) -> {
            if (itemName(item) == null) return;
            set(asked, item, on);
            if (on) now.add(itemName(item));
        });
        me.add("food_requests", el(asked));
        return obj("result", now.isEmpty() ? "Заявки на питание сняты" : "Заявки на питание сохранены: " + String.join(", ", now));
    }

    /** The classes, complexes and dates for the teacher's spinners; the asked ids are kept when valid, else the first. */
    private JsonObject foodData(Map<String, List<String>> q) {
        JsonObject me = session(q);
        List<JsonObject> classes = classesOf(me).filter(c -> leads(me, i(c, "class_id"))).collect(Collectors.toList());
        List<JsonObject> complexes = classes.isEmpty() ? List.of() : each(food().getAsJsonArray("complexes")).collect(Collectors.toList());
        int cls = pick(classes, "class_id", num(q, "class_id")), cx = pick(complexes, "complex_id", num(q, "complex_id"));
        List<LocalDate> days = cx == 0 ? List.of() : foodDays();
        return obj("class_id", cls, "complex_id", cx, "complex_item_id", days.isEmpty() ? 0 : itemId(days.get(0), cx),
                "classes", array(classes.stream().map(c -> obj("id", i(c, "class_id"), "name", s(c, "name")))),
                "complexes", array(complexes.stream().map(c -> obj("id", i(c, "complex_id"), "name", s(c, "name")))),
                "items", array(days.stream().map(d -> obj("id", itemId(d, cx), "name", d.format(DAY_WEEK)))));
    }

    /** The class's students: status 1 = ticked by the teacher, 0 = the student's own request ("заявка"), -1 = neither. */
    private JsonObject foodTeacher(Map<String, List<String>> q) {
        JsonObject me = session(q);
        int cls = num(q, "class_id"), item = num(q, "complex_item_id");
        if (me == null) return obj("students", new JsonArray(), "info", BAD_SESSION);
        if (!leads(me, cls) || itemName(item) == null) return obj("students", new JsonArray(), "info", "Класс или комплекс не найден");
        List<Integer> ticked = ints(data.getAsJsonObject("food_ticks"), String.valueOf(item));
        JsonArray out = array(students(cls).map(st -> obj("student_id", i(st, "user_id"), "student_name", name(st),
                "status", ticked.contains(i(st, "user_id")) ? 1 : ints(st, "food_requests").contains(item) ? 0 : -1)));
        long on = each(out).filter(o -> i(o, "status") == 1).count(), asked = each(out).filter(o -> i(o, "status") == 0).count();
        return obj("students", out, "info", className(cls) + ", " + itemName(item) + ": питаются " + on + ", заявок " + asked);
    }

    private JsonObject saveFoodTeacher(Map<String, List<String>> q) {
        JsonObject me = session(q);
        int cls = num(q, "class_id"), item = num(q, "complex_item_id");
        if (me == null) return obj("result", BAD_SESSION);
        if (!leads(me, cls) || itemName(item) == null) return obj("result", "Класс или комплекс не найден");
        List<Integer> inClass = students(cls).map(st -> i(st, "user_id")).collect(Collectors.toList());
        Set<Integer> ticked = new TreeSet<>(ints(data.getAsJsonObject("food_ticks"), String.valueOf(item)));
        ticks(q, "students_id[]", (id, on) -> {
            if (inClass.contains(id)) set(ticked, id, on);
        });
        data.getAsJsonObject("food_ticks").add(String.valueOf(item), el(ticked));
        return obj("result", "Питание " + className(cls) + " сохранено (" + itemName(item) + "): питаются "
                + inClass.stream().filter(ticked::contains).count() + " из " + inClass.size());
    }

    /** Every complex, status 1 where it is assigned to the student. */
    private JsonArray foodComplex(Map<String, List<String>> q) {
        int sid = num(q, "student_id");
        JsonObject st = user(sid);
        if (i(st, "role") != 4 || !sees(session(q), sid)) return new JsonArray();
        return array(each(food().getAsJsonArray("complexes")).map(c -> obj("complex_id", i(c, "complex_id"),
                "complex_name", s(c, "name"), "status", ints(st, "complexes").contains(i(c, "complex_id")) ? 1 : 0)));
    }

    private JsonObject saveFoodComplex(Map<String, List<String>> q) {
        JsonObject me = session(q), st = user(num(q, "student_id"));
        if (me == null) return obj("result", BAD_SESSION);
        if (i(st, "role") != 4 || !sees(me, i(st, "user_id"))) return obj("result", "Ученик не найден");
        Set<Integer> assigned = new TreeSet<>(ints(st, "complexes"));
        ticks(q, "complex_id[]", (id, on) -> {
            if (complex(id) != null) set(assigned, id, on);
        });
        st.add("complexes", el(assigned));
        String names = assigned.stream().map(id -> s(complex(id), "name")).collect(Collectors.joining(", "));
        return obj("result", "Комплексы ученика " + name(st) + " сохранены: " + (names.isEmpty() ? "не назначены" : names));
    }

    // ---- forms, pass photo, shop ----

    private JsonArray forms(JsonObject me) {
        if (me == null) return new JsonArray();
        return array(each(arr("forms")).map(f -> obj("form_id", i(f, "form_id"), "name", s(f, "name"), "description", s(f, "description"))));
    }

    private Reply formPage(Map<String, List<String>> q) {
        if (session(q) == null) return page(403, "Сервисы", p(BAD_SESSION));
        JsonObject f = find(arr("forms"), "form_id", num(q, "id"));
        if (f == null) return page(404, "Форма не найдена", "");
        List<String> fields = new ArrayList<>();
        f.getAsJsonArray("fields").forEach(e -> fields.add(e.getAsString()));
        return page(s(f, "name"), p(s(f, "description")) + form(fields));
    }

    private JsonObject acsCheck(JsonObject me) {
        if (me == null) return obj("message", BAD_SESSION, "image", null, "upload", false);
        int id = i(me, "user_id");
        boolean upload = me.has("acs_upload") && me.get("acs_upload").getAsBoolean();
        if (me.has("photo")) return obj("message", "Фото получено " + s(me, "photo_date") + " и передано на проверку",
                "image", base + "/acs/photo/" + id + "?v=" + i(me, "photo"), "upload", upload);
        if (upload) return obj("message", "Фото для пропуска не загружено. Загрузите фотографию по правилам.", "image", null, "upload", true);
        return obj("message", "Фото для пропуска зарегистрировано. Замена — через администрацию школы.",
                "image", base + "/img/acs" + id + ".png", "upload", false);
    }

    /** Multipart: text parts user_id and token, file part "file"; the photo is served at /acs/photo/{user_id}. */
    private JsonObject acsUpload(String type, byte[] body) {
        Map<String, byte[]> parts = multipart(type, body);
        Map<String, List<String>> q = new HashMap<>();
        for (String key : List.of("user_id", "token"))
            if (parts.containsKey(key)) q.put(key, List.of(new String(parts.get(key), UTF_8)));
        JsonObject me = session(q);
        if (me == null) return obj("message", BAD_SESSION);
        if (!me.has("acs_upload") || !me.get("acs_upload").getAsBoolean()) return obj("message", "Загрузка фото для пропуска вам недоступна");
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) return obj("message", "Файл с фото не получен");
        photos.put(i(me, "user_id"), file);
        me.addProperty("photo", i(me, "photo") + 1);
        me.addProperty("photo_size", file.length);
        me.addProperty("photo_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")));
        return obj("message", "Фото получено (" + file.length + " байт) и передано на проверку");
    }

    private JsonArray shopProducts(int category) {
        return array(each(data.getAsJsonObject("shop").getAsJsonArray("products")).filter(p -> i(p, "category_id") == category)
                .map(p -> obj("product_name", s(p, "product_name"), "product_description", s(p, "product_description"))));
    }

    // ---- data helpers ----

    private JsonArray arr(String name) {
        return data.getAsJsonArray(name);
    }

    private JsonObject food() {
        return data.getAsJsonObject("food");
    }

    private Stream<JsonObject> users() {
        return each(arr("users"));
    }

    private JsonObject user(int id) {
        return find(arr("users"), "user_id", id);
    }

    private JsonObject session(Map<String, List<String>> q) {
        Integer id = tokens.get(str(q, "token"));
        if (id == null || q.containsKey("user_id") && num(q, "user_id") != id) return null;
        return user(id);
    }

    /** A student's own class, a teacher's led classes, every class for an admin. */
    private Stream<JsonObject> classesOf(JsonObject u) {
        int role = i(u, "role"), id = i(u, "user_id");
        return each(arr("classes")).filter(c -> role == 1 || role == 3 && i(c, "teacher_id") == id
                || role == 4 && i(c, "class_id") == i(u, "class_id"));
    }

    /** An admin for any class, a teacher for the class they lead. */
    private boolean leads(JsonObject me, int cls) {
        return (i(me, "role") == 1 || i(me, "role") == 3) && classesOf(me).anyMatch(c -> i(c, "class_id") == cls);
    }

    /** Staff and teachers see every student, a student themself, a parent their children. */
    private boolean sees(JsonObject me, int studentId) {
        return me != null && (i(me, "role") == 1 || i(me, "role") == 3 || i(me, "user_id") == studentId
                || ints(me, "children").contains(studentId));
    }

    private boolean teaches(JsonObject me, JsonObject svc) {
        return me != null && svc != null && (i(me, "role") == 1 || i(svc, "teacher_id") == i(me, "user_id"));
    }

    private Stream<JsonObject> children(JsonObject u) {
        return ints(u, "children").stream().map(this::user).filter(Objects::nonNull);
    }

    private Stream<JsonObject> students(int cls) {
        return users().filter(u -> i(u, "role") == 4 && i(u, "class_id") == cls);
    }

    private String className(int cls) {
        return s(find(arr("classes"), "class_id", cls), "name");
    }

    private JsonObject service(int id) {
        return find(arr("services"), "id", id);
    }

    private Stream<JsonObject> contracts() {
        return each(arr("contracts"));
    }

    private Stream<Integer> enrolled(JsonObject svc) {
        return contracts().filter(c -> i(c, "service_id") == i(svc, "id") && i(c, "active") == 1).map(c -> i(c, "student_id"));
    }

    private static String lessonName(JsonObject svc, int lesson) {
        JsonArray names = svc.getAsJsonArray("curriculum");
        int n = lesson - i(svc, "id") * 10 - 1;
        return n >= 0 && n < names.size() ? names.get(n).getAsString() : null;
    }

    private JsonObject product(int id) {
        return each(food().getAsJsonArray("menus")).flatMap(m -> each(m.getAsJsonArray("categories")))
                .flatMap(c -> each(c.getAsJsonArray("products"))).filter(p -> i(p, "product_id") == id).findFirst().orElse(null);
    }

    private JsonObject complex(int id) {
        return find(food().getAsJsonArray("complexes"), "complex_id", id);
    }

    private static String orderKey(JsonObject me, LocalDate day, JsonObject menu) {
        return i(me, "user_id") + "|" + day + "|" + i(menu, "id");
    }

    /** The days food can be ordered for: the next school days (Sunday skipped), starting tomorrow. */
    private List<LocalDate> foodDays() {
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = LocalDate.now().plusDays(1); days.size() < i(food(), "days"); d = d.plusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SUNDAY) days.add(d);
        return days;
    }

    /** The day for a date in seconds, or the first food day when it is not one of them (e.g. 0). */
    private LocalDate foodDay(int seconds) {
        LocalDate day = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
        List<LocalDate> days = foodDays();
        return days.contains(day) ? day : days.get(0);
    }

    private static int itemId(LocalDate day, int complex) {
        return Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE)) * 10 + complex;
    }

    /** "Обед на 15.05.2024" for a complex item, null if it names no complex on a food day. */
    private String itemName(int item) {
        JsonObject c = complex(item % 10);
        LocalDate day = foodDays().stream().filter(d -> itemId(d, item % 10) == item).findFirst().orElse(null);
        return c == null || day == null ? null : s(c, "name") + " на " + day.format(DAY);
    }

    private static int pick(List<JsonObject> list, String key, int wanted) {
        if (list.stream().anyMatch(o -> i(o, key) == wanted)) return wanted;
        return list.isEmpty() ? 0 : i(list.get(0), key);
    }

    /** Walks the parallel arrays ids[] and status[] ("true"/"false"). */
    private static void ticks(Map<String, List<String>> q, String idsKey, BiConsumer<Integer, Boolean> tick) {
        List<String> ids = all(q, idsKey), status = all(q, "status[]");
        for (int k = 0; k < Math.min(ids.size(), status.size()); k++) tick.accept(toInt(ids.get(k)), Boolean.parseBoolean(status.get(k)));
    }

    private static void set(Set<Integer> set, int id, boolean on) {
        if (on) set.add(id);
        else set.remove(id);
    }

    private static String name(JsonObject u) {
        return s(u, "surname") + " " + s(u, "firstname");
    }

    private static String fullName(JsonObject u) {
        return name(u) + " " + s(u, "secondname");
    }

    private static String shortName(JsonObject u) {
        return s(u, "surname") + " " + s(u, "firstname").charAt(0) + ". " + s(u, "secondname").charAt(0) + ".";
    }

    private static long epoch(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    // ---- JSON helpers ----

    private static Stream<JsonObject> each(JsonArray a) {
        return a == null ? Stream.empty() : StreamSupport.stream(a.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private static JsonObject find(JsonArray a, String key, int id) {
        return each(a).filter(o -> i(o, key) == id).findFirst().orElse(null);
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(x -> out.add(x.getAsInt()));
        return out;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keysAndValues.length; k += 2) o.add((String) keysAndValues[k], el(keysAndValues[k + 1]));
        return o;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return array(((Collection<?>) v).stream());
        return new JsonPrimitive(v.toString());
    }

    private static JsonArray array(Stream<?> items) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(el(x)));
        return a;
    }

    // ---- request and reply helpers ----

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.computeIfAbsent(dec(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>()).add(eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static List<String> all(Map<String, List<String>> q, String key) {
        return q.getOrDefault(key, List.of());
    }

    private static String str(Map<String, List<String>> q, String key) {
        List<String> v = all(q, key);
        return v.isEmpty() ? "" : v.get(0);
    }

    private static int num(Map<String, List<String>> q, String key) {
        return toInt(str(q, key));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The parts of a multipart/form-data body by their Content-Disposition names. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) return parts;
        byte[] sep = ("--" + b.group(1)).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        for (int at = indexOf(body, sep, 0), next; at >= 0; at = next) {
            next = indexOf(body, sep, at + sep.length);
            int head = indexOf(body, blank, at);
            if (next < 0 || head < 0 || head > next) break;
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(body, at, head - at, ISO_8859_1));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    private Reply json(JsonElement value) {
        return json(200, value);
    }

    private Reply json(int status, JsonElement value) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(value).getBytes(UTF_8));
    }

    private static Reply page(String title, String body) {
        return page(200, title, body);
    }

    private static Reply page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    private static String form(List<String> fields) {
        StringBuilder f = new StringBuilder("<form>");
        for (String field : fields) f.append("<p><label>").append(esc(field)).append("<br><input></label></p>");
        return f.append("<button type=\"button\">Отправить</button></form>").toString();
    }

    private static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small one-colour PNG, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
