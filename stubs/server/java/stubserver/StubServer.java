/*
 * Local stand-in for the app's servers: the content, accounts, follows and bookmarks APIs, the
 * video-title API, tweets for the Twitter Kit stand-in, the tracker, and the media, assets and
 * pages that their answers point at. Not part of the app. Tests and the start command run it on
 * 127.0.0.1; the app reaches it through the system property "mpm.server" (see
 * NetworkingUtils.toServerUrl). Data comes from stubs/server/data (or -Dmpm.server.data=DIR);
 * users, tokens, follows and bookmarks are kept in memory and start afresh with each instance.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Path mData;
    private final Content mContent;
    private final Accounts mAccounts;
    private final Push mPush = new Push();
    private final List<String> mTracked = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port) throws IOException {
        mData = Paths.get(System.getProperty("mpm.server.data", "stubs/server/data"));
        mContent = new Content(mData);
        mAccounts = new Accounts(mData, mContent);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The one-time token of the last magic link sent to this e-mail, or null. */
    public String lastMagicLinkToken(String email) {
        return mAccounts.lastMagicLinkToken(email);
    }

    /** Ends a session, as a logout on the web or an expiry does: the token is refused from now on. */
    public synchronized void endSession(String token) {
        mAccounts.endSession(token);
    }

    /** The push tags of a device registered with the push stand-in (its id from the push library). */
    public synchronized Map<String, String> pushTags(String deviceId) {
        return mPush.tags(deviceId);
    }

    /** Publishes a post, given as JSON in the form of data/posts.json. */
    public synchronized void publish(String post) {
        mContent.publish(JsonParser.parseString(post).getAsJsonObject());
    }

    /** Tracker calls received so far, each as its path, a space and its JSON body. */
    public List<String> trackedEvents() {
        synchronized (mTracked) {
            return new ArrayList<>(mTracked);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        System.out.println("Run the app with -Dmpm.server=" + server.url() + " to use it; Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                reply = route(request, exchange);
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("status", "error");
            error.addProperty("error", e.id);
            error.addProperty("message", e.getMessage());
            reply = json(e.status, error);
        }
        byte[] body = reply.body;
        if (reply.type.startsWith("text/") || reply.type.startsWith("application/")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(Request r, HttpExchange exchange) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        if (r.path.startsWith("/onesignal/")) {
            return json(mPush.handle(r.method, r.path.substring("/onesignal/".length()), r.body.isEmpty() ? null : r.jsonBody()));
        }
        switch (r.method + " " + r.path) {
            case "GET /api/v2/mpm/setup":
                return json(mContent.setup());
            case "GET /api/v2/mpm/posts":
                return json(mContent.posts(r.params));
            case "GET /api/v2/mpm/lives":
                return json(mContent.lives(r.required("id")));
            case "GET /api/v3/mpm/search":
                return json(mContent.search(r.required("query"), r.params.get("type"), r.params.get("before")));
            case "POST /api/v1/users/login":
                return json(mAccounts.login(r.required("email"), r.required("password")));
            case "POST /api/v1/users/create":
                return json(mAccounts.create(r.required("email")));
            case "POST /api/v1/magic-link/send":
                return json(mAccounts.sendMagicLink(r.required("email")));
            case "POST /api/v1/users/autologin-token-login":
                return json(mAccounts.magicLinkLogin(r.required("autologin_token")));
            case "POST /api/v1/users/google-token-sign-in":
                return json(mAccounts.googleSignIn(r.required("id_token")));
            case "POST /api/v1/user/info":
                return json(mAccounts.info(r.token()));
            case "GET /api/v3/users/subscriptions":
                return json(mAccounts.subscriptions(r.token()));
            case "GET /api/v2/follow/list":
                return json(mAccounts.follows(r.token()));
            case "POST /api/v2/follow/subscribe":
                return json(mAccounts.follow(r.token(), r.required("topic"), r.params.get("level"), r.params.get("source"), now));
            case "POST /api/v2/follow/unsubscribe":
                return json(mAccounts.unfollow(r.token(), r.required("topic")));
            case "GET /api/v2/bookmarks":
                JsonObject bookmarks = mAccounts.bookmarks(r.token(), r.params.get("timestamp"));
                exchange.getResponseHeaders().set("X-Timestamp", String.valueOf(now));
                return json(bookmarks);
            case "POST /api/v2/bookmarks":
                return json(mAccounts.addBookmark(r.token(), r.params.get("source"), r.jsonBody(), now));
            case "GET /embed":
                return json(mContent.videoTitle(r.required("url")));
            // Unlike Twitter's v1.1 statuses/show endpoint, which needs an authenticated request,
            // this route never reads the Authorization header, and a failure comes back in this
            // server's {"status":"error","error":id,"message":...} shape rather than Twitter's
            // "errors" array of code and message.
            case "GET /1.1/statuses/show.json":
                return json(mContent.tweet(r.required("id")));
            case "POST /track/pageview":
            case "POST /track/event":
                mTracked.add(r.path + " " + r.body);
                return json(202, new JsonObject());
            case "GET /feature":
                return file(mData.resolve("pages/feature.html"));
        }
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.method.equals("POST") && r.path.startsWith("/api/v2/bookmarks/")) {
            return json(mAccounts.changeBookmark(r.token(), name, r.jsonBody(), now));
        } else if (r.method.equals("GET") && r.path.startsWith("/live/")) {
            return new Reply(200, "text/html; charset=utf-8", mContent.livePage(name).getBytes(StandardCharsets.UTF_8));
        } else if (r.method.equals("GET") && r.path.matches("/vi/[\\w-]+/mqdefault.jpg")) {
            // a video thumbnail, for the videos that /embed knows
            if (!mContent.videoTitle("?v=" + r.path.split("/")[2]).has("title")) {
                throw new ApiError(404, "not_found", "No video " + r.path);
            }
            return file(mData.resolve("media/orange-bar.png"));
        } else if (r.method.equals("GET") && r.path.matches("/(media|assets)/[\\w.-]+")) {
            return file(mData.resolve(r.path.substring(1)));
        }
        throw new ApiError(404, "not_found", "No endpoint " + r.method + " " + r.path);
    }

    private static Reply json(JsonElement body) {
        return json(200, body);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply file(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            throw new ApiError(404, "not_found", "No file " + path.getFileName());
        }
        String name = path.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".css") ? "text/css; charset=utf-8"
                : name.endsWith(".js") ? "application/javascript; charset=utf-8"
                : "text/html; charset=utf-8";
        return new Reply(200, type, Files.readAllBytes(path));
    }

    static JsonElement readJson(Path path) throws IOException {
        return JsonParser.parseString(Files.readString(path));
    }

    /** An answer: HTTP status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A failed call; answered with its status and {"status":"error","error":id,"message":...}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String id;

        ApiError(int status, String id, String message) {
            super(message);
            this.status = status;
            this.id = id;
        }
    }

    /** Method, path without its trailing slash, query and form parameters, body and user token. */
    private static final class Request {
        final String method;
        final String path;
        final String body;
        final String authorization;
        final Map<String, String> params = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String pairs) {
            if (pairs == null || pairs.isEmpty()) {
                return;
            }
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String required(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, "bad_request", "Missing parameter " + name);
            }
            return value;
        }

        /** The token of "Bearer T", "Basic T" or a bare "T"; null without the header. */
        String token() {
            return authorization == null ? null : authorization.replaceFirst("^(Bearer|Basic) ", "").trim();
        }

        JsonObject jsonBody() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "bad_request", "Body is not a JSON object");
            }
        }
    }
}
