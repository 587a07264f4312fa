// Заглушка Bukkit API: инвентарь; сюда свёрнуты окно с заголовком (InventoryView) и руки игрока (PlayerInventory).
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] items;
    private final String title;
    private int heldSlot;
    private ItemStack offHand;

    public Inventory(int size, String title) { items = new ItemStack[size]; this.title = title; }

    public String getTitle() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /** Кладёт в пустые слоты; что не влезло — по номеру аргумента. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            left.put(n, stacks[n]);
            // Each argument goes whole into the first empty slot and nothing merges into matching
            // stacks or respects max stack size, unlike Bukkit; null is not rejected.
            for (int i = 0; i < items.length; i++) if (items[i] == null) { items[i] = left.remove(n); break; }
        }
        return left;
    }

    public void setHeldItemSlot(int slot) { heldSlot = slot; }
    public ItemStack getItemInMainHand() { return items[heldSlot]; }
    public void setItemInMainHand(ItemStack item) { items[heldSlot] = item; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
}
