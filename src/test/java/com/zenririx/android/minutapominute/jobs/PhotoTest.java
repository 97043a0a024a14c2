/*
 * Robolectric tests of PhotoActivity, opened in two ways. The first comes from a post detail's
 * main image through the WebView client's URL handling, follows the thumbnail and progress wheel
 * to the full image, checks double-tap zoom through the image matrix, and closes on a tap. The
 * second passes a missing media URL to DennikArticleOpenner and expects the screen to finish with
 * the network error toast.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.PhotoActivity;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job: the photo viewer (PhotoActivity), here from a post's main image. */
@RunWith(AppTestRunner.class)
public class PhotoTest {

    @Test
    public void postImageOpensFullScreenLoadsTheFullImageAndClosesOnTap() {
        // Setting up MainActivity first loads the setup; PostDetailTest shows that without it the
        // detail raises the missing-setup dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        NewMpmDetailActivity detail = Robolectric.buildActivity(NewMpmDetailActivity.class,
                NewMpmDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "3014", false)).setup().get();
        Host.settle();
        WebView web = detail.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
        // The WebView client must claim a URL made of the page's base plus "_main_img:", and doing
        // so starts the photo screen read below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "_main_img:"));

        // The photo screen is built from the exact intent the detail started, so it gets the real
        // extras.
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ImageView image = photo.findViewById(R.id.photo);
        View progress = photo.findViewById(R.id.photo_progress_holder);
        // the thumbnail shows with a progress wheel, which shrinks away once the full image is in
        Host.settleUntil(() -> progress.getAnimation() != null);
        assertNotNull(image.getDrawable());
        // Once the wheel's animation has started, 400 ms more of main-looper time lets it run to
        // its end, leaving the holder GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, progress.getVisibility());

        // the full image can be zoomed: a double tap zooms in 2.5 times
        float fitted = scale(image);
        // Two down/up pairs 150 ms apart at one point form a double tap. The new X scale must be
        // 2.5 times the fitted one; for example, a fitted 0.8 becomes 2.0.
        long time = SystemClock.uptimeMillis();
        for (long tap : new long[]{time, time + 150}) {
            image.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertEquals(fitted * 2.5f, scale(image), 0.001f);

        // After zooming, a single click still closes the viewer.
        image.performClick();
        assertTrue(photo.isFinishing());
    }

    /**
     * Reads the horizontal scale entry of the image matrix, which changes when the image is
     * zoomed.
     */
    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void photoThatCannotBeLoadedSaysSoAndCloses() {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mpm.server system property gives the test server's address, so the URL points at its
        // media path for a file the test expects to be missing.
        DennikArticleOpenner.openSupportedScreenOrWeb(screen, System.getProperty("mpm.server") + "/media/missing.png", null);
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Waits for the screen to finish itself after the failed load.
        Host.settleUntil(photo::isFinishing);
        assertTrue(photo.isFinishing());
        assertEquals(photo.getString(R.string.connection_error_network_error_message), ShadowToast.getTextOfLatestToast());
    }
}
