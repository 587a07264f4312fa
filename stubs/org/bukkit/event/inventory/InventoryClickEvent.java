// Заглушка Bukkit API: клик в окне; окно (InventoryView) свёрнуто в сам Inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Player who;
    /**
     * getView and getInventory both give this Inventory; Bukkit's getView gives an InventoryView.
     */
    private final Inventory view;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(Player who, Inventory view, int rawSlot, ClickType click) {
        this.who = who; this.view = view; this.rawSlot = rawSlot; this.click = click;
    }

    public Player getWhoClicked() { return who; }
    public Inventory getView() { return view; }
    public Inventory getInventory() { return view; }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT; }
    public ItemStack getCursor() { return who.getItemOnCursor(); }
}
