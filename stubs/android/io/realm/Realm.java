/*
 * Stand-in for Realm Java (io.realm), whose native library runs only on Android devices: a small
 * in-memory object store with the members the app calls. Objects are kept as they are given
 * (so changes made to them inside a transaction are seen by every later read), per class, for the
 * life of the process.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    /** Writes take effect at once in this store, so a transaction only brackets them. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(type, rows(type));
    }

    public <E> E copyToRealm(E object) {
        synchronized (STORE) {
            rows(object.getClass()).add(object);
        }
        return object;
    }

    public <E> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copy = new ArrayList<>();
        for (E object : objects) {
            copy.add(object);
        }
        return copy;
    }

    @Override
    public void close() {
    }

    static List<Object> rows(Class<?> type) {
        synchronized (STORE) {
            return STORE.computeIfAbsent(type, t -> new ArrayList<>());
        }
    }
}
