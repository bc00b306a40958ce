/* Stand-in for Realm's query results (see Realm.java): a snapshot list of the matching objects. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final Class<E> type;

    RealmResults(Class<E> type, List<E> rows) {
        super(rows);
        this.type = type;
    }

    public boolean deleteAllFromRealm() {
        synchronized (Realm.STORE) {
            Realm.rows(type).removeAll(this);
        }
        clear();
        return true;
    }
}
