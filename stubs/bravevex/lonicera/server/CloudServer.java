package bravevex.lonicera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's cloud server (not available here): a small JDK HTTP server on the
 * loopback address that keeps users (email, password, sign-in bindings, profile), books and their
 * members in memory and answers the account, password, profile, book and member endpoints with the
 * codes the screens handle. It also plays the sign-in providers'
 * side: an access token is good only for the identity given to addIdentity.
 * <p>
 * Run: {@code CloudServer <port> [user:<email>:<password>] [identity:<provider>:<id>:<name>:<token>] ...}
 */
public class CloudServer {
    private static final String[] PROVIDERS = {"qq", "weibo", "google", "weixin"};

    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    /**
     * provider + ":" + access token -> {id, name}
     */
    private final Map<String, String[]> identities = new HashMap<>();
    /**
     * book id -> (user id -> member)
     */
    private final Map<String, Map<String, Member>> books = new HashMap<>();
    /**
     * book id -> the book's fields as last updated
     */
    private final Map<String, JSONObject> bookFields = new HashMap<>();
    private long nextMemberId = 1;

    private static class User {
        String id;
        String token;
        String email;
        String password;
        String nickname;
        String photo;
        /**
         * provider -> {id, name}
         */
        final Map<String, String[]> bindings = new HashMap<>();
        /**
         * Wrong passwords in a row; five lock the account.
         */
        int failures;
    }

    private static class Member {
        long id;
        String role;
    }

