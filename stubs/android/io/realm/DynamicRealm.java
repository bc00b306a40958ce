/* Stand-in for the Realm handed to a migration (see Realm.java): the schema and class deletes. */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }

    /** Deletes every stored object of the named class. */
    public void delete(String className) {
        synchronized (Realm.STORE) {
            Realm.STORE.entrySet().removeIf(e -> e.getKey().getSimpleName().equals(className));
        }
    }
}
