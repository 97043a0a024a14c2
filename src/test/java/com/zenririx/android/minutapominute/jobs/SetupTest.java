/*
 * Checks what the first start of MainActivity loads from the setup, and how a later return reloads
 * only part of it. After the first load, the test reads the side menu, the saved categories, the
 * test post id, the tracker URL, the feature web view, the timeline header, the order of trending
 * topics, and the style and script assets kept in Realm and in the files directory. It then
 * back-dates the partial-load timestamp and resumes the screen. It expects a new partial load that
 * keeps the full-load timestamp and the same style file.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.ui.TrendingTopicsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * The screen size and density are fixed, so the list's rows, read here by child index, are laid
 * out on a known screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SetupTest {

    @Test
    public void setupLoadsEverythingThenReloadsPartly() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Host.settle();
        // Setup results are kept in SharedPrefsData, which the asserts below read.
        SharedPrefsData prefs = BaseApplication.getInstance().getSharedPrefsData();

        assertEquals(8, ((ViewGroup) main.findViewById(R.id.menu_items_holder)).getChildCount());
        // The expected ids are those of the test server's setup data.
        assertEquals(Arrays.asList("104"), prefs.getSetupData().getExcludablesCategories());
        assertEquals(Arrays.asList("101", "102", "104"), prefs.getSetupData().getNotifyCategories());
        assertEquals("3001", prefs.getTestPostId());
        String server = System.getProperty("mpm.server");
        // The tracker URL is the server address with a trailing slash.
        assertEquals(server + "/", prefs.getTracker().getUrl());
        // Row 0 of the list is the header, and the feature web view is the first child of its
        // holder there.
        WebView feature = (WebView) ((ViewGroup) Timeline.list(main).getChildAt(0).findViewById(R.id.featureWebViewHolder)).getChildAt(0);
        assertEquals(server + "/feature", shadowOf(feature).getLastLoadedUrl());
        List<String> header = Timeline.header(main);
        assertTrue(header.containsAll(Arrays.asList("Voľby naživo", "Hokej: finále")));

        // Tapping Viac in the header opens the trending topics screen, which is built from the
        // intent main started.
        Timeline.tap(Timeline.list(main).getChildAt(0), "Viac");
        TrendingTopicsActivity trending = Robolectric.buildActivity(TrendingTopicsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> texts = Host.texts(trending.findViewById(R.id.recyclerView));
        // Topics are listed in the server's order: Voľby before Hokej, and Hokej before Vesmír.
        assertTrue(texts.toString(), texts.indexOf("Voľby") < texts.indexOf("Hokej") && texts.indexOf("Hokej") < texts.indexOf("Vesmír"));

        // The path is relative to the working directory the tests run in.
        String css = new String(Files.readAllBytes(Paths.get("stubs/server/data/assets/minute.css")), "UTF-8");
        Realm realm = Realm.getDefaultInstance();
        // The saved style file in the app's files directory holds, byte for byte, the CSS the
        // server served.
        assertEquals(css, new String(Files.readAllBytes(new File(main.getFilesDir(), Asset.getStyles(realm).get(0).getFileName()).toPath()), "UTF-8"));
        assertEquals(1, Asset.getScripts(realm).size());
        // The file name is kept so the test can check that a partial reload leaves the asset
        // alone.
        String styleFile = Asset.getStyles(realm).get(0).getFileName();

        // Eleven minutes on, a return to the screen reloads the setup without its assets.
        long full = prefs.getSetupFullLoadTimestamp(main);
        // 11 * 60 * 1000 is 660000 ms, so the last partial load looks eleven minutes old while the
        // full-load time is left as it was.
        long partial = prefs.getSetupPartialLoadTimestamp(main) - 11 * 60 * 1000;
        prefs.setSetupPartialLoadTimestamp(partial, main);
        // Pausing and resuming is the return to the screen that checks the timestamps.
        controller.pause().resume();
        Host.settle();
        // A new partial load wrote a new timestamp, while the full load, which would bring the
        // assets, did not run.
        assertNotEquals(partial, (long) prefs.getSetupPartialLoadTimestamp(main));
        assertEquals(full, (long) prefs.getSetupFullLoadTimestamp(main));
        assertEquals(styleFile, Asset.getStyles(realm).get(0).getFileName());
        // One style asset is left, not a second copy beside the first.
        assertEquals(1, Asset.getStyles(realm).size());
        // The Realm from getDefaultInstance is closed here.
        realm.close();
    }
}
