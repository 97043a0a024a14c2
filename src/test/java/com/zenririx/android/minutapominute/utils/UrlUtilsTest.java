/*
 * Plain JUnit tests, without a Robolectric runner, check that `UrlUtils.isImageUrl` judges a link
 * by the extension at the end of its path, in either letter case and regardless of query or
 * fragment.
 */
package com.zenririx.android.minutapominute.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlUtilsTest {

    @Test
    public void onlyThePathDecidesWhetherALinkIsAnImage() {
        assertTrue(UrlUtils.isImageUrl("https://paper.example/media/photo.JPG"));
        assertTrue(UrlUtils.isImageUrl("https://paper.example/media/photo.webp?w=600#top"));
        // An image name that appears only in a query parameter does not make the link an image.
        assertFalse(UrlUtils.isImageUrl("https://paper.example/minuta/123?image=photo.png"));
        // A path segment named after the format, with no dot before it, is not an extension.
        assertFalse(UrlUtils.isImageUrl("https://paper.example/png"));
        assertFalse(UrlUtils.isImageUrl(null));
    }
}
