// Заглушка Bukkit API: ключ данных «плагин:ключ».
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Namespace uses the class name, not Bukkit's plugin name.
 */
public final class NamespacedKey {
    private final String key;

    public NamespacedKey(JavaPlugin plugin, String key) { this.key = plugin.getClass().getSimpleName().toLowerCase() + ":" + key; }

    @Override public String toString() { return key; }
}
