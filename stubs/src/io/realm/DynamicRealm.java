// Stand-in for Realm's DynamicRealm: the schema handle a migration gets; the in-memory store never runs a migration.
package io.realm;

public class DynamicRealm {

    private final RealmSchema mSchema = new RealmSchema();

    public RealmSchema getSchema() {
        return mSchema;
    }
}
