// Stand-in for Realm's RealmQuery: filters and sorts the rows of the in-memory store (RealmStore), because Realm's native library cannot load on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Condition> mConditions = new ArrayList<>();
    private final List<Comparator<Object>> mSorts = new ArrayList<>();
    private long mLimit = -1;

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(fieldName, EQUAL, value);
    }

    /**
     * Realm throws IllegalArgumentException for a null or empty array; here an empty array matches
     * no rows and a null one fails with a NullPointerException.
     */
    public RealmQuery<E> in(String fieldName, Object[] values) {
        return add(fieldName, IN, Arrays.asList(values));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, NOT_NULL, null);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Object value) {
        return add(fieldName, AT_MOST, value);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * Nulls come first in ascending order. A later sort takes precedence, with the earlier ones
     * ordering its ties.
     */
    public RealmQuery<E> sort(String fieldName, final Sort sortOrder) {
        // Names resolve only to fields of the class itself, so Realm's dotted link paths such as
        // owner.name throw IllegalArgumentException here.
        final Field field = RealmStore.field(mClass, fieldName);
        mSorts.add(new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int result = compareValues(RealmStore.get(lhs, field), RealmStore.get(rhs, field));
                return sortOrder == Sort.ASCENDING ? result : -result;
            }
        });
        return this;
    }

    /**
     * Realm throws IllegalArgumentException for a limit below one; here any negative limit means
     * no limit and zero gives no rows.
     */
    public RealmQuery<E> limit(long limit) {
        mLimit = limit;
        return this;
    }

    public long count() {
        return evaluate().size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    Realm getRealm() {
        return mRealm;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> result = new ArrayList<>();
        for (RealmObject row : mRealm.getStore().rows(mClass)) {
            boolean matches = true;
            for (Condition condition : mConditions) {
                matches = matches && condition.matches(RealmStore.get(row, condition.field));
            }
            if (matches) {
                result.add((E) row);
            }
        }
        for (Comparator<Object> sort : mSorts) {
            Collections.sort(result, sort);
        }
        if (mLimit >= 0 && result.size() > mLimit) {
            result = new ArrayList<>(result.subList(0, (int) mLimit));
        }
        return result;
    }

    private RealmQuery<E> add(String fieldName, int operator, Object value) {
        mConditions.add(new Condition(RealmStore.field(mClass, fieldName), operator, value));
        return this;
    }

    private static final int EQUAL = 0;
    private static final int IN = 1;
    private static final int NOT_NULL = 2;
    private static final int AT_MOST = 3;

    private static class Condition {
        final Field field;
        final int operator;
        final Object value;

        Condition(Field field, int operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        boolean matches(Object fieldValue) {
            switch (operator) {
                case EQUAL:
                    return equal(fieldValue, value);
                case IN:
                    for (Object item : (List<?>) value) {
                        if (equal(fieldValue, item)) {
                            return true;
                        }
                    }
                    return false;
                case NOT_NULL:
                    return fieldValue != null;
                default:
                    return fieldValue != null && value != null && compareValues(fieldValue, value) <= 0;
            }
        }
    }

    private static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compareValues(a, b) == 0;
    }

    /** Null before any value; numbers by value, whatever their boxed type. */
    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a.getClass() != b.getClass()) {
            throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName() + " with " + b.getClass().getSimpleName());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
