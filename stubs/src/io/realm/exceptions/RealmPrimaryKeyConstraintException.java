// Stand-in for Realm's RealmPrimaryKeyConstraintException: thrown by the in-memory store (RealmStore) when a primary key is taken.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
