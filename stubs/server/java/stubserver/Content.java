/*
 * Content side of the local stand-in server (stubs/server): setup, posts, lives, search, video
 * titles, tweets and live pages, answered from the data files. Posts name their tags, categories
 * and authors by id; the answers carry the full objects. Keys starting with "_" stay in here.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Content {

    static final int PAGE_SIZE = 10;
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([\\w-]{11})");

    private final Path mData;
    private final JsonObject mSetup;
    private final Map<String, JsonObject> mCategories;
    private final Map<String, JsonObject> mTags;
    private final Map<String, JsonObject> mAuthors;
    private final Map<String, JsonObject> mLives;
    private final Map<String, JsonObject> mTweets;
    private final Map<String, JsonObject> mVideos;
    /** Newest first. */
    private final List<JsonObject> mPosts = new ArrayList<>();
    private final Map<String, Integer> mOrder = new HashMap<>();

    Content(Path data) throws IOException {
        mData = data;
        mSetup = StubServer.readJson(data.resolve("setup.json")).getAsJsonObject();
        mCategories = byId(data.resolve("categories.json"));
        mTags = byId(data.resolve("tags.json"));
        mAuthors = byId(data.resolve("authors.json"));
        mLives = byId(data.resolve("lives.json"));
        mTweets = byId(data.resolve("tweets.json"));
        mVideos = byId(data.resolve("videos.json"));
        mPosts.addAll(byId(data.resolve("posts.json")).values());
        order();
    }

    /** Adds a post (as in posts.json), as the newsroom publishes one: it is in the answers from now on. */
    void publish(JsonObject post) {
        mPosts.add(post);
        order();
    }

    private void order() {
        mPosts.sort(Comparator.comparing((JsonObject post) -> OffsetDateTime.parse(post.get("published_at").getAsString()).toInstant()).reversed());
        for (int i = 0; i < mPosts.size(); i++) {
            mOrder.put(id(mPosts.get(i)), i);
        }
    }

    JsonObject setup() {
        JsonObject setup = visible(mSetup);
        setup.add("categories", array(mCategories.values()));
        setup.add("tags", array(mTags.values()));
        setup.add("lives", array(mLives.values().stream().map(this::live).collect(Collectors.toList())));
        setup.add("recommended_tags", array(objects(mSetup.getAsJsonArray("recommended_tags"), mTags)));
        setup.add("trending_tags", array(objects(mSetup.getAsJsonArray("trending_tags"), mTags)));
        return setup;
    }

    /** Posts by id ("id", comma separated), or one page of the timeline that the filters select. */
    JsonObject posts(Map<String, String> query) {
        JsonObject answer = new JsonObject();
        List<JsonObject> posts = new ArrayList<>(mPosts);
        if (query.containsKey("id")) {
            List<String> ids = Arrays.asList(query.get("id").split(","));
            posts.removeIf(post -> !ids.contains(id(post)));
            if (posts.isEmpty()) {
                throw new StubServer.ApiError(404, "not_found", "Príspevok sa nenašiel.");
            }
        } else {
            String category = query.get("category");
            String excluded = query.get("exclude_category");
            String tagKey = query.get("tag");
            boolean important = "1".equals(query.get("important"));
            if (category != null) {
                posts.removeIf(post -> !contains(post.getAsJsonArray("categories"), category));
            }
            if (excluded != null) {
                for (String id : excluded.split(",")) {
                    posts.removeIf(post -> contains(post.getAsJsonArray("categories"), id));
                }
            }
            if (important) {
                posts.removeIf(post -> !contains(post.getAsJsonArray("settings"), "important"));
            }
            if (tagKey != null) {
                JsonObject tag = mTags.values().stream()
                        .filter(t -> id(t).equals(tagKey) || t.get("slug").getAsString().equals(tagKey))
                        .findFirst()
                        .orElseThrow(() -> new StubServer.ApiError(404, "tag_not_found", "No tag " + tagKey));
                posts.removeIf(post -> !contains(post.getAsJsonArray("tags"), id(tag)));
                answer.add("meta", visible(tag));
            }
            String before = query.get("before");
            posts = page(posts, before);
            // the main and important timelines carry the sticky header on every page, its topics whole
            if (category == null && tagKey == null) {
                JsonObject sticky = mSetup.getAsJsonObject("_sticky").deepCopy();
                for (JsonElement topic : sticky.getAsJsonArray("topics")) {
                    JsonObject tag = visible(mTags.get(id(topic.getAsJsonObject())));
                    tag.keySet().forEach(key -> topic.getAsJsonObject().add(key, tag.get(key)));
                }
                answer.add("sticky", sticky);
            }
        }
        answer.add("posts", array(posts.stream().map(this::post).collect(Collectors.toList())));
        answer.addProperty("count", PAGE_SIZE);
        return answer;
    }

    /** A post as the API gives it, or null for an unknown id. */
    JsonObject post(String id) {
        return mOrder.containsKey(id) ? post(mPosts.get(mOrder.get(id))) : null;
    }

    JsonObject lives(String id) {
        JsonObject answer = new JsonObject();
        JsonArray lives = new JsonArray();
        if (!mLives.containsKey(id)) {
            throw new StubServer.ApiError(404, "not_found", "Priamy prenos sa nenašiel.");
        }
        lives.add(live(mLives.get(id)));
        answer.add("lives", lives);
        return answer;
    }

    /** Tags and authors whose name holds the query; with type "all" also a page of matching posts. */
    JsonObject search(String query, String type, String before) {
        String wanted = plain(query);
        JsonObject answer = new JsonObject();
        answer.add("tags", array(mTags.values().stream().filter(tag -> plain(tag.get("name").getAsString()).contains(wanted)).collect(Collectors.toList())));
        answer.add("authors", array(mAuthors.values().stream().filter(author -> plain(author.get("name").getAsString()).contains(wanted)).collect(Collectors.toList())));
        if (type == null || type.contains("all")) {
            List<JsonObject> posts = mPosts.stream()
                    .filter(post -> plain(post.get("title").getAsString() + " " + post.get("excerpt").getAsString()).contains(wanted))
                    .collect(Collectors.toList());
            answer.add("posts", array(page(posts, before).stream().map(this::post).collect(Collectors.toList())));
            JsonObject meta = new JsonObject();
            meta.addProperty("count", PAGE_SIZE);
            meta.addProperty("url", "{server}/search?q=" + URLEncoder.encode(query, StandardCharsets.UTF_8));
            answer.add("meta", meta);
        }
        return answer;
    }

    /** The noembed answer for a video URL: its title when the video is known. */
    JsonObject videoTitle(String url) {
        JsonObject answer = new JsonObject();
        Matcher matcher = YOUTUBE_ID.matcher(url);
        // Only video ids listed in videos.json get a title here, and a known video's answer holds
        // just the title and url. The public noembed service looks up any video URL it supports
        // and returns further fields as well.
        JsonObject video = matcher.find() ? mVideos.get(matcher.group(1)) : null;
        if (video == null) {
            answer.addProperty("error", "no matching providers found");
        } else {
            answer.add("title", video.get("title"));
            answer.addProperty("url", url);
        }
        return answer;
    }

    JsonObject tweet(String id) {
        if (!mTweets.containsKey(id)) {
            throw new StubServer.ApiError(404, "not_found", "No tweet " + id);
        }
        return mTweets.get(id).deepCopy();
    }

    /** The live's page: the posts of its feed tag, newest first, each with a share link. */
    String livePage(String id) throws IOException {
        JsonObject live = mLives.get(id);
        if (live == null) {
            throw new StubServer.ApiError(404, "not_found", "No live " + id);
        }
        StringBuilder entries = new StringBuilder();
        for (JsonObject post : feed(live)) {
            entries.append("<article class=\"").append(contains(post.getAsJsonArray("settings"), "important") ? "important" : "").append("\">")
                    .append("<time>").append(post.get("published_at").getAsString(), 11, 16).append("</time> ")
                    .append("<a href=\"").append(post.get("url").getAsString()).append("\">").append(post.get("title").getAsString()).append("</a>")
                    .append(post.get("excerpt").getAsString())
                    .append("<a href=\"#share:").append(id(post)).append("\">Zdieľať</a></article>\n");
        }
        return Files.readString(mData.resolve("pages/live.html"))
                .replace("{name}", live.get("name").getAsString())
                .replace("{entries}", entries);
    }

    private JsonObject post(JsonObject data) {
        JsonObject post = visible(data);
        post.add("authors", array(objects(data.getAsJsonArray("authors"), mAuthors)));
        post.add("tags", array(objects(data.getAsJsonArray("tags"), mTags)));
        post.add("categories", array(objects(data.getAsJsonArray("categories"), mCategories)));
        return post;
    }

    /** A live with the time of the newest post in its feed. */
    private JsonObject live(JsonObject data) {
        JsonObject live = visible(data);
        feed(data).stream().findFirst().ifPresent(post -> live.add("last_published_at", post.get("published_at")));
        return live;
    }

    private List<JsonObject> feed(JsonObject live) {
        String tag = live.get("_feed_tag").getAsString();
        return mPosts.stream().filter(post -> contains(post.getAsJsonArray("tags"), tag)).collect(Collectors.toList());
    }

    /** Up to PAGE_SIZE of the given posts (newest first) that are older than the post "before". */
    private List<JsonObject> page(List<JsonObject> posts, String before) {
        if (before != null) {
            int last = mOrder.getOrDefault(before, Integer.MAX_VALUE);
            posts.removeIf(post -> mOrder.get(id(post)) <= last);
        }
        return new ArrayList<>(posts.subList(0, Math.min(PAGE_SIZE, posts.size())));
    }

    private Map<String, JsonObject> byId(Path file) throws IOException {
        Map<String, JsonObject> items = new LinkedHashMap<>();
        for (JsonElement item : StubServer.readJson(file).getAsJsonArray()) {
            items.put(id(item.getAsJsonObject()), item.getAsJsonObject());
        }
        return items;
    }

    private static List<JsonObject> objects(JsonArray ids, Map<String, JsonObject> items) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement id : ids) {
            objects.add(visible(items.get(id.getAsString())));
        }
        return objects;
    }

    /** A copy without the "_" keys that only the server reads. */
    private static JsonObject visible(JsonObject data) {
        JsonObject copy = data.deepCopy();
        data.keySet().stream().filter(key -> key.startsWith("_")).forEach(copy::remove);
        return copy;
    }

    private static JsonArray array(Collection<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String id(JsonObject item) {
        return item.get("id").getAsString();
    }

    /** Lower case text without HTML tags and diacritics, for matching a search query. */
    private static String plain(String text) {
        return Normalizer.normalize(text.replaceAll("<[^>]*>", ""), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
