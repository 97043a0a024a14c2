package com.zenririx.android.minutapominute;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenririx.android.minutapominute.ui.auth.LoginWithPassActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * What Android does for the app and Robolectric leaves to the test: runs the services the app
 * starts (an IntentService's work on the calling thread, as its worker would) and the main looper,
 * until nothing is left to do.
 */
public final class Host {

    public static final List<Service> RUNNING = new ArrayList<>();

    private Host() {
    }

    public static void settle() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        int quietRounds = 0;
        while (quietRounds < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = application.getNextStartedService();
            if (intent != null) {
                run(intent);
                quietRounds = 0;
            } else {
                quietRounds++;
                // lets background threads (image loads, library callbacks) post their results
                sleep(30);
            }
        }
    }

    private static void run(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // A service that is running gets the new start command itself, as on Android.
            for (Service running : RUNNING) {
                if (running.getClass() == type && running.getApplication() == RuntimeEnvironment.getApplication()) {
                    running.onStartCommand(intent, 0, RUNNING.size() + 1);
                    return;
                }
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            Service service = controller.get();
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
                controller.destroy();
            } else {
                controller.startCommand(0, RUNNING.size() + 1);
                RUNNING.add(service);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's own password login screen, as a user would. */
    public static LoginWithPassActivity logIn(String email, String password) {
        LoginWithPassActivity activity = Robolectric.buildActivity(LoginWithPassActivity.class,
                LoginWithPassActivity.getIntent(RuntimeEnvironment.getApplication(), email)).setup().get();
        firstEditText(activity.findViewById(R.id.login_pass)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        settle();
        return activity;
    }

    public static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Settles until the condition holds (work on background threads, such as image loads), at most 15 s. */
    public static void settleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(50);
            settle();
        }
    }

    /** The first visible text view under a view that shows the text, or null. */
    public static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Lets the time pass on the main looper (delayed posts, animations such as a dialog or error bar
     * sliding in), runs the services that started, and lets it pass again for their results.
     */
    public static void settleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * The push library's REST client, pointed at the stand-in server's push side (stubserver.Push)
     * as mpm.server points the app's own clients; for tests with @Config(shadows = Host.PushApi.class).
     */
    @org.robolectric.annotation.Implements(className = "com.onesignal.OneSignalRestClient", isInAndroidSdk = false)
    public static class PushApi {
        @org.robolectric.annotation.Implementation
        protected static java.net.HttpURLConnection newHttpURLConnection(String url) throws java.io.IOException {
            return (java.net.HttpURLConnection) new java.net.URL(AppTestRunner.SERVER.url() + "/onesignal/" + url).openConnection();
        }
    }

    /** Lets the push library register the device with the stand-in server (it waits 5 s first). */
    public static void pushRegistered() {
        for (int i = 0; i < 30 && com.onesignal.OneSignal.getDeviceState().getUserId() == null; i++) {
            settleFor(500);
        }
    }

    /** Lets the push library register the device and returns the device's push tags. */
    public static java.util.Map<String, String> pushTags() {
        pushRegistered();
        settleFor(6000);
        sleep(300);
        return AppTestRunner.SERVER.pushTags(com.onesignal.OneSignal.getDeviceState().getUserId());
    }
}
