// Заглушка Bukkit API (настоящий API даёт сервер): доступ к серверу-заглушке.
package org.bukkit;

import org.bukkit.inventory.Inventory;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
