// Заглушка Bukkit API: материалы, которые нужны плагину и его shop.yml.
package org.bukkit;

public enum Material {
    /**
     * Any other material name gives null from getMaterial here, though Bukkit knows it.
     */
    AIR, PAPER, ARROW, EMERALD, BREAD, APPLE, IRON_INGOT, DIAMOND;

    public static Material getMaterial(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }
}
