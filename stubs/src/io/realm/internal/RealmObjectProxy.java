// Stand-in for Realm's RealmObjectProxy: the type of generated proxies; the in-memory store (io.realm.RealmStore) stores the model objects themselves, so none exist.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