    public CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                try {
                    reply = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody()))).toString().getBytes("utf-8");
                } catch (JSONException e) {
                    exchange.sendResponseHeaders(400, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The port the server listens on, also when 0 asked for a free one.
     */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * Adds a user and returns it as the server sends users, with its session "token" added.
     */
    public synchronized JSONObject addUser(String email, String password) throws JSONException {
        User user = new User();
        user.id = UUID.randomUUID().toString();
        user.token = UUID.randomUUID().toString();
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        return toJson(user).put("token", user.token);
    }

    /**
     * Sets the nickname and photo uri that user/profile answers with.
     */
    public synchronized void setProfile(String userId, String nickname, String photo) {
        users.get(userId).nickname = nickname;
        users.get(userId).photo = photo;
    }

    /**
     * Makes the access token a valid sign-in at the provider for the account id and name.
     */
    public synchronized void addIdentity(String provider, String id, String name, String accessToken) {
        identities.put(provider + ":" + accessToken, new String[]{id, name});
    }

    /**
     * Adds an online book with the user as its manager.
     */
    public synchronized void addBook(String bookId, String managerUserId) {
        books.put(bookId, new LinkedHashMap<String, Member>());
        addMember(bookId, managerUserId, "MANAGER");
    }

    /**
     * @param role MANAGER, MEMBER or OBSERVER
     */
    public synchronized void addMember(String bookId, String userId, String role) {
        Member member = new Member();
        member.id = nextMemberId++;
        member.role = role;
        books.get(bookId).put(userId, member);
    }

    /**
     * The user's role in the book, null when either is gone.
     */
    public synchronized String getRole(String bookId, String userId) {
        Map<String, Member> members = books.get(bookId);
        Member member = members == null ? null : members.get(userId);
        return member == null ? null : member.role;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("utf-8");
    }

    private static JSONObject reply(int code, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject toJson(User user) throws JSONException {
        JSONObject json = new JSONObject().put("userId", user.id).put("accountName", user.email).put("email", user.email);
        for (String provider : PROVIDERS) {
            String[] binding = user.bindings.get(provider);
            json.put(provider + "Id", binding == null ? JSONObject.NULL : binding[0]);
            json.put(provider + "Name", binding == null ? JSONObject.NULL : binding[1]);
        }
        return json;
    }

    /**
     * 401 for a bad session or sign-in; bind: 450 when the sign-in belongs to another user;
     * unbind and delete: 403 without an email, 1001 for a wrong password.
     */
    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/user/verifyPassword")) {
            return verifyPassword(request.optString("username"), request.optString("password"));
        }
        User user = users.get(request.optString("userId"));
        if (user == null || !user.token.equals(request.optString("token"))) {
            return reply(401, null);
        }
        if (path.equals("/user/profile")) {
            return reply(200, new JSONObject().put("nickname", user.nickname == null ? JSONObject.NULL : user.nickname)
                    .put("photo", user.photo == null ? JSONObject.NULL : user.photo));
        }
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].matches("book|member|reset")) {
            return answerBook(user, parts[1] + "/" + parts[2], request);
        }
        if (parts.length == 4 && parts[2].equals("bind")) {
            String[] identity = identities.get(parts[3] + ":" + request.optString("accessToken"));
            if (identity == null || !identity[0].equals(request.optString("openId"))) {
                return reply(401, null);
            }
            for (User other : users.values()) {
                String[] binding = other.bindings.get(parts[3]);
                if (other != user && binding != null && binding[0].equals(identity[0])) {
                    return reply(450, null);
                }
            }
            user.bindings.put(parts[3], identity);
            return reply(200, toJson(user));
        }
        boolean unbind = parts.length == 4 && parts[2].equals("unbind");
        if (!unbind && !path.equals("/account/delete")) {
            return reply(404, null);
        }
        if (user.email == null || user.email.isEmpty()) {
            return reply(403, null);
        }
        if (!user.password.equals(request.optString("password"))) {
            return reply(1001, null);
        }
        if (unbind) {
            user.bindings.remove(parts[3]);
            return reply(200, toJson(user));
        }
        users.remove(user.id);
        return reply(200, null);
    }

    /**
     * 1003 for no such user, 1002 once locked, 1001 for a wrong password.
     */
    private JSONObject verifyPassword(String username, String password) throws JSONException {
        for (User user : users.values()) {
            if (username.equals(user.email)) {
                if (user.failures >= 5) {
                    return reply(1002, null);
                }
                user.failures = user.password.equals(password) ? 0 : user.failures + 1;
                return reply(user.failures == 0 ? 200 : 1001, null);
            }
        }
        return reply(1003, null);
    }

    /**
     * A missing book gives 402 on book paths and 8402 on the others, a missing member 9402. Any
     * member may fetch the members, and any but the manager may quit; the rest is for the manager
     * (403), and a member to change must be a user (1003) of the book (9402).
     */
    private JSONObject answerBook(User user, String action, JSONObject request) throws JSONException {
        String bookId = request.optString("bookId");
        Map<String, Member> members = books.get(bookId);
        if (members == null) {
            return reply(action.startsWith("book/") ? 402 : 8402, null);
        }
        Member self = members.get(user.id);
        if (self == null) {
            return reply(action.equals("member/quit") ? 9402 : 403, null);
        }
        boolean manager = self.role.equals("MANAGER");
        if (action.equals("member/sync")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Member> entry : members.entrySet()) {
                User member = users.get(entry.getKey());
                list.put(new JSONObject().put("memberId", entry.getValue().id).put("bookId", bookId).put("userId", entry.getKey())
                        .put("account", member == null ? JSONObject.NULL : member.email).put("role", entry.getValue().role));
            }
            return reply(200, new JSONObject().put("members", list));
        }
        if (action.equals("member/quit") && !manager) {
            members.remove(user.id);
            return reply(200, null);
        }
        if (!manager) {
            return reply(403, null);
        }
        if (action.equals("book/update")) {
            bookFields.put(bookId, request.getJSONObject("book"));
        } else if (action.equals("book/delete")) {
            books.remove(bookId);
            bookFields.remove(bookId);
        } else if (action.equals("member/updateRole") || action.equals("member/remove")) {
            String target = request.optString("memberUserId");
            if (!users.containsKey(target)) {
                return reply(1003, null);
            }
            if (!members.containsKey(target)) {
                return reply(9402, null);
            }
            if (action.equals("member/remove")) {
                members.remove(target);
            } else {
                members.get(target).role = request.optString("role");
            }
        } else if (!action.equals("reset/data")) {
            return reply(action.equals("member/quit") ? 403 : 404, null);
        }
        return reply(200, null);
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] parts = args[i].split(":");
            if (parts[0].equals("user")) {
                System.out.println(server.addUser(parts[1], parts[2]));
            } else if (parts[0].equals("identity")) {
                server.addIdentity(parts[1], parts[2], parts[3], parts[4]);
            }
        }
        server.start();
        System.out.println("Cloud server on 127.0.0.1:" + server.getPort());
    }
}
