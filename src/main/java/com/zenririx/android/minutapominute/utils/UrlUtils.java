package com.zenririx.android.minutapominute.utils;

public class UrlUtils {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp"};

    /**
     * Whether the path of the link ends in an image extension, in any case. The query and the
     * fragment are not looked at, so "a.jpg?w=600" is an image and "a.html?f=b.jpg" is not.
     */
    public static boolean isImageUrl(String url) {
        if (url == null) {
            return false;
        }

        String path = url.split("[?#]", 2)[0].toLowerCase();
        for (String extension : IMAGE_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
