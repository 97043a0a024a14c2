// Stand-in for Realm's storage engine: an in-memory store of model objects, one per Realm file, because Realm's native library cannot load on the JVM.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The rows are the model objects themselves, kept per class. All Realm instances and threads of
 * one file share the store. A write transaction holds the store's write lock and works on its own
 * copy of the row lists, so other threads see new and deleted rows only after the commit; a
 * cancel puts back the rows and their field values as they were at the begin.
 */
final class RealmStore {

    /**
     * Stores live only in this map, keyed by the configuration's path, so nothing is written to
     * that file and all data is gone when the process ends, unlike Realm, which keeps it on disk.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    /** The instance that managed objects hand out from getRealm(); it is never closed. */
    final Realm objectRealm = new Realm(this, false);

    private final String mPath;
    private final ReentrantLock mWriteLock = new ReentrantLock();
    private final Map<Thread, Integer> mOpenInstances = new HashMap<>();
    private Map<Class<?>, List<RealmObject>> mCommitted = new HashMap<>();
    private Map<Class<?>, List<RealmObject>> mWorking;
    private IdentityHashMap<RealmObject, Object[]> mValuesAtBegin;
    private volatile long mVersion;

    private RealmStore(String path) {
        mPath = path;
    }

    static synchronized RealmStore forConfiguration(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new RealmStore(configuration.getPath());
            STORES.put(configuration.getPath(), store);
        }
        return store;
    }

    /** Grows by one on every change, so live results know when to query again. */
    long version() {
        return mVersion;
    }

    // ---------------------------------------------------------------------------------------------
    // Instances and transactions
    // ---------------------------------------------------------------------------------------------

    synchronized void instanceOpened(Thread thread) {
        Integer count = mOpenInstances.get(thread);
        mOpenInstances.put(thread, count == null ? 1 : count + 1);
    }

    /** As in Realm, closing the thread's last instance rolls back its open transaction. */
    void instanceClosed(Thread thread) {
        boolean last;
        synchronized (this) {
            int count = mOpenInstances.get(thread) - 1;
            last = count == 0;
            if (last) {
                mOpenInstances.remove(thread);
            } else {
                mOpenInstances.put(thread, count);
            }
        }
        // A close from another thread only lowers the opening thread's count and leaves that
        // thread's transaction open, whereas Realm throws IllegalStateException when an instance
        // is closed from a thread other than its own.
        if (last && thread == Thread.currentThread() && isInTransaction()) {
            cancelTransaction();
        }
    }

    boolean isInTransaction() {
        return mWriteLock.isHeldByCurrentThread();
    }

    void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + mPath);
        }
        mWriteLock.lock();
        synchronized (this) {
            mWorking = new HashMap<>();
            mValuesAtBegin = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : mCommitted.entrySet()) {
                mWorking.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject row : entry.getValue()) {
                    mValuesAtBegin.put(row, readValues(row));
                }
            }
        }
    }

    void commitTransaction() {
        checkInTransaction();
        synchronized (this) {
            mCommitted = mWorking;
            endTransaction();
        }
    }

    void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            for (List<RealmObject> rows : mWorking.values()) {
                for (RealmObject row : rows) {
                    if (!mValuesAtBegin.containsKey(row)) {
                        row.realm$valid = false; // created in this transaction
                    }
                }
            }
            for (Map.Entry<RealmObject, Object[]> entry : mValuesAtBegin.entrySet()) {
                writeValues(entry.getKey(), entry.getValue());
                entry.getKey().realm$valid = true;
            }
            endTransaction();
        }
    }

    private void endTransaction() {
        mWorking = null;
        mValuesAtBegin = null;
        mVersion++;
        mWriteLock.unlock();
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Rows
    // ---------------------------------------------------------------------------------------------

    /** The rows this thread sees: its own working copy inside a transaction, else the committed ones. */
    synchronized List<RealmObject> rows(Class<?> clazz) {
        Map<Class<?>, List<RealmObject>> rows = isInTransaction() ? mWorking : mCommitted;
        List<RealmObject> list = rows.get(clazz);
        return list == null ? Collections.<RealmObject>emptyList() : new ArrayList<>(list);
    }

    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined.");
        }
        for (RealmObject row : rows(clazz)) {
            if (primaryKeyValue != null && primaryKeyValue.equals(get(row, key))) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + primaryKeyValue);
            }
        }
        // The row is the plain model object, so its setters write into it at once with no
        // transaction check and every thread sees the change, unlike Realm, which throws
        // IllegalStateException for writes outside a transaction and hides uncommitted ones from
        // other threads.
        E object = newInstance(clazz);
        set(object, key, primaryKeyValue);
        object.realm$store = this;
        synchronized (this) {
            List<RealmObject> list = mWorking.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                mWorking.put(clazz, list);
            }
            list.add(object);
            mVersion++;
        }
        return object;
    }

    void delete(RealmObject row) {
        checkInTransaction();
        synchronized (this) {
            List<RealmObject> list = mWorking.get(row.getClass());
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.get(i) == row) {
                    list.remove(i);
                    break;
                }
            }
            row.realm$valid = false;
            mVersion++;
        }
    }

    void deleteAll(Class<?> clazz) {
        checkInTransaction();
        for (RealmObject row : rows(clazz)) {
            delete(row);
        }
    }

    void setValue(List<? extends RealmObject> rows, String fieldName, Object value) {
        checkInTransaction();
        for (RealmObject row : rows) {
            set(row, field(row.getClass(), fieldName), value);
        }
        mVersion++;
    }

    /** A detached copy of a row and the rows it links to. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object, IdentityHashMap<Object, Object> copies) {
        if (object == null) {
            return null;
        }
        if (copies.containsKey(object)) {
            return (E) copies.get(object);
        }
        E copy = (E) newInstance(object.getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(object, field);
            if (value instanceof RealmObject) {
                value = copy(value, copies);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? copy(item, copies) : item);
                }
                value = list;
            }
            set(copy, field, value);
        }
        return copy;
    }

    /** Field values, and the contents of list fields, so that a cancel can restore them. */
    private static Object[] readValues(RealmObject row) {
        List<Field> fields = fields(row.getClass());
        Object[] values = new Object[fields.size() * 2];
        for (int i = 0; i < fields.size(); i++) {
            values[2 * i] = get(row, fields.get(i));
            if (values[2 * i] instanceof RealmList) {
                values[2 * i + 1] = new ArrayList<>((RealmList<?>) values[2 * i]);
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void writeValues(RealmObject row, Object[] values) {
        List<Field> fields = fields(row.getClass());
        for (int i = 0; i < fields.size(); i++) {
            set(row, fields.get(i), values[2 * i]);
            if (values[2 * i] instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) values[2 * i];
                list.clear();
                list.addAll((List<Object>) values[2 * i + 1]);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Reflection on the model classes
    // ---------------------------------------------------------------------------------------------

    /** The persisted fields: the declared instance fields of the class and its supers below RealmObject. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Unlike Realm, fields annotated @Ignore are kept as persisted fields here;
                    // only static, transient and synthetic fields are skipped.
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + clazz.getName(), e);
        }
    }
}
