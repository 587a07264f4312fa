// Заглушка Bukkit API: стопка предметов; сюда свёрнут ItemMeta (getItemMeta даёт копию, setItemMeta сохраняет).
package org.bukkit.inventory;

import java.util.List;
import org.bukkit.Material;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int value) { amount = value; }
    /**
     * This stub returns a copy of the meta for every type, including air, where Bukkit gives null.
     */
    public ItemMeta getItemMeta() { return meta.copy(); }
    public void setItemMeta(ItemMeta value) { meta = value == null ? new ItemMeta() : value.copy(); }

    @Override public String toString() {
        return type + " x" + amount + (meta.displayName.isEmpty() ? "" : " «" + meta.displayName + "»")
            + (meta.lore == null ? "" : " " + meta.lore) + (meta.data.isEmpty() ? "" : " " + meta.data);
    }

    public static class ItemMeta {
        private String displayName = "";
        private List<String> lore;
        private PersistentDataContainer data = new PersistentDataContainer();

        public String getDisplayName() { return displayName; }
        public void setDisplayName(String name) { displayName = name == null ? "" : name; }
        /**
         * Returns the stored unmodifiable list, whereas Bukkit hands back a mutable copy.
         */
        public List<String> getLore() { return lore; }
        public void setLore(List<String> value) { lore = value == null ? null : List.copyOf(value); }
        public PersistentDataContainer getPersistentDataContainer() { return data; }

        ItemMeta copy() {
            ItemMeta copy = new ItemMeta();
            copy.displayName = displayName; copy.lore = lore; copy.data = data.copy();
            return copy;
        }
    }
}
