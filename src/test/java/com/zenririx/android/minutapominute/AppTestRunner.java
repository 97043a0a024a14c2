package com.zenririx.android.minutapominute;

import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the local stand-in server: the server starts once per
 * JVM, and the app's one setting (system property mpm.server) points the app at it. As Android
 * does, the content providers of the merged manifest (Firebase's among them) are installed
 * before the application's onCreate.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("mpm.server", SERVER.url());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Each test is a new start of the app, so it gets a new EventBus: the sandbox's classes (and
        // so EventBus's default instance) outlive a test, with earlier tests' screens registered.
        Field bus = sandbox.bootstrappedClass(EventBus.class).getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Likewise ButterKnife's click debouncing: a test that ends right after a click would leave
        // clicks off for the next ones.
        Field clicks = sandbox.bootstrappedClass(DebouncingOnClickListener.class).getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        // Likewise Glide and FileProvider, which keep the earlier test's cache folder: a shared image
        // would be cached under one test's folder and offered from another's.
        sandbox.bootstrappedClass(Glide.class).getMethod("tearDown").invoke(null);
        Field roots = sandbox.bootstrappedClass(FileProvider.class).getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // The services that a test started end with it, as with the app's process on Android; else
        // their timers would go on posting to the next test's main looper.
        try {
            List<?> running = (List<?>) bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass(Host.class.getName()).getField("RUNNING").get(null);
            for (Object service : running) {
                service.getClass().getMethod("onDestroy").invoke(service);
            }
            running.clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The tests read the same server instance that the runner started (a sandbox's own copy of
        // this class would start a second server and point the app at it).
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
