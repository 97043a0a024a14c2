// Stand-in for Realm's RealmList: a plain list of linked objects for the in-memory store (RealmStore), because Realm's native library cannot load on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    private final List<E> mItems = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return mItems.get(location);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public void add(int location, E object) {
        mItems.add(location, object);
        modCount++;
    }

    @Override
    public E set(int location, E object) {
        return mItems.set(location, object);
    }

    @Override
    public E remove(int location) {
        modCount++;
        return mItems.remove(location);
    }
}
