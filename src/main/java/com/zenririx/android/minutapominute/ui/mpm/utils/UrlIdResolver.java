/*
 * Classifies links by host and pulls ids or slugs out of their paths. isDnUrl parses the string
 * and accepts only an exact match with one of the hosts in hostsToOpenInDNApp. Each getter checks
 * that first, then takes the first path segment after a fixed prefix via getPartPartAfterSomePath.
 * It returns null when the host does not match, the prefix is absent, or the segment is empty or,
 * for most getters, not numeric. getPath strips segments that begin with '?' before parsing.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class UrlIdResolver {

    public static boolean isDnUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL aUrl = new URL(url);
                String host = aUrl.getHost();
                // Matches the host string exactly, so a host not in the list, such as another
                // subdomain, yields false.
                return hostsToOpenInDNApp().contains(host);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Unparsable links are not treated as the app's own
                return false;
            }
        }
        return false;
    }

    public static boolean isDnArticleUrl(String url) {
        return isDnUrl(url) && getDnArticleId(url) != null;
    }

    /**
     * Builds a new list on every call.
     */
    public static ArrayList<String> hostsToOpenInDNApp() {
        ArrayList<String> hostsList = new ArrayList<>();
        hostsList.add("paper.example");
        hostsList.add("e.paper.example");
        return hostsList;
    }

    public static String getDnArticleId(String url) {
        if (isDnUrl(url)) {
            String id = getPartPartAfterSomePath(url, "/blog/");
            if (!id.isEmpty() && StringUtils.isNumeric(id)) {
                return id;
            }

            // Falls back to the first path segment, so /456/title gives "456".
            id = getPartPartAfterSomePath(url, null);
            if (!id.isEmpty() && StringUtils.isNumeric(id)) {
                return id;
            }
        }

        return null;
    }

    public static String getDnCategorySlug(String url) {
        // Only single-segment paths qualify. /sport gives "sport", /sport/x is rejected, and a
        // numeric single segment is left to getDnArticleId.
        if (isDnUrl(url) && getPathComponents(url) == 1) {
            String slug = getPartPartAfterSomePath(url, null);
            if (!slug.isEmpty() && !StringUtils.isNumeric(slug)) {
                return slug;
            }
        }
        return null;
    }

    public static String getDnAudioUrl(String url) {
        if (isDnUrl(url)) {
            String id = getPartPartAfterSomePath(url, "/audio/");
            if (!id.isEmpty() && StringUtils.isNumeric(id)) {
                return id;
            }
        }
        return null;
    }

    public static String getDnAuthorId(String url) {
        if (isDnUrl(url)) {
            // Author and tema ids accept any non-empty segment, not only digits.
            String id = getPartPartAfterSomePath(url, "/autor/");
            if (!id.isEmpty()) {
                return id;
            }
        }
        return null;
    }

    public static String getDnTemaId(String url) {
        if (isDnUrl(url)) {
            String id = getPartPartAfterSomePath(url, "/tema/");
            if (!id.isEmpty()) {
                return id;
            }
        }
        return null;
    }

    public static String getMpmDetailId(String url) {
        if (isDnUrl(url)) {
            // A live link such as /minuta/live/5 leaves "live/5" after the prefix, so the first
            // segment "live" is not numeric and the result is null.
            String id = getPartPartAfterSomePath(url, "/minuta/");
            if (!id.isEmpty() && StringUtils.isNumeric(id)) {
                return id;
            }
        }
        return null;
    }

    public static String getMpmLiveId(String url) {
        if (isDnUrl(url)) {
            String id = getPartPartAfterSomePath(url, "/minuta/live/");
            if (!id.isEmpty() && StringUtils.isNumeric(id)) {
                return id;
            }
        }
        return null;
    }

    public static String getMpmCategoryId(String url) {
        if (isDnUrl(url)) {
            String id = getPartPartAfterSomePath(url, "/minuta/rubrika/");
            if (!id.isEmpty() && StringUtils.isNumeric(id)) {
                return id;
            }
        }
        return null;
    }

    public static String getMpmTopicSlug(String url) {
        if (isDnUrl(url)) {
            String id = getPartPartAfterSomePath(url, "/minuta/tema/");
            if (!id.isEmpty()) {
                return id;
            }
        }
        return null;
    }

    private static String getPath(String url) {

        String[] pieces = url.split("/");
        for (String piece : pieces) {
            if (piece.startsWith("?")) {
                url = url.replace(piece + "/", "");
            }
        }

        try {
            URL aUrl = new URL(url);
            return aUrl.getPath();
        } catch (Exception e) {
            return "";
        }

    }

    private static String getPartPartAfterSomePath(String url, String prefix) {
        String path = getPath(url);

        if (!TextUtils.isEmpty(prefix)) {
            if (path.startsWith(prefix)) {
                // The path is known to start with the prefix, so removing it leaves the rest. For
                // example, /minuta/rubrika/9 becomes "9".
                path = path.replace(prefix, "");
            } else {
                return "";
            }
        }

        // Without this, a path that still begins with '/' would split into an empty first
        // fragment.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // An empty path splits into a single empty string, so callers receive "".
        String[] frags = path.split("/");

        if (frags.length > 0) {
            return frags[0];
        }

        return "";
    }

    private static int getPathComponents(String url) {

        // Counts only non-empty segments, so /sport/ counts as 1.
        String[] parts = getPath(url).split("/");
        int components = 0;

        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                components++;
            }
        }

        return components;
    }
}
