/*
 * Accounts side of the local stand-in server (stubs/server): users and their tokens, password,
 * magic-link and Google sign-in, subscriptions, topic follows and bookmarks. Seeded from
 * users.json, then kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Accounts {

    private static final Pattern POST_PATH = Pattern.compile("/minuta/(\\d+)/?");

    private final Content mContent;
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, User> mTokens = new HashMap<>();
    /** Magic-link token to e-mail, until the token is used. */
    private final Map<String, String> mMagicLinks = new HashMap<>();
    private final Map<String, String> mLastMagicLink = new HashMap<>();
    private int mLastBookmarkId;

    Accounts(Path data, Content content) throws IOException {
        mContent = content;
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement element : StubServer.readJson(data.resolve("users.json")).getAsJsonArray()) {
            JsonObject seed = element.getAsJsonObject();
            User user = new User(seed.get("id").getAsInt(), seed.get("email").getAsString(), seed.get("first_name").getAsString(), seed.get("last_name").getAsString());
            user.password = seed.get("password").getAsString();
            user.subscriptions = seed.getAsJsonArray("subscriptions");
            mUsers.add(user);
            mTokens.put(seed.get("token").getAsString(), user);
            for (JsonElement follow : seed.getAsJsonArray("follows")) {
                JsonObject f = follow.getAsJsonObject();
                follow(user, f.get("topic").getAsString(), f.get("level").getAsString(), "mpmapp", now);
            }
            for (JsonElement url : seed.getAsJsonArray("bookmarks")) {
                addBookmark(user, url.getAsString(), "mpmapp", "ampm", now);
            }
        }
    }

    String lastMagicLinkToken(String email) {
        return mLastMagicLink.get(email);
    }

    void endSession(String token) {
        mTokens.remove(token);
    }

    JsonObject login(String email, String password) {
        User user = find(email);
        if (user == null || !password.equals(user.password)) {
            throw new StubServer.ApiError(401, "wrong_email_or_password", "Wrong e-mail or password");
        }
        return signedIn(user);
    }

    JsonObject create(String email) {
        if (find(email) != null) {
            throw new StubServer.ApiError(409, "email_taken", "An account with this e-mail exists");
        }
        return signedIn(newUser(email, "", ""));
    }

    JsonObject sendMagicLink(String email) {
        String token = UUID.randomUUID().toString();
        mMagicLinks.put(token, email);
        mLastMagicLink.put(email, token);
        return ok();
    }

    /** Signs in with a token that a sent magic link carried; each token works once. */
    JsonObject magicLinkLogin(String token) {
        String email = mMagicLinks.remove(token);
        if (email == null) {
            throw new StubServer.ApiError(400, "invalid_magic_link", "The link is invalid or was used");
        }
        User user = find(email);
        return signedIn(user != null ? user : newUser(email, "", ""));
    }

    /** Signs in with the e-mail in the payload of a Google ID token (a JWT), creating the user if new. */
    JsonObject googleSignIn(String idToken) {
        JsonObject claims;
        String email;
        try {
            // Only the payload, the ID token's second Base64url part, is read here; Google's own
            // token verification also checks the signature, the audience and the expiry, and this
            // stub checks none of them.
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            email = claims.get("email").getAsString();
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(401, "invalid_token", "Unreadable Google ID token");
        }
        User user = find(email);
        if (user == null) {
            user = newUser(email, claims.has("given_name") ? claims.get("given_name").getAsString() : "",
                    claims.has("family_name") ? claims.get("family_name").getAsString() : "");
        }
        return signedIn(user);
    }

    JsonObject info(String token) {
        JsonObject answer = ok();
        answer.add("user", user(user(token), token));
        return answer;
    }

    JsonObject subscriptions(String token) {
        JsonObject answer = ok();
        answer.add("subscriptions", user(token).subscriptions.deepCopy());
        return answer;
    }

    JsonObject follows(String token) {
        JsonObject answer = ok();
        JsonArray follows = new JsonArray();
        user(token).follows.values().forEach(follows::add);
        answer.add("follows", follows);
        return answer;
    }

    JsonObject follow(String token, String topic, String level, String source, long now) {
        follow(user(token), topic, level, source, now);
        return ok();
    }

    JsonObject unfollow(String token, String topic) {
        user(token).follows.remove(topic);
        return ok();
    }

    /** The user's bookmarks changed at or after the timestamp (seconds), all without one. */
    JsonObject bookmarks(String token, String timestamp) {
        long since = timestamp == null ? 0 : Long.parseLong(timestamp);
        JsonObject answer = new JsonObject();
        answer.add("bookmarks", array(user(token).bookmarks.stream()
                .filter(bookmark -> bookmark.get("updated").getAsLong() >= since).collect(Collectors.toList())));
        return answer;
    }

    JsonObject addBookmark(String token, String source, JsonObject body, long now) {
        if (!body.has("url")) {
            throw new StubServer.ApiError(400, "bad_request", "Missing url");
        }
        String client = body.has("client") ? body.get("client").getAsString() : null;
        return bookmarkAnswer(addBookmark(user(token), body.get("url").getAsString(), source, client, now));
    }

    /** Sets a bookmark's status: "archived", "deleted" or "new" again. */
    JsonObject changeBookmark(String token, String bookmarkId, JsonObject body, long now) {
        User user = user(token);
        String status = body.has("status") ? body.get("status").getAsString() : "";
        if (!List.of("new", "archived", "deleted").contains(status)) {
            throw new StubServer.ApiError(400, "bad_request", "Unknown status " + status);
        }
        JsonObject bookmark = user.bookmarks.stream()
                .filter(b -> b.get("bookmark_id").getAsString().equals(bookmarkId))
                .findFirst()
                .orElseThrow(() -> new StubServer.ApiError(404, "not_found", "No bookmark " + bookmarkId));
        bookmark.addProperty("status", status);
        bookmark.addProperty("updated", now);
        return bookmarkAnswer(bookmark);
    }

    private void follow(User user, String topic, String level, String source, long now) {
        JsonObject follow = new JsonObject();
        follow.addProperty("topic", topic);
        follow.addProperty("level", level == null || level.isEmpty() || level.equals("null") ? null : level);
        follow.addProperty("created_at", user.follows.containsKey(topic) ? user.follows.get(topic).get("created_at").getAsString()
                : Instant.ofEpochSecond(now).atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")));
        follow.add("device_id", null);
        follow.addProperty("source", source);
        user.follows.put(topic, follow);
    }

    /**
     * Adds a bookmark of the URL, or makes the user's bookmark of it new again. A URL of a post,
     * ".../minuta/ID", takes that post's title, text, image and authors.
     */
    private JsonObject addBookmark(User user, String url, String source, String client, long now) {
        for (JsonObject bookmark : user.bookmarks) {
            if (bookmark.get("url").getAsString().equals(url)) {
                bookmark.addProperty("status", "new");
                bookmark.addProperty("updated", now);
                return bookmark;
            }
        }
        URI uri = URI.create(url);
        JsonObject bookmark = new JsonObject();
        bookmark.addProperty("bookmark_id", String.valueOf(++mLastBookmarkId));
        bookmark.addProperty("created", now);
        bookmark.addProperty("updated", now);
        bookmark.addProperty("status", "new");
        bookmark.addProperty("source", source);
        bookmark.addProperty("client", client);
        bookmark.addProperty("url", url);
        bookmark.addProperty("url_host_with_path", uri.getHost() + uri.getPath());
        Matcher matcher = POST_PATH.matcher(uri.getPath());
        JsonObject post = matcher.matches() ? mContent.post(matcher.group(1)) : null;
        if (post == null) {
            bookmark.addProperty("title", url);
            bookmark.addProperty("description", "");
        } else {
            String text = post.get("excerpt").getAsString().replaceAll("<[^>]*>", "");
            bookmark.addProperty("remote_id", post.get("id").getAsString());
            bookmark.addProperty("title", post.get("title").getAsString().isEmpty() ? text : post.get("title").getAsString());
            bookmark.addProperty("description", text);
            bookmark.addProperty("author", post.getAsJsonArray("authors").asList().stream()
                    .map(author -> author.getAsJsonObject().get("name").getAsString()).collect(Collectors.joining(", ")));
            if (!post.get("image").isJsonNull()) {
                bookmark.add("image", post.getAsJsonObject("image").getAsJsonArray("sizes").get(0).getAsJsonObject().get("url"));
            }
        }
        user.bookmarks.add(bookmark);
        return bookmark;
    }

    private User find(String email) {
        return mUsers.stream().filter(user -> user.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private User newUser(String email, String firstName, String lastName) {
        User user = new User(mUsers.stream().mapToInt(u -> u.id).max().orElse(0) + 1, email, firstName, lastName);
        mUsers.add(user);
        return user;
    }

    /** The user a token was issued to; an unknown token is refused as the app expects. */
    private User user(String token) {
        User user = token == null ? null : mTokens.get(token);
        if (user == null) {
            throw new StubServer.ApiError(401, "invalid_token", "Unknown user token");
        }
        return user;
    }

    /** Issues a new token to the user and answers with both. */
    private JsonObject signedIn(User user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user);
        JsonObject answer = ok();
        answer.add("user", user(user, token));
        return answer;
    }

    private static JsonObject user(User user, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("email", user.email);
        json.addProperty("first_name", user.firstName);
        json.addProperty("last_name", user.lastName);
        json.addProperty("token", token);
        return json;
    }

    private static JsonObject bookmarkAnswer(JsonObject bookmark) {
        JsonObject answer = new JsonObject();
        answer.add("bookmark", bookmark.deepCopy());
        return answer;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static final class User {
        final int id;
        final String email;
        final String firstName;
        final String lastName;
        String password;
        JsonArray subscriptions = new JsonArray();
        final Map<String, JsonObject> follows = new LinkedHashMap<>();
        final List<JsonObject> bookmarks = new ArrayList<>();

        User(int id, String email, String firstName, String lastName) {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }
}
