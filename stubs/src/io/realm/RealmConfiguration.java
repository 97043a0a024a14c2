// Stand-in for Realm's RealmConfiguration: names the in-memory store (RealmStore) by file path, because Realm's native library cannot load on the JVM.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final String mPath;

    private RealmConfiguration(Builder builder) {
        mPath = new File(builder.mDirectory, builder.mName).getAbsolutePath();
    }

    public String getPath() {
        return mPath;
    }

    public static class Builder {
        private final File mDirectory;
        private String mName = "default.realm";

        public Builder() {
            mDirectory = Realm.getFilesDir();
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        /**
         * The store lives in memory, so every start opens a new one at the current schema: there
         * is never an older version to migrate from, and the version and migration go unused.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
