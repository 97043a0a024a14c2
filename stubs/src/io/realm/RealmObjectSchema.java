// Stand-in for Realm's RealmObjectSchema: records field names for a migration; the in-memory store takes its schema from the model classes.
package io.realm;

import java.util.HashSet;
import java.util.Set;

public class RealmObjectSchema {

    private final String mClassName;
    private final Set<String> mFields = new HashSet<>();

    RealmObjectSchema(String className) {
        mClassName = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (!mFields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + mClassName + "': " + fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, RealmList.class);
    }

    /**
     * Realm also throws when the class already has a primary key; here only the field's existence
     * is checked.
     */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!mFields.contains(fieldName)) {
            throw new IllegalArgumentException("Field does not exist in '" + mClassName + "': " + fieldName);
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return mFields.contains(fieldName);
    }
}
