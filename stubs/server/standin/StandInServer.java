/*
 * Serves an in-memory evaluation backend over HTTP for the tests. The constructor reads seed.json
 * and numbers each lesson's items categoryId*10+n and the after-class items from 901. It also
 * strips the items arrays so the lesson tree can be sent back as clist. handle serves /files/
 * paths from class-path resources. It passes /api-index-NAME.html posts through keyOf, which takes
 * the JSON out of the key form field, to answer, and writes the returned map back as JSON. answer
 * is synchronized, so tokens, ratings, exchanges, points and passwords change under one lock, the
 * same lock setEdition and setClock take. getFromEdition, login and changePwd need no token; every
 * other name needs a token that login issued, or it gets code -100. A submitted rating adds its
 * stars to the student's points, an exchange subtracts its cost and a cancel gives it back. Record
 * listings come newest first in pages of ten.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's own HTTP server, which can't be had; data in memory loaded from seed.json.
 * Answers every {@code POST /api-index-NAME.html} the app sends (form field {@code key} holding the
 * request JSON) with the JSON keys BaseResponse reads, and serves the goods' pictures and the
 * update APK under {@code /files/NAME} from the class-path resources beside seed.json.
 * Test code, not part of the app.
 */
public class StandInServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("HH:mm");
    private static final int PAGE_SIZE = 10;

    // The seed file's shape
    static class Seed {
        List<Teacher> teachers;
        List<SchoolClass> classes;
        List<Student> students;
        JsonArray lessons;          // grades → subject → category{name, categoryId, items[names]}
        List<String> afterClass;
        List<Goods> goods;
        Map<String, String> edition;
    }
    static class Teacher { int id; String userName, password, name; int flag; List<Integer> classes; }
    static class SchoolClass { int gradeId, classId; String className; }
    static class Student { String realName, studentCode, studentNum; int gradeId, classId, points; }
    static class Goods { int id; String name, needScore, image, background; }

    /** An evaluation item; indicator is the lesson (or 课外评价) it belongs to. */
    static class Item {
        final int contentId; final String name, indicator;
        Item(int contentId, String name, String indicator) { this.contentId = contentId; this.name = name; this.indicator = indicator; }
    }
    static class Rating {
        final Teacher teacher; final Student student; final Item item; final int star; final LocalDateTime at;
        Rating(Teacher teacher, Student student, Item item, int star, LocalDateTime at) {
            this.teacher = teacher; this.student = student; this.item = item; this.star = star; this.at = at;
        }
    }
    static class ExchangeRecord {
        final int id; final Teacher teacher; final Student student; final String goods; final int score; final LocalDateTime at;
        ExchangeRecord(int id, Teacher teacher, Student student, String goods, int score, LocalDateTime at) {
            this.id = id; this.teacher = teacher; this.student = student; this.goods = goods; this.score = score; this.at = at;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Seed seed;
    private final Map<Integer, Item> items = new HashMap<>();             // contentId → item
    private final Map<Integer, List<Item>> categories = new HashMap<>();  // categoryId → its items
    private final List<Item> afterClass = new ArrayList<>();
    private final Map<String, Teacher> tokens = new HashMap<>();
    private final List<Rating> ratings = new ArrayList<>();              // in the order stored
    private final List<ExchangeRecord> exchanges = new ArrayList<>();
    private int lastExchangeId;
    private Clock clock = Clock.systemDefaultZone();

    private StandInServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        // Items get contentId categoryId*10+n; the "items" arrays are taken out so the tree is the clist reply.
        for (JsonElement grade : seed.lessons) {
            for (JsonElement subject : grade.getAsJsonObject().getAsJsonArray("subject")) {
                for (JsonElement c : subject.getAsJsonObject().getAsJsonArray("category")) {
                    JsonObject category = c.getAsJsonObject();
                    int categoryId = category.get("categoryId").getAsInt();
                    String indicator = grade.getAsJsonObject().get("name").getAsString()
                            + subject.getAsJsonObject().get("name").getAsString() + " " + category.get("name").getAsString();
                    List<Item> list = new ArrayList<>();
                    for (JsonElement name : category.remove("items").getAsJsonArray()) {
                        list.add(new Item(categoryId * 10 + list.size() + 1, name.getAsString(), indicator));
                    }
                    categories.put(categoryId, list);
                }
            }
        }
        for (String name : seed.afterClass) {
            afterClass.add(new Item(901 + afterClass.size(), name, "课外评价"));
        }
        categories.values().forEach(list -> list.forEach(i -> items.put(i.contentId, i)));
        afterClass.forEach(i -> items.put(i.contentId, i));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server with the seed's data on 127.0.0.1; port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The edition getFromEdition reports, e.g. "2.0" to make the app offer its update. */
    public synchronized void setEdition(String edition) {
        seed.edition.put("edition", edition);
    }

    /** The clock ratings and exchanges take their date and time from, and the date filters their today. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/")) {
            InputStream in = StandInServer.class.getResourceAsStream(path.substring("/files/".length()));
            if (in != null) {
                try (in) { body = in.readAllBytes(); }
                type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            }
        } else if (path.startsWith("/api-index-") && path.endsWith(".html")) {
            String name = path.substring("/api-index-".length(), path.length() - ".html".length());
            JsonObject request = keyOf(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            body = gson.toJson(answer(name, request)).getBytes(UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** The JSON in the form field key ("key=...&", urlencoded UTF-8). */
    private static JsonObject keyOf(String form) {
        for (String pair : form.split("&")) {
            if (pair.startsWith("key=")) {
                return JsonParser.parseString(URLDecoder.decode(pair.substring(4), UTF_8)).getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private synchronized Map<String, Object> answer(String name, JsonObject rq) {
        switch (name) {
            case "getFromEdition":
                return ok("info", Map.of("edition", seed.edition.get("edition"), "description", seed.edition.get("description"),
                        "url", fileUrl(seed.edition.get("url"))));
            case "login": {
                Teacher t = seed.teachers.stream().filter(x -> x.userName.equals(text(rq, "userName"))).findFirst().orElse(null);
                if (t == null || !t.password.equals(text(rq, "password"))) {
                    return fail(0, "用户名或密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, t);
                return ok("token", token, "user", Map.of("id", t.id, "userName", t.userName, "flag", t.flag));
            }
            case "changePwd": {     // the app sends no token here, only userId
                Teacher t = seed.teachers.stream().filter(x -> x.id == number(rq, "userId")).findFirst().orElse(null);
                if (t == null || !t.password.equals(text(rq, "pwd"))) {
                    return fail(0, "原密码错误");
                }
                t.password = text(rq, "newPwd");
                return ok("msg", "密码修改成功");
            }
            default:
        }
        Teacher teacher = tokens.get(text(rq, "token"));
        if (teacher == null) {
            return fail(-100, "未登录");
        }
        switch (name) {
            case "infoGradeInfo":
                return ok("classList", classesOf(teacher));
            case "infoAllGradeInfo":
                return ok("classList", seed.classes);
            case "ratingGradeInfo": {
                List<Object> list = new ArrayList<>();
                list.add(Map.of("gradeId", 0, "classId", -1, "className", "所有班级"));
                list.addAll(classesOf(teacher));
                return ok("classList", list);
            }
            case "searchStudent": {
                int gradeId = number(rq, "gradeId"), classId = number(rq, "classId");
                return ok("stuList", students(s -> gradeId == 0 && classId == 0 ? teacher.classes.contains(s.classId)
                        : s.gradeId == gradeId && s.classId == classId));
            }
            case "searchAllStudent":
                return ok("stuList", students(s -> true));
            case "showCategory":
                return ok("clist", seed.lessons);
            case "showTwoCategory":
                return ok("ctlist", itemRows(categories.getOrDefault(number(rq, "categoryId"), List.of())));
            case "showKewaipingjia":
                return ok("ctlist", itemRows(afterClass));
            case "pingjiaSubmit":
                return submit(teacher, rq);
            case "pingjiaTimeInfo": {
                Student s = student(text(rq, "studentCode"));
                if (s == null) {
                    return fail(0, "未找到该学生");
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Rating r : newestFirst(ratingsOf(s), r -> r.at)) {
                    rows.add(Map.of("name", r.item.name, "indicatorName", r.item.indicator, "teacherName", r.teacher.name,
                            "date", r.at.format(DAY), "time", r.at.format(MINUTE), "star", r.star));
                }
                return ok("score", starsOf(s), "exScore", s.points, "pjInfo", rows);
            }
            case "pingjiaScoreInfo": {
                Student s = student(text(rq, "studentCode"));
                if (s == null) {
                    return fail(0, "未找到该学生");
                }
                Map<String, Integer> sums = new LinkedHashMap<>();
                ratingsOf(s).forEach(r -> sums.merge(r.item.name, r.star, Integer::sum));
                int total = starsOf(s);
                List<Map<String, Object>> rows = new ArrayList<>();
                // percent without the sign: ScoreAdapter appends "%"
                sums.forEach((indicator, sum) -> rows.add(Map.of("name", indicator, "score", sum,
                        "percent", String.format("%.1f", 100.0 * sum / total))));
                return ok("score", total, "pjInfo", rows);
            }
            case "ratingList": {
                int type = number(rq, "type"), classId = number(rq, "classId");
                List<Rating> list = ratings.stream().filter(r -> r.teacher == teacher && inPeriod(r.at.toLocalDate(), type)
                        && (classId == -1 || r.student.classId == classId)).collect(Collectors.toList());
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Rating r : newestFirst(list, r -> r.at)) {
                    rows.add(Map.of("date_day", r.at.format(DAY), "date_minute", r.at.format(MINUTE), "superior_name", r.teacher.name,
                            "point_name", r.item.name, "score", r.star, "student_name", r.student.realName));
                }
                return page(ok("myScore", String.valueOf(list.stream().mapToInt(r -> r.star).sum())), "ratingList", rows, number(rq, "page"));
            }
            case "showGoodsList": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Goods g : seed.goods) {
                    rows.add(Map.of("id", g.id, "name", g.name, "needScore", g.needScore,
                            "image", fileUrl(g.image), "background", fileUrl(g.background)));
                }
                return ok("exList", rows);
            }
            case "goodsExchange": {
                Student s = student(text(rq, "studentCode"));
                Goods g = seed.goods.stream().filter(x -> x.id == number(rq, "id")).findFirst().orElse(null);
                int score = number(rq, "score");
                if (s == null) {
                    return fail(0, "未找到该学生");
                } else if (g == null) {
                    return fail(0, "没有该兑换商品");
                } else if (s.points < score) {
                    return fail(0, String.format("%s的积分不足，剩余积分%d", s.realName, s.points));
                }
                s.points -= score;
                exchanges.add(new ExchangeRecord(++lastExchangeId, teacher, s, g.name, score, LocalDateTime.now(clock)));
                return ok("msg", String.format("%s兑换成功，剩余积分%d", s.realName, s.points));
            }
            case "exchangeRecord":
            case "exchangeStuRecord": {
                String code = name.equals("exchangeStuRecord") ? text(rq, "studentCode") : "";
                String studentName = text(rq, "studentName");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (ExchangeRecord e : newestFirst(exchanges, e -> e.at)) {
                    if ((code.isEmpty() || e.student.studentCode.equals(code)) && e.student.realName.contains(studentName)) {
                        rows.add(Map.of("id", e.id, "studentName", e.student.realName, "teacherName", e.teacher.name,
                                "goods", e.goods, "score", e.score, "date", e.at.format(DAY) + " " + e.at.format(MINUTE)));
                    }
                }
                return page(ok(), "recordList", rows, number(rq, "page"));
            }
            case "cancelExchange": {
                ExchangeRecord e = exchanges.stream().filter(x -> x.id == number(rq, "id")).findFirst().orElse(null);
                if (e == null) {
                    return fail(0, "该兑换记录不存在");
                }
                e.student.points += e.score;
                exchanges.remove(e);
                return ok("msg", "撤回成功");
            }
            default:
                return fail(0, "未知接口：" + name);
        }
    }

    /** Stores one rating per item with a star above 0 and adds the stars to the student's points. */
    private Map<String, Object> submit(Teacher teacher, JsonObject rq) {
        Student s = student(text(rq, "sNum"));
        if (s == null) {
            return fail(0, "未找到该学生");
        }
        List<Rating> list = new ArrayList<>();
        JsonArray evaluations = rq.has("evaluationList") ? rq.getAsJsonArray("evaluationList") : new JsonArray();
        for (JsonElement e : evaluations) {
            int star = number(e.getAsJsonObject(), "star");
            Item item = items.get(number(e.getAsJsonObject(), "contentId"));
            if (item == null) {
                return fail(0, "没有该评价项");
            } else if (star > 0) {
                list.add(new Rating(teacher, s, item, star, LocalDateTime.now(clock)));
            }
        }
        if (list.isEmpty()) {
            return fail(0, "请先评分");
        }
        ratings.addAll(list);
        int stars = list.stream().mapToInt(r -> r.star).sum();
        s.points += stars;
        return ok("msg", String.format("%s评价成功，+%d分", s.realName, stars));
    }

    private boolean inPeriod(LocalDate day, int type) {
        LocalDate today = LocalDate.now(clock), monday = today.with(DayOfWeek.MONDAY);
        switch (type) {
            case -2: return day.equals(today);
            case -3: return !day.isBefore(monday) && day.isBefore(monday.plusWeeks(1));
            case -4: return !day.isBefore(monday.minusWeeks(1)) && day.isBefore(monday);
            case -5: return YearMonth.from(day).equals(YearMonth.from(today));
            default: return true;
        }
    }

    /** Latest time first; of equal times the one stored last comes first. */
    private static <T> List<T> newestFirst(List<T> list, Function<T, LocalDateTime> at) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        copy.sort(Comparator.comparing(at).reversed());
        return copy;
    }

    /** Puts page n (from 1, 10 rows, newest first as given) under key, with page_flag -1 on the last page. */
    private static Map<String, Object> page(Map<String, Object> reply, String key, List<?> rows, int n) {
        int from = Math.min(rows.size(), Math.max(n - 1, 0) * PAGE_SIZE), to = Math.min(rows.size(), from + PAGE_SIZE);
        reply.put(key, new ArrayList<>(rows.subList(from, to)));
        reply.put("page_flag", to >= rows.size() ? -1 : 1);
        return reply;
    }

    private List<SchoolClass> classesOf(Teacher teacher) {
        return seed.classes.stream().filter(c -> teacher.classes.contains(c.classId)).collect(Collectors.toList());
    }

    private List<Map<String, Object>> students(Predicate<Student> which) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Student s : seed.students) {
            if (which.test(s)) {
                String className = seed.classes.stream().filter(c -> c.classId == s.classId).findFirst().map(c -> c.className).orElse("");
                rows.add(Map.of("realName", s.realName, "studentCode", s.studentCode, "gradeId", String.valueOf(s.gradeId),
                        "classId", String.valueOf(s.classId), "studentNum", s.studentNum, "className", className,
                        "leftScore", s.points, "star", starsOf(s)));
            }
        }
        return rows;
    }

    private static List<Map<String, Object>> itemRows(List<Item> list) {
        return list.stream().map(i -> Map.<String, Object>of("contentId", i.contentId, "name", i.name, "star", 0))
                .collect(Collectors.toList());
    }

    private Student student(String code) {
        return seed.students.stream().filter(s -> s.studentCode.equals(code)).findFirst().orElse(null);
    }

    private List<Rating> ratingsOf(Student s) {
        return ratings.stream().filter(r -> r.student == s).collect(Collectors.toList());
    }

    /** A student's score: the stars of all their ratings. */
    private int starsOf(Student s) {
        return ratings.stream().filter(r -> r.student == s).mapToInt(r -> r.star).sum();
    }

    private String fileUrl(String file) {
        return baseUrl() + "/files/" + file;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /** code 1 and the given keys and values. */
    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 1);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            reply.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return reply;
    }

    private static Map<String, Object> fail(int code, String msg) {
        return ok("code", code, "msg", msg);
    }
}
