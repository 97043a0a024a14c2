// Stand-in for Realm's RealmObject: the base of the models kept in the in-memory store (RealmStore), because Realm's native library cannot load on the JVM.
package io.realm;

/**
 * A model object is managed once the store holds it; its getRealm() is then the store's instance.
 * Unmanaged objects have no Realm and stay valid.
 */
public abstract class RealmObject {

    transient RealmStore realm$store;
    transient boolean realm$valid = true;

    public Realm getRealm() {
        return realm$store == null ? null : realm$store.objectRealm;
    }

    public boolean isValid() {
        return realm$valid;
    }

    public void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!realm$valid) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realm$store.delete(this);
    }
}
