// Stand-in for the app's own back end, which can't be had: a small HTTP server
// answering the same JSON API, holding all its state in memory.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

/**
 * Each request goes through the synchronized handle: the body becomes text params and files
 * (multipart or URL-encoded), photos/<id> returns the stored image bytes, and every other path is
 * answered by answer as Gson JSON, with 404 when answer gives null.
 */
public class MyDoctorServer {
    static final String[] FIELDS = ("name email mobile_number specialty province city scientific_degree price work_hours"
            + " clinic_name clinic_telephone clinic_address insurance_company experience_years medical_foundations"
            + " additional_info subscribed").split(" ");

    final int minVersion;
    final List<Map<String, Object>> doctors = new ArrayList<>(); // doctor with id n is at index n - 1
    final Map<Integer, String> passwords = new HashMap<>();
    final Map<Integer, byte[]> photos = new HashMap<>(), cards = new HashMap<>();
    final Map<Integer, Map<String, Double>> ratings = new HashMap<>(); // doctor id -> user id -> rating

    MyDoctorServer(int minVersion) {
        this.minVersion = minVersion;
    }

    public static HttpServer start(int port, int minVersion) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new MyDoctorServer(minVersion)::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = 8089, minVersion = 1;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--min-version")) minVersion = Integer.parseInt(args[i + 1]);
        }
        start(port, minVersion);
        System.out.println("My Doctor server listening on http://localhost:" + port + "/");
    }

    synchronized void handle(HttpExchange ex) throws IOException { // one request at a time
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, params, files);
            else parseForm(new String(body, UTF_8), params);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("photos/")) {
                byte[] photo = photos.get(Integer.parseInt(path.substring(7)));
                if (photo == null) sendJson(ex, 404, fail("لا توجد صورة"));
                else send(ex, 200, "image/jpeg", photo);
                return;
            }
            Map<String, Object> answer = answer(path, params, files, host);
            sendJson(ex, answer == null ? 404 : 200, answer == null ? fail("الصفحة غير موجودة") : answer);
        } catch (NumberFormatException | NullPointerException e) { // a missing or non-numeric number
            sendJson(ex, 400, fail("طلب غير صالح"));
        } catch (Exception e) {
            sendJson(ex, 500, fail("خطأ في الخادم: " + e));
        }
    }

    Map<String, Object> answer(String path, Map<String, String> p, Map<String, byte[]> files, String host) {
        switch (path) {
            case "app_versions":
                return Map.of("success", true, "min_version", minVersion);
            case "register":
                return register(p, files, host);
            case "login":
                String user = p.get("email_or_mobile_number");
                for (Map<String, Object> d : doctors)
                    if ((d.get("email").equals(user) || d.get("mobile_number").equals(user))
                            && passwords.get(d.get("id")).equals(p.get("password")))
                        return Map.of("success", true, "doctor", d);
                return fail("بيانات الدخول غير صحيحة");
            case "doctors_search":
                List<Map<String, Object>> found = doctors.stream().filter(d -> matches(d, p)).toList();
                // For example, start 20 and count 20 over 25 matches return the last five, and a
                // start past the end gives an empty list rather than an error.
                int start = Math.max(0, Integer.parseInt(p.getOrDefault("start", "0")));
                int count = Math.max(0, Integer.parseInt(p.getOrDefault("count", "20")));
                return Map.of("success", true, "doctors",
                        found.subList(Math.min(start, found.size()), Math.min(start + count, found.size())));
            case "auto_complete_fields":
                Set<Object> companies = new LinkedHashSet<>(), namesAddresses = new LinkedHashSet<>();
                for (Map<String, Object> d : doctors) {
                    companies.add(d.get("insurance_company"));
                    namesAddresses.add(d.get("name"));
                    namesAddresses.add(d.get("clinic_address"));
                }
                companies.remove("");
                namesAddresses.remove("");
                return Map.of("success", true, "insurance_companies", companies,
                        "doctor_names_clinic_addresses", namesAddresses);
            case "user_rating":
                Double rating = ratings.getOrDefault(Integer.parseInt(p.get("doctor_id")), Map.of())
                        .get(p.get("user_facebook_id"));
                return Map.of("success", true, "rating", rating == null ? 0 : Math.round(rating));
            case "rate_doctor":
                return rate(p);
            default:
                return null;
        }
    }

    Map<String, Object> register(Map<String, String> p, Map<String, byte[]> files, String host) {
        // An empty email or mobile number never clashes, so several doctors may register without
        // one.
        for (Map<String, Object> d : doctors)
            for (String key : List.of("email", "mobile_number"))
                if (!p.getOrDefault(key, "").isEmpty() && d.get(key).equals(p.get(key)))
                    return fail("البريد أو رقم الهاتف مسجل من قبل");
        int id = doctors.size() + 1;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        for (String field : FIELDS) d.put(field, p.getOrDefault(field, ""));
        d.put("photo_url", "http://" + host + "/photos/" + id);
        d.put("rating", 0.0);
        d.put("rating_count", 0);
        doctors.add(d);
        passwords.put(id, p.getOrDefault("password", ""));
        if (files.containsKey("image")) photos.put(id, files.get("image"));
        if (files.containsKey("card")) cards.put(id, files.get("card"));
        return Map.of("success", true, "doctor", d);
    }

    Map<String, Object> rate(Map<String, String> p) {
        int id = Integer.parseInt(p.get("doctor_id"));
        if (id < 1 || id > doctors.size()) return fail("الطبيب غير موجود");
        double given = Double.parseDouble(p.get("rating"));
        // Each Facebook id keeps one rating, so rating again replaces it: 4 then 2 from one user
        // and 5 from another average to 3.5, with rating_count 2.
        Map<String, Double> byUser = ratings.computeIfAbsent(id, k -> new HashMap<>());
        byUser.put(Objects.requireNonNull(p.get("user_facebook_id")), given);
        double average = byUser.values().stream().mapToDouble(Double::doubleValue).average().orElse(0);
        doctors.get(id - 1).put("rating", average);
        doctors.get(id - 1).put("rating_count", byUser.size());
        return Map.of("success", true, "message", "شكراً لتقييمك", "rating", average, "rating_count", byUser.size());
    }

    static boolean matches(Map<String, Object> d, Map<String, String> p) {
        for (String field : List.of("specialty", "province", "city"))
            if (p.containsKey(field) && !d.get(field).equals(p.get(field))) return false;
        String query = p.getOrDefault("clinic_address_or_doctor_name", ""); // "" is in every string
        return text(d, "insurance_company").contains(p.getOrDefault("insurance_company", ""))
                && (text(d, "name").contains(query) || text(d, "clinic_address").contains(query));
    }

    static String text(Map<String, Object> d, String field) {
        return (String) d.get(field);
    }

    static Map<String, Object> fail(String message) {
        return Map.of("success", false, "message", message);
    }

    static void parseForm(String form, Map<String, String> params) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
        }
    }

    static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char, so file bytes come back unchanged after the
        // split.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, Math.max(headerEnd, 0));
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            if (headerEnd < 0 || !name.find()) continue;
            byte[] bytes = part.substring(headerEnd + 4).replaceFirst("\r\n\\z", "").getBytes(ISO_8859_1);
            if (headers.contains("filename=")) files.put(name.group(1), bytes);
            else fields.put(name.group(1), new String(bytes, UTF_8));
        }
    }

    static void sendJson(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
