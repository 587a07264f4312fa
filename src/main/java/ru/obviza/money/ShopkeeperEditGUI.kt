/*
 * Lets a player edit a Shopkeeper's item list through a 27-slot window. Placing an item from the
 * cursor on slot 22 adds it, left-clicking a product raises its price and right-clicking a product
 * removes it. Each change is saved with ShopkeeperManager.save, and openEditor is called again, so
 * the window is rebuilt from shop.items. The map holds which shop each player is editing, keyed by
 * player name, from openEditor until the window closes.
 */
package ru.obviza.money

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.ItemStack
import ru.obviza.money.ShopkeeperManager.ShopItem
import ru.obviza.money.ShopkeeperManager.Shopkeeper

object ShopkeeperEditGUI : Listener {
    private val openEditMap = mutableMapOf<String, Shopkeeper>()

    fun openEditor(player: Player, shop: Shopkeeper) {
        val items = shop.items
        val gui = Bukkit.createInventory(null, 27, "§bТовары NPC-продавца")
        for (shopItem in items) {
            val item = ItemStack(shopItem.material)
            val meta = item.itemMeta
            meta?.setDisplayName(shopItem.name)
            meta?.lore = listOf("§7Цена: §a${shopItem.price}$", "§7ПКМ — удалить", "§7ЛКМ — изменить цену")
            item.itemMeta = meta
            gui.setItem(shopItem.slot, item)
        }
        // Кнопка добавления нового товара
        val add = ItemStack(Material.EMERALD)
        val addMeta = add.itemMeta
        addMeta?.setDisplayName("§aДобавить товар (положите предмет)")
        add.itemMeta = addMeta
        gui.setItem(22, add)
        player.openInventory(gui)
        // Stored after openInventory because opening the new view closes the current one. During a
        // refresh the close handler would otherwise remove the entry just written.
        openEditMap[player.name] = shop
    }

    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        if (event.view.title != "§bТовары NPC-продавца") return
        if (event.rawSlot >= 27 && !event.isShiftClick) return // свой инвентарь игрока — клики по нему не редактора, кроме shift-клика: он перенёс бы предмет в окно
        event.isCancelled = true
        val shop = openEditMap[player.name] ?: return
        val slot = event.rawSlot
        val items = shop.items
        if (slot == 22) {
            val cursor = event.cursor
            // A new product takes the cursor's material, its display name (or the material name
            // when it has none), a starting price of 10 and the first free slot.
            if (cursor != null && cursor.type != Material.AIR) {
                items.add(
                    ShopItem(
                        cursor.type,
                        cursor.itemMeta?.displayName.takeUnless { it.isNullOrEmpty() } ?: cursor.type.name,
                        10,
                        findFreeSlot(items)
                    )
                )
                ShopkeeperManager.save(Money.instance)
                player.sendMessage("§aТовар добавлен! Измените цену через ЛКМ.")
                // Clears the cursor so the placed item is used up as the product and does not stay
                // with the player.
                event.whoClicked.setItemOnCursor(null)
                openEditor(player, shop)
            }
            return
        }
        val shopItem = items.find { it.slot == slot } ?: return
        when (event.click) {
            ClickType.LEFT -> {
                // Each left click adds 10, so a new product goes from 10 to 20 to 30.
                shopItem.price += 10
                ShopkeeperManager.save(Money.instance)
                player.sendMessage("§aЦена изменена: ${shopItem.price}$!")
                openEditor(player, shop)
            }
            ClickType.RIGHT -> {
                items.remove(shopItem)
                ShopkeeperManager.save(Money.instance)
                player.sendMessage("§cТовар удалён!")
                openEditor(player, shop)
            }
            else -> {}
        }
    }

    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        openEditMap.remove(player.name)
    }

    // Найти первый свободный слот в инвентаре
    private fun findFreeSlot(items: List<ShopItem>): Int {
        // Scans 0 to 26 in order, skips the button slot and returns 0 when every other slot is
        // used. Example: with slots 0 and 1 taken the result is 2.
        val usedSlots = items.map { it.slot }.toSet()
        for (i in 0..26) {
            if (i !in usedSlots && i != 22) return i // 22 — кнопка добавления
        }
        return 0
    }
}
