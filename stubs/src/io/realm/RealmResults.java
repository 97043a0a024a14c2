// Stand-in for Realm's RealmResults: live query results over the in-memory store (RealmStore), because Realm's native library cannot load on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The query runs again whenever the store changed since it last ran. Iterating walks a snapshot,
 * so rows can be deleted inside the loop.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> mQuery;
    private List<E> mRows;
    private long mVersion;

    RealmResults(RealmQuery<E> query) {
        mQuery = query;
    }

    private List<E> rows() {
        long version = mQuery.getRealm().getStore().version();
        if (mRows == null || version != mVersion) {
            mVersion = version;
            mRows = mQuery.evaluate();
        }
        return mRows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    public void setValue(String fieldName, Object value) {
        mQuery.getRealm().getStore().setValue(rows(), fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        setValue(fieldName, value);
    }
}
