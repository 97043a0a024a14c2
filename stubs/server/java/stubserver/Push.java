/*
 * Push side of the local stand-in server (stubs/server): the few calls of the push service's
 * REST API that its Android library makes, under /onesignal/: the app's remote parameters, and
 * devices ("players") with their tags, kept in memory. A tag sent with an empty value is deleted,
 * as the library expects. Tests point the library here (its base URL is fixed in the library).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Push {

    private final Map<String, JsonObject> mPlayerTags = new HashMap<>();

    /** Answers METHOD path (below /onesignal/) with the request's JSON body, or null without one. */
    JsonObject handle(String method, String path, JsonObject body) {
        String[] parts = path.split("/");
        JsonObject answer = new JsonObject();
        if (parts[0].equals("players") && method.equals("POST") && parts.length == 1) {
            String id = UUID.randomUUID().toString();
            mPlayerTags.put(id, new JsonObject());
            update(id, body);
            answer.addProperty("success", true);
            answer.addProperty("id", id);
        } else if (parts[0].equals("players") && parts.length == 2) {
            if (!mPlayerTags.containsKey(parts[1])) {
                throw new StubServer.ApiError(404, "not_found", "No player " + parts[1]);
            }
            if (method.equals("PUT")) {
                update(parts[1], body);
                answer.addProperty("success", true);
            }
            answer.addProperty("id", parts[1]);
            answer.add("tags", mPlayerTags.get(parts[1]).deepCopy());
        } else {
            // remote parameters (android_params.js: all defaults), sessions, receipts, outcomes
            answer.addProperty("success", true);
        }
        return answer;
    }

    /** The tags of a device; empty for an unknown one. */
    Map<String, String> tags(String id) {
        Map<String, String> tags = new HashMap<>();
        if (mPlayerTags.containsKey(id)) {
            mPlayerTags.get(id).entrySet().forEach(tag -> tags.put(tag.getKey(), tag.getValue().getAsString()));
        }
        return tags;
    }

    private void update(String id, JsonObject body) {
        if (body == null || !body.has("tags") || !body.get("tags").isJsonObject()) {
            return;
        }
        JsonObject tags = mPlayerTags.get(id);
        for (Map.Entry<String, JsonElement> tag : body.getAsJsonObject("tags").entrySet()) {
            if (tag.getValue().isJsonNull() || tag.getValue().getAsString().isEmpty()) {
                tags.remove(tag.getKey());
            } else {
                tags.addProperty(tag.getKey(), tag.getValue().getAsString());
            }
        }
    }
}
