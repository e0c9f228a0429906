package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the app's backend API server, which can't be had here, together with the two
 * services behind it: the SMS gateway (each OTP is printed on standard output and kept in
 * sentSms) and the telephony provider (POST /telephony/missed-call with "caller" reports that a
 * number called the missed-call line). Forms, users, page content and rank results come from
 * data.json beside this file; placeholder.png beside it is the image the page data links to.
 * Run alone: `mvn test-compile exec:java` (port 8080, or -Dexec.args=PORT); the tests start it
 * in-process on 127.0.0.1.
 */
public class BackendServer {

    private final HttpServer http;
    private final JsonObject data;
    private final Path placeholderImage;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, String> chosenMobiles = new ConcurrentHashMap<>();
    private final Map<String, String[]> missedCallSessions = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> details = new ConcurrentHashMap<>();
    private final List<String[]> sentSms = new CopyOnWriteArrayList<>();

    public BackendServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        placeholderImage = dataFile.resolveSibling("placeholder.png");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get("stubs/stubserver/data.json"));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The text of the last SMS sent to the number, or null. */
    public String lastSmsTo(String mobile) {
        String text = null;
        for (String[] sms : sentSms) {
            if (sms[0].equals(mobile)) {
                text = sms[1];
            }
        }
        return text;
    }

    /** The telephony provider's report: the number called the missed-call line. */
    public boolean reportMissedCall(String caller) {
        boolean known = false;
        for (String[] session : missedCallSessions.values()) {
            if (session[1].equals(caller)) {
                session[2] = "called";
                known = true;
            }
        }
        return known;
    }

    /** Issues a login token for the user, as every verification does. */
    public String signIn(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public JsonObject detailsOf(String userId) {
        return details.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/img/placeholder.png")) {
            send(exchange, "image/png", Files.readAllBytes(placeholderImage));
            return;
        }
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply;
        try {
            reply = answer(path, params, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
        } catch (ApiError e) {
            reply = new JsonObject();
            reply.addProperty("status", "error");
            reply.addProperty("msg", e.getMessage());
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String path, Map<String, String> p, String baseUrl) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        switch (path) {
            case "/digital-class/page": {
                JsonObject page = data.getAsJsonObject("digital_class").deepCopy();
                boolean signedIn = tokens.containsKey(p.getOrDefault("login", ""));
                JsonObject screen = page.getAsJsonObject("screen");
                screen.addProperty("show_screen", signedIn ? "mypackage" : "logout");
                screen.addProperty("name", signedIn ? "My Packages" : "Logout");
                page.getAsJsonObject("welcome").addProperty("welcome_img", baseUrl + "img/placeholder.png");
                page.getAsJsonObject("heading").addProperty("heading_title_image", baseUrl + "img/placeholder.png");
                reply.add("data", page);
                return reply;
            }
            case "/digital-class/form-no": {
                JsonObject form = form(p);
                boolean registered = form.get("registered").getAsBoolean();
                reply.addProperty("is_case_login", registered ? "yes" : "no");
                if (registered) {
                    reply.addProperty("msg", sendOtp(p.get("form_no"), registeredMobile(form)));
                }
                return reply;
            }
            case "/digital-class/resend-otp":
                reply.addProperty("msg", sendOtp(p.get("form_no"), registeredMobile(registeredForm(p))));
                return reply;
            case "/digital-class/verify-otp":
                checkOtp(p);
                return signedIn(reply, registeredForm(p), false);
            case "/digital-class/missed-call":
                return missedCallSession(reply, p.get("form_no"), registeredMobile(registeredForm(p)));
            case "/digital-class/verify-missed-call":
                checkMissedCall(p);
                return signedIn(reply, registeredForm(p), false);
            case "/digital-class/new-user/dob": {
                JsonObject form = newUserForm(p);
                String[] dob = p.getOrDefault("dob", "").split("/");
                String iso = dob.length == 3 ? dob[2] + "-" + dob[1] + "-" + dob[0] : "";
                if (!form.get("dob").getAsString().equals(iso)) {
                    throw new ApiError("The date of birth does not match our records for this form number");
                }
                reply.addProperty("msg", "Choose the number to which we send the OTP");
                reply.add("mobile_array", form.get("mobiles"));
                reply.addProperty("dob", iso);
                return reply;
            }
            case "/digital-class/new-user/mobile": {
                JsonObject form = newUserFormWithDob(p);
                String mobile = p.getOrDefault("mobile", "");
                if (!form.getAsJsonArray("mobiles").contains(new JsonPrimitive(mobile))) {
                    throw new ApiError("This number is not registered with the form");
                }
                chosenMobiles.put(p.get("form_no"), mobile);
                reply.addProperty("msg", sendOtp(p.get("form_no"), mobile));
                return reply;
            }
            case "/digital-class/new-user/resend-otp":
                reply.addProperty("msg", sendOtp(p.get("form_no"), chosenMobile(p)));
                return reply;
            case "/digital-class/new-user/verify-otp": {
                JsonObject form = newUserFormWithDob(p);
                checkOtp(p);
                return signedIn(reply, form, true);
            }
            case "/digital-class/new-user/missed-call":
                newUserFormWithDob(p);
                return missedCallSession(reply, p.get("form_no"), chosenMobile(p));
            case "/digital-class/new-user/verify-missed-call": {
                JsonObject form = newUserFormWithDob(p);
                checkMissedCall(p);
                return signedIn(reply, form, true);
            }
            case "/telephony/missed-call":
                if (!reportMissedCall(p.getOrDefault("caller", ""))) {
                    throw new ApiError("No missed-call verification is waiting for this number");
                }
                return reply;
            case "/user/forgot-password": {
                String email = p.getOrDefault("email", "").trim();
                for (JsonElement user : data.getAsJsonArray("users")) {
                    if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                        reply.addProperty("msg", "A link to reset your password has been sent to " + email);
                        return reply;
                    }
                }
                throw new ApiError("No account is registered with " + email);
            }
            case "/user/more-details":
                return updateDetails(reply, user(p), JsonParser.parseString(p.getOrDefault("details", "{}")).getAsJsonObject());
            case "/enthuse/results": {
                String userId = user(p);
                JsonObject rank = data.getAsJsonObject("rank");
                String packageId = p.get("package_id");
                JsonArray results = new JsonArray();
                for (JsonElement result : rank.getAsJsonArray("results")) {
                    JsonObject r = result.getAsJsonObject();
                    if (r.get("user_id").getAsString().equals(userId)
                            && (packageId == null || packageId.equals(r.get("package_id").getAsString()))) {
                        results.add(r);
                    }
                }
                reply.add("subjects", rank.get("subjects"));
                reply.add("report_text", rank.get("report_text"));
                reply.add("result", results);
                return reply;
            }
            default:
                return null;
        }
    }

    private JsonObject updateDetails(JsonObject reply, String userId, JsonObject payload) {
        for (String required : new String[]{"education", "domain", "attempting_session"}) {
            if (!payload.has(required) || payload.get(required).getAsString().trim().isEmpty()) {
                throw new ApiError("Please provide your " + required.replace('_', ' '));
            }
        }
        if (payload.has("ex_allen_student") && payload.get("ex_allen_student").getAsString().equals("yes")
                && !(payload.has("ex_allen_student_app_number") && payload.has("ex_allen_student_academic_session"))) {
            throw new ApiError("Please provide your earlier form number and academic session");
        }
        details.put(userId, payload);
        reply.addProperty("msg", "Your details have been updated");
        return reply;
    }

    private String user(Map<String, String> p) {
        String userId = tokens.get(p.getOrDefault("login", ""));
        if (userId == null) {
            throw new ApiError("Your session has expired, please log in again");
        }
        return userId;
    }

    private JsonObject form(Map<String, String> p) {
        for (JsonElement form : data.getAsJsonArray("forms")) {
            if (form.getAsJsonObject().get("form_no").getAsString().equalsIgnoreCase(p.getOrDefault("form_no", "").trim())) {
                return form.getAsJsonObject();
            }
        }
        throw new ApiError("This form number is not registered with us");
    }

    private JsonObject registeredForm(Map<String, String> p) {
        JsonObject form = form(p);
        if (!form.get("registered").getAsBoolean()) {
            throw new ApiError("This form number is not yet registered for digital classes");
        }
        return form;
    }

    private JsonObject newUserForm(Map<String, String> p) {
        JsonObject form = form(p);
        if (form.get("registered").getAsBoolean()) {
            throw new ApiError("This form number is already registered, log in with it");
        }
        return form;
    }

    private JsonObject newUserFormWithDob(Map<String, String> p) {
        JsonObject form = newUserForm(p);
        if (!form.get("dob").getAsString().equals(p.get("dob"))) {
            throw new ApiError("The date of birth does not match our records for this form number");
        }
        return form;
    }

    private static String registeredMobile(JsonObject form) {
        return form.getAsJsonArray("mobiles").get(0).getAsString();
    }

    private String chosenMobile(Map<String, String> p) {
        String mobile = chosenMobiles.get(p.getOrDefault("form_no", ""));
        if (mobile == null) {
            throw new ApiError("Please choose the number to verify first");
        }
        return mobile;
    }

    private String sendOtp(String formNo, String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(formNo, otp);
        String text = "Your BRIGHTPATH OTP is " + otp;
        sentSms.add(new String[]{mobile, text});
        System.out.println("SMS to " + mobile + ": " + text);
        return "Please enter the OTP sent to your number ending " + mobile.substring(mobile.length() - 2);
    }

    private void checkOtp(Map<String, String> p) {
        String otp = otps.get(p.getOrDefault("form_no", ""));
        if (otp == null || !otp.equals(p.get("otp"))) {
            throw new ApiError("The OTP you entered is incorrect");
        }
        otps.remove(p.get("form_no"));
    }

    private JsonObject missedCallSession(JsonObject reply, String formNo, String mobile) {
        String sessionId = UUID.randomUUID().toString();
        missedCallSessions.put(sessionId, new String[]{formNo, mobile, "waiting"});
        reply.addProperty("session_id", sessionId);
        reply.addProperty("oneRingNumber", data.get("one_ring_number").getAsString());
        return reply;
    }

    private void checkMissedCall(Map<String, String> p) {
        String[] session = missedCallSessions.get(p.getOrDefault("session_id", ""));
        if (session == null || !session[0].equals(p.get("form_no"))) {
            throw new ApiError("Please request a missed-call verification first");
        }
        if (!session[2].equals("called")) {
            throw new ApiError("We have not received your missed call yet");
        }
        missedCallSessions.remove(p.get("session_id"));
    }

    private JsonObject signedIn(JsonObject reply, JsonObject form, boolean newUser) {
        String userId = form.get("user_id").getAsString();
        reply.addProperty("login", signIn(userId));
        reply.addProperty("user_id", userId);
        if (newUser) {
            reply.addProperty("show_package_id", form.get("package_id").getAsString());
            reply.addProperty("show_msg", form.get("welcome_msg").getAsString());
        }
        return reply;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }
}
