/*
 * Stand-in for the merchandising back-end, which can't be had here. It serves the pages that
 * ServerApi asks for, under /api/ and /test/api/, from the made-up data in stubs/server/data,
 * with the envelope {"date", "status", "result"} that JSONParser reads.
 */
package merchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer server;
    private final File dataDir;
    private final JSONObject data;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    /** Path of every request, in order, e.g. "/test/api/login/". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Tasks that project/addtask stored. */
    public final List<JSONObject> addedTasks = new CopyOnWriteArrayList<>();

    public StandInServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException, JSONException {
        return new StandInServer(port, new File(System.getProperty("merch.server.data", "stubs/server/data")));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's two server settings at this server. */
    public void useForApp() {
        System.setProperty("merch.server", baseUrl() + "/api/%s/");
        System.setProperty("merch.server.test", baseUrl() + "/test/api/%s/");
    }

    /** Ends every session, as the server does when tokens expire. */
    public void endSessions() {
        tokens.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + path);
        JSONObject answer;
        try {
            int at = path.indexOf("/api/");
            String page = at < 0 ? "" : path.substring(at + 5).replaceAll("/+$", "");
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (page.equals("login")) {
                answer = login(form);
            } else if (auth == null || !tokens.contains(auth.replace("ApiLogin auth=", ""))) {
                answer = error(401, "Требуется авторизация");
            } else {
                answer = page(page, form, auth.replace("ApiLogin auth=", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = error(500, e.toString());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form is URL-encoded, and ServerApi has URL-encoded each value once before. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = URLDecoder.decode(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                form.put(key, value);
            }
        }
        return form;
    }

    private JSONObject page(String page, Map<String, String> form, String token) throws Exception {
        if (page.startsWith("file/")) {
            return file(page.substring(5));
        }
        switch (page) {
            case "logout": tokens.remove(token); return ok(new JSONObject());
            case "user/select": return userSelect(form);
            case "project/select": return projectSelect(form);
            case "outlet/select": return outletSelect(form);
            case "route/select": return rows(select(data.getJSONArray("routes"), List.of("id", "name")));
            case "route/visits": return routeVisits(form);
            case "route/visitinfo": return ok(visitInfo(byId("visits", form.get("visit_id"))));
            case "outlet/lastvisit": return outletLastVisit(form);
            case "report/select": return reportSelect(form);
            case "report/photo": return reportPhoto(form);
            case "report/tasks": return reportTasks(form);
            case "report/gettaskimages": return taskImages(form);
            case "report/values": return reportValues(form);
            case "report/merchandisers": return merchandisers(form);
            case "report/merchandiser": return merchandiser(form);
            case "project/addtask": return addTask(form);
            default: return error(404, "Неизвестная страница " + page);
        }
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("login").equals(form.get("login")) && user.getString("password").equals(form.get("password"))
                    && String.valueOf(user.getInt("role")).equals(form.get("role"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return ok(new JSONObject().put("token", token));
            }
        }
        return error(403, "Неверный логин или пароль");
    }

    private JSONObject userSelect(Map<String, String> form) throws JSONException {
        JSONArray users = new JSONArray();
        JSONArray all = data.getJSONArray("users");
        for (int i = 0; i < all.length(); i++) {
            if (form.get("role") == null || String.valueOf(all.getJSONObject(i).getInt("role")).equals(form.get("role"))) {
                users.put(all.getJSONObject(i));
            }
        }
        return rows(select(users, columns(form)));
    }

    private JSONObject projectSelect(Map<String, String> form) throws JSONException {
        JSONObject outlet = byId("outlets", String.valueOf(byId("visits", form.get("visit_id")).getLong("outlet_id")));
        JSONArray projects = new JSONArray();
        JSONArray ids = outlet.getJSONArray("projects");
        for (int i = 0; i < ids.length(); i++) {
            projects.put(byId("projects", ids.getString(i)));
        }
        return rows(select(projects, columns(form)));
    }

    /** Outlets inside the area[0] (north-east) and area[1] (south-west) corners; those without coordinates are always listed. */
    private JSONObject outletSelect(Map<String, String> form) throws JSONException {
        double[] ne = latLng(form.get("area[0]"));
        double[] sw = latLng(form.get("area[1]"));
        Set<Long> onRoute = null;
        if (form.get("route_id") != null) {
            onRoute = new HashSet<>();
            JSONArray ids = byId("routes", form.get("route_id")).getJSONArray("outlets");
            for (int i = 0; i < ids.length(); i++) {
                onRoute.add(ids.getLong(i));
            }
        }
        int limit = form.get("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(form.get("limit"));
        JSONArray result = new JSONArray();
        JSONArray outlets = data.getJSONArray("outlets");
        for (int i = 0; i < outlets.length() && result.length() < limit; i++) {
            JSONObject outlet = outlets.getJSONObject(i);
            double[] at = latLng(outlet.getString("coord"));
            boolean inside = at == null || (at[0] <= ne[0] && at[0] >= sw[0] && at[1] <= ne[1] && at[1] >= sw[1]);
            if (inside && (onRoute == null || onRoute.contains(outlet.getLong("id")))) {
                result.put(select(outlet, List.of("id", "presentation", "address", "group_name", "coord")));
            }
        }
        return rows(result);
    }

    private JSONObject routeVisits(Map<String, String> form) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject visit : list("visits")) {
            if (String.valueOf(visit.getLong("user_id")).equals(form.get("user_id"))
                    && (form.get("date") == null || sameDay(visit.getString("created"), form.get("date")))) {
                result.put(visitRow(visit));
            }
        }
        return rows(result);
    }

    private JSONObject visitRow(JSONObject visit) throws JSONException {
        JSONObject outlet = byId("outlets", String.valueOf(visit.getLong("outlet_id")));
        return select(visit, List.of("id", "outlet_id", "status", "created", "closed"))
                .put("outlet_presentation", outlet.getString("presentation"))
                .put("outlet_address", outlet.getString("address"))
                .put("group_name", outlet.getString("group_name"));
    }

    private JSONObject visitInfo(JSONObject visit) throws Exception {
        long outletId = visit.getLong("outlet_id");
        Date created = parse(visit.getString("created"));
        JSONObject last = null;
        JSONObject next = null;
        for (JSONObject other : list("visits")) {
            if (other.getLong("outlet_id") != outletId) {
                continue;
            }
            Date at = parse(other.getString("created"));
            if (at.before(created) && (last == null || at.after(parse(last.getString("created"))))) {
                last = other;
            }
            if (at.after(created) && (next == null || at.before(parse(next.getString("created"))))) {
                next = other;
            }
        }
        List<String> projects = new ArrayList<>();
        JSONArray ids = byId("outlets", String.valueOf(outletId)).getJSONArray("projects");
        for (int i = 0; i < ids.length(); i++) {
            projects.add(byId("projects", ids.getString(i)).getString("name"));
        }
        JSONObject user = byId("users", String.valueOf(visit.getLong("user_id")));
        JSONObject info = new JSONObject()
                .put("projects", String.join(", ", projects))
                .put("distance", visit.getDouble("distance"))
                .put("nextvisitdate", next == null ? "" : next.getString("created").substring(0, 10))
                .put("reason_name", visit.isNull("reason_name") ? "" : visit.getString("reason_name"))
                .put("user_id", user.getLong("id"))
                .put("user_name", user.getString("presentation"))
                .put("user_phone", user.getString("phone"));
        if (last != null) {
            info.put("lastvisit", new JSONObject().put("created", last.getString("created")));
        }
        return info;
    }

    private JSONObject outletLastVisit(Map<String, String> form) throws Exception {
        JSONObject last = null;
        for (JSONObject visit : list("visits")) {
            if (String.valueOf(visit.getLong("outlet_id")).equals(form.get("id"))
                    && (last == null || parse(visit.getString("created")).after(parse(last.getString("created"))))) {
                last = visit;
            }
        }
        JSONObject result = new JSONObject();
        if (last != null) {
            result.put("visit", visitRow(last));
        }
        return ok(result);
    }

    /** Reports of the project at the outlet, newest (highest id) first, at most "limit". */
    private JSONObject reportSelect(Map<String, String> form) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject report : list("reports")) {
            if (String.valueOf(report.getLong("project_id")).equals(form.get("project_id"))
                    && String.valueOf(report.getLong("outlet_id")).equals(form.get("outlet_id"))) {
                found.add(report);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        int limit = form.get("limit") == null ? found.size() : Math.min(found.size(), Integer.parseInt(form.get("limit")));
        JSONArray result = new JSONArray();
        for (JSONObject report : found.subList(0, limit)) {
            JSONObject outlet = byId("outlets", String.valueOf(report.getLong("outlet_id")));
            result.put(new JSONObject()
                    .put("id", report.getLong("id"))
                    .put("client_name", report.getString("client_name"))
                    .put("project_name", byId("projects", String.valueOf(report.getLong("project_id"))).getString("name"))
                    .put("category_name", byId("categories", String.valueOf(report.getLong("category_id"))).getString("name"))
                    .put("outlet_id", outlet.getLong("id"))
                    .put("outlet_presentation", outlet.getString("presentation"))
                    .put("outlet_address", outlet.getString("address"))
                    .put("user_name", byId("users", String.valueOf(report.getLong("user_id"))).getString("presentation"))
                    .put("date", report.getString("date")));
        }
        return rows(result);
    }

    /** Photos of the report whose type is (or with type[comparison] "!=", is not) the given one. */
    private JSONObject reportPhoto(Map<String, String> form) throws JSONException {
        String type = form.containsKey("type") ? form.get("type") : form.get("type[value]");
        boolean notEqual = "!=".equals(form.get("type[comparison]"));
        JSONArray photos = byId("reports", form.get("id")).getJSONArray("photos");
        JSONArray result = new JSONArray();
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            if (type == null || String.valueOf(photo.getInt("type")).equals(type) != notEqual) {
                String category = byId("categories", String.valueOf(photo.getLong("category_id"))).getString("name");
                result.put(new JSONObject(photo.toString()).put("category_name", category));
            }
        }
        return rows(result);
    }

    private JSONObject reportTasks(Map<String, String> form) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject task : list("tasks")) {
            if (String.valueOf(task.getLong("report_id")).equals(form.get("id"))) {
                result.put(select(task, List.of("id", "text", "type", "status", "reason_name")));
            }
        }
        return rows(result);
    }

    private JSONObject taskImages(Map<String, String> form) throws JSONException {
        return ok(select(byId("tasks", form.get("task_id")), List.of("task_images", "report_images")));
    }

    private JSONObject reportValues(Map<String, String> form) throws JSONException {
        JSONObject report = byId("reports", form.get("id"));
        JSONArray sku = new JSONArray();
        for (int i = 0; i < report.getJSONArray("sku").length(); i++) {
            sku.put(byId("skus", report.getJSONArray("sku").getString(i)));
        }
        JSONArray indicators = new JSONArray();
        for (int i = 0; i < report.getJSONArray("indicators").length(); i++) {
            indicators.put(byId("indicators", report.getJSONArray("indicators").getString(i)));
        }
        return ok(new JSONObject().put("sku", sku).put("indicators", indicators).put("values", report.getJSONArray("values")));
    }

    /** Per merchandiser with visits that day: planned and closed visits, KPI and done tasks in percent. */
    private JSONObject merchandisers(Map<String, String> form) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject user : list("users")) {
            int plan = 0;
            int fact = 0;
            int[] tasks = new int[2];
            for (JSONObject visit : list("visits")) {
                if (visit.getLong("user_id") == user.getLong("id") && sameDay(visit.getString("created"), form.get("date"))) {
                    plan++;
                    fact += visit.getInt("status") == 1 ? 1 : 0;
                    countTasks(visit, tasks);
                }
            }
            if (plan > 0) {
                result.put(new JSONObject().put("id", user.getLong("id")).put("presentation", user.getString("presentation"))
                        .put("count_plan", plan).put("count_fact", fact)
                        .put("kpi", 100.0 * fact / plan).put("tasks", percent(tasks)));
            }
        }
        return rows(result);
    }

    private JSONObject merchandiser(Map<String, String> form) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject visit : list("visits")) {
            if (String.valueOf(visit.getLong("user_id")).equals(form.get("merchandiser_id")) && sameDay(visit.getString("created"), form.get("date"))) {
                int[] tasks = new int[2];
                countTasks(visit, tasks);
                JSONObject row = visitRow(visit).put("distance", visit.getDouble("distance")).put("tasks", percent(tasks));
                result.put(row);
            }
        }
        return rows(result);
    }

    /** Adds the visit's tasks to counts[0] and its done tasks (status 2) to counts[1]. */
    private void countTasks(JSONObject visit, int[] counts) throws JSONException {
        for (JSONObject report : list("reports")) {
            if (report.getLong("visit_id") != visit.getLong("id")) {
                continue;
            }
            for (JSONObject task : list("tasks")) {
                if (task.getLong("report_id") == report.getLong("id")) {
                    counts[0]++;
                    counts[1] += task.getInt("status") == 2 ? 1 : 0;
                }
            }
        }
    }

    private static double percent(int[] counts) {
        return counts[0] == 0 ? 0 : 100.0 * counts[1] / counts[0];
    }

    /** Stores a task after checking that image[hash] is the MD5 hex of image[data]. */
    private JSONObject addTask(Map<String, String> form) throws Exception {
        String image = form.get("image[data]");
        if (image != null) {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(image.getBytes(StandardCharsets.UTF_8))) {
                hash.append(String.format("%02x", b));
            }
            if (!hash.toString().equals(form.get("image[hash]"))) {
                return error(400, "Неверная контрольная сумма изображения");
            }
        }
        if (find("projects", form.get("project_id")) == null || find("outlets", form.get("outlet_id")) == null) {
            return error(400, "Неизвестный проект или точка");
        }
        JSONObject task = new JSONObject(form);
        synchronized (addedTasks) {
            task.put("id", 900 + addedTasks.size() + 1);
            addedTasks.add(task);
        }
        return ok(new JSONObject().put("id", task.getLong("id")));
    }

    private JSONObject file(String guid) throws IOException, JSONException {
        File file = new File(new File(dataDir, "files"), guid + ".png");
        if (!guid.matches("[A-Za-z0-9]+") || !file.exists()) {
            return error(404, "Файл не найден: " + guid);
        }
        return ok(new JSONObject().put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()))));
    }

    private List<JSONObject> list(String table) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String table, String id) throws JSONException {
        for (JSONObject row : list(table)) {
            if (String.valueOf(row.getLong("id")).equals(id)) {
                return row;
            }
        }
        return null;
    }

    private JSONObject byId(String table, String id) throws JSONException {
        JSONObject row = find(table, id);
        if (row == null) {
            throw new JSONException("Нет записи " + table + " с id " + id);
        }
        return row;
    }

    private static List<String> columns(Map<String, String> form) {
        List<String> columns = new ArrayList<>();
        for (int i = 0; form.containsKey("columns[" + i + "]"); i++) {
            columns.add(form.get("columns[" + i + "]"));
        }
        return columns;
    }

    private static JSONArray select(JSONArray rows, List<String> columns) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            result.put(columns.isEmpty() ? rows.getJSONObject(i) : select(rows.getJSONObject(i), columns));
        }
        return result;
    }

    private static JSONObject select(JSONObject row, List<String> columns) throws JSONException {
        JSONObject result = new JSONObject();
        for (String column : columns) {
            result.put(column, row.opt(column));
        }
        return result;
    }

    private static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parse(String time) throws ParseException {
        return new SimpleDateFormat(TIME).parse(time);
    }

    /** The app sends dates unpadded, e.g. 2026-3-5. */
    private static boolean sameDay(String time, String date) throws ParseException {
        return new SimpleDateFormat("yyyy-M-d").format(parse(time)).equals(date);
    }

    private static JSONObject rows(JSONArray rows) throws JSONException {
        return ok(rows);
    }

    private static JSONObject ok(Object result) throws JSONException {
        return envelope(new JSONObject().put("code", "ok")).put("result", new JSONArray().put(result));
    }

    private static JSONObject error(int code, String message) {
        try {
            return envelope(new JSONObject().put("code", "error").put("error", code).put("message", message)).put("result", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject envelope(JSONObject status) throws JSONException {
        return new JSONObject().put("date", new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date())).put("status", status);
    }
}
