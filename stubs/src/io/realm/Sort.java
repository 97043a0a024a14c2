// Stand-in for Realm's Sort: the sort orders of the in-memory store (RealmStore), because Realm's native library cannot load on the JVM.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
