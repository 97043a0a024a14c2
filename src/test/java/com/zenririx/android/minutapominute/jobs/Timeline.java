package com.zenririx.android.minutapominute.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.StubServer;

/** What the job tests read from and do to MainActivity's timeline, as a user sees and moves it. */
final class Timeline {

    private Timeline() {
    }

    static ListView list(MainActivity activity) {
        return ((StickyListHeadersListView) activity.findViewById(android.R.id.list)).getWrappedList();
    }

    /** Post ids of the rows, top to bottom. */
    static List<String> ids(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        for (TimelineAdapter.UiPost post : ((TimelineAdapter) ((StickyListHeadersListView) activity.findViewById(android.R.id.list)).getAdapter()).listData) {
            ids.add(post.itemId);
        }
        return ids;
    }

    /** Scrolls the row of the post to the top of the list and returns it as shown. */
    static View row(MainActivity activity, String postId) {
        ListView list = list(activity);
        list.setSelection(list.getHeaderViewsCount() + ids(activity).indexOf(postId));
        Host.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View shareIcon = list.getChildAt(i).findViewById(R.id.shareIcon);
            if (shareIcon != null && postId.equals(shareIcon.getTag())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for post " + postId);
    }

    /** Texts of the list header (sticky text, topic chips, lives strip, topic header). */
    static List<String> header(MainActivity activity) {
        ListView list = list(activity);
        list.setSelection(0);
        Host.settle();
        return Host.texts(list.getChildAt(0));
    }

    /** The shown text view under root whose text is text, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text shown under root: the nearest view around it that handles a click. */
    static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        Host.settle();
    }

    /** Lets the screen's clock run on: smooth scrolls, animations, delayed hides. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A finger pulling the list down from its top. The spinner's settling animation, whose end
     * starts the refresh, is ended by hand: Robolectric's view shadows step the animation but do
     * not call the view's onAnimationEnd.
     */
    static void pull(MainActivity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefresh);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        if (!layout.isRefreshing()) throw new AssertionError("the pull did not start a refresh");
        Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        settled.setAccessible(true);
        ((Animation.AnimationListener) settled.get(layout)).onAnimationEnd(null);
        Host.settle();
    }

    /** A new post of the newsroom, in the server's data form. */
    static String post(String id, String publishedAt) {
        return "{\"id\": " + id + ", \"url\": \"https://paper.example/minuta/" + id + "\", \"title\": \"Nová správa " + id + "\", \"tile\": \"none\","
                + " \"excerpt\": \"<p>Nová správa " + id + ".</p>\", \"content\": \"<p>Text.</p>\", \"published_at\": \"" + publishedAt + "\","
                + " \"updated_at\": \"" + publishedAt + "\", \"image\": null, \"authors\": [501], \"tags\": [202], \"categories\": [101],"
                + " \"settings\": [], \"embed\": []}";
    }

    /**
     * A stand-in server of the test's own, for a test that changes what it serves: the app's
     * adapters, built on first use, talk to it until close.
     */
    static final class OwnServer implements AutoCloseable {
        final StubServer server = StubServer.start(0);
        private final String mPrevious = System.getProperty("mpm.server");

        OwnServer() {
            System.setProperty("mpm.server", server.url());
        }

        @Override
        public void close() {
            server.stop();
            System.setProperty("mpm.server", mPrevious);
        }
    }
}
