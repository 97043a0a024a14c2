/*
 * Checks that a MediaBrowserCompat client can connect to AndroidAutoBrowserService under
 * Robolectric, gets the root id "Root" and the app's own media session token, and finds no
 * children under the root. Robolectric does not bind services by itself, so the test registers a
 * Binder for the service's component whose local interface is looked up from the service's own
 * onBind result.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.audio.AndroidAutoBrowserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MediaBrowserTest {

    /** A media client (a car, a watch) connects to the app's browser service and lists its root. */
    @Test
    public void clientGetsTheRootWithNoChildrenAndTheAppsSession() {
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), AndroidAutoBrowserService.class);
        ServiceController<AndroidAutoBrowserService> service = Robolectric.buildService(AndroidAutoBrowserService.class);
        // as Android binds a client to the service it creates (the service is a client of itself, too)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // service.get() is read at call time, so it reaches the instance created below.
                // The SERVICE_INTERFACE action makes MediaBrowserServiceCompat hand back its
                // browser binder.
                return service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)).queryLocalInterface(descriptor);
            }
        });
        // The service is created only after the binder is registered, so any bind made during
        // creation finds it.
        service.create();

        // An empty ConnectionCallback is enough, since the connection state is read from
        // isConnected after settling.
        MediaBrowserCompat browser = new MediaBrowserCompat(RuntimeEnvironment.getApplication(), component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        Host.settle();
        assertTrue(browser.isConnected());
        assertEquals("Root", browser.getRoot());
        // The token must equal the one from the app's audio manager session, so the service
        // exposes the session the app already holds, not a new one.
        assertEquals(BaseApplication.getInstance().getAudioManager().getMediaSession().getSessionToken(), browser.getSessionToken());

        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        List<String> loaded = new ArrayList<>();
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                // Each load records its parent id, so "[Root]" means exactly one load, for the
                // root.
                loaded.add(parentId);
                children.addAll(items);
            }
        });
        Host.settle();
        assertEquals("[Root]", loaded.toString());
        assertTrue(children.isEmpty());
    }
}
