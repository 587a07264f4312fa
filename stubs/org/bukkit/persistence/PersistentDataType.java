// Заглушка Bukkit API: типы хранимых данных.
package org.bukkit.persistence;

/**
 * This stub offers only INTEGER and BYTE.
 */
public final class PersistentDataType<T, Z> {
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);

    final Class<Z> type;

    private PersistentDataType(Class<Z> type) { this.type = type; }
}
