// Stand-in for Realm's RealmMigration: the migration callback type; the in-memory store never has an older schema to migrate.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
