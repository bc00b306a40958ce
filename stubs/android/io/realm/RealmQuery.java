/* Stand-in for Realm's queries (see Realm.java): conditions on field values, read by reflection. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Class<E> type;
    private final List<E> rows;

    @SuppressWarnings("unchecked")
    RealmQuery(Class<E> type, List<Object> stored) {
        this.type = type;
        synchronized (Realm.STORE) {
            this.rows = new ArrayList<>((List<E>) (List<?>) stored);
        }
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        // An unknown field name throws here only if a row is left to check; Realm checks it
        // against the schema and throws anyway.
        rows.removeIf(row -> !Objects.equals(read(row, field), value));
        return this;
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        // Gives a fixed snapshot, unlike Realm's live results.
        return new RealmResults<>(type, rows);
    }

    static Object read(Object row, String name) {
        for (Class<?> c = row.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + row.getClass().getSimpleName());
    }
}
