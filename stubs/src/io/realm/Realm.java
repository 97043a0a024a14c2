// Stand-in for Realm's Realm: an instance over the in-memory store (RealmStore), because Realm's native library cannot load on the JVM.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.IdentityHashMap;

public class Realm implements Closeable {

    private static File sFilesDir;
    private static RealmConfiguration sDefaultConfiguration;

    private final RealmStore mStore;
    private final Thread mThread;
    private final boolean mCounted;
    private boolean mClosed;

    Realm(RealmStore store, boolean counted) {
        mStore = store;
        mThread = Thread.currentThread();
        mCounted = counted;
        if (counted) {
            store.instanceOpened(mThread);
        }
    }

    /** Realm files live in the app's files folder. */
    public static synchronized void init(Context context) {
        sFilesDir = context.getFilesDir();
    }

    static synchronized File getFilesDir() {
        if (sFilesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return sFilesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = sDefaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(RealmStore.forConfiguration(configuration), true);
    }

    public boolean isClosed() {
        return mClosed;
    }

    @Override
    public void close() {
        if (!mClosed && mCounted) {
            mClosed = true;
            mStore.instanceClosed(mThread);
        }
    }

    public void beginTransaction() {
        checkOpen();
        mStore.beginTransaction();
    }

    public void commitTransaction() {
        checkOpen();
        mStore.commitTransaction();
    }

    public void cancelTransaction() {
        checkOpen();
        mStore.cancelTransaction();
    }

    public boolean isInTransaction() {
        checkOpen();
        return mStore.isInTransaction();
    }

    /** Every instance reads the shared store, so it always sees the latest commit. */
    public void refresh() {
        checkOpen();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return mStore.createObject(clazz, primaryKeyValue);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        mStore.deleteAll(clazz);
    }

    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null || realmObject.realm$store == null || !realmObject.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return RealmStore.copy(realmObject, new IdentityHashMap<Object, Object>());
    }

    RealmStore getStore() {
        return mStore;
    }

    /**
     * Unlike Realm, which also throws IllegalStateException when an instance is used from a thread
     * other than the one that opened it, this stub only checks that the instance is still open, so
     * any thread may use it.
     */
    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
