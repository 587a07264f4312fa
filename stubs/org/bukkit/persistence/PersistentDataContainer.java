// Заглушка Bukkit API: данные сущности или предмета по ключам.
package org.bukkit.persistence;

import java.util.TreeMap;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final TreeMap<String, Object> values = new TreeMap<>();

    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) { values.put(key.toString(), value); }

    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key.toString());
        // A stored value of another type gives null here, whereas Bukkit throws
        // IllegalArgumentException.
        return type.type.isInstance(value) ? type.type.cast(value) : null;
    }

    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) { return get(key, type) != null; }

    public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override public String toString() { return values.toString(); }
}
