// Заглушка Bukkit API: игрок (сюда свёрнут и HumanEntity); сообщения печатает сервер-заглушка.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final Inventory inventory = new Inventory(36, null);
    private Inventory openInventory;
    private ItemStack cursor;
    private boolean op;
    private int level;

    public Player(String name) { this.name = name; }

    public String getName() { return name; }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }
    /**
     * Checks only op status, unlike Bukkit, which also consults granted permissions.
     */
    public boolean hasPermission(String permission) { return op; }
    public void sendMessage(String message) { Bukkit.getServer().print(name, message); }
    public int getLevel() { return level; }
    public void setLevel(int value) { level = value; }
    public Inventory getInventory() { return inventory; }
    /**
     * Returns null when nothing is open, unlike Bukkit, which always returns an InventoryView.
     */
    public Inventory getOpenInventory() { return openInventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        Bukkit.getServer().show(this, inventory);
    }

    public void closeInventory() {
        if (openInventory == null) return;
        Bukkit.getServer().callEvent(new InventoryCloseEvent(this));
        openInventory = null;
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }
}
