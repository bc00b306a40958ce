/* Stand-in for one class of Realm's schema (see Realm.java): its fields, required flags and key. */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();
    private final Map<String, Boolean> required = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String name, Class<?> type) {
        if (fields.containsKey(name)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + name);
        }
        fields.put(name, type);
        required.put(name, type.isPrimitive());
        return this;
    }

    /**
     * Unlike Realm, this stub neither rejects a name already in use nor reads objectSchema.
     */
    public RealmObjectSchema addRealmListField(String name, RealmObjectSchema objectSchema) {
        fields.put(name, RealmList.class);
        required.put(name, false);
        return this;
    }

    public RealmObjectSchema removeField(String name) {
        if (!fields.containsKey(name)) {
            throw new IllegalStateException(name + " does not exist.");
        }
        fields.remove(name);
        required.remove(name);
        if (name.equals(primaryKey)) {
            primaryKey = null;
        }
        return this;
    }

    public boolean hasField(String name) {
        return fields.containsKey(name);
    }

    /**
     * Unlike Realm, which throws IllegalArgumentException, this stub takes a field name that
     * doesn't exist.
     */
    public RealmObjectSchema addPrimaryKey(String name) {
        if (primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        }
        primaryKey = name;
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        primaryKey = null;
        return this;
    }

    public RealmObjectSchema setRequired(String name, boolean isRequired) {
        required.put(name, isRequired);
        return this;
    }


    public boolean isRequired(String name) {
        return Boolean.TRUE.equals(required.get(name));
    }
}
