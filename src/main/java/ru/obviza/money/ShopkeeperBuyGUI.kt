/*
 * Shows a 27-slot purchase window with a Shopkeeper's items at their own slots, and remembers by
 * player name which shop each player has open. A click on a product in that window pays the item
 * price from an integer balance kept in the player's persistent data. The window is recognised
 * only by its title. The map entry lasts from openShop until the close event, and clicks made
 * without an entry do nothing.
 */
package ru.obviza.money

import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import ru.obviza.money.ShopkeeperManager.Shopkeeper

object ShopkeeperBuyGUI : Listener {
    private val openShopMap = mutableMapOf<String, Shopkeeper>()

    fun openShop(player: Player, shop: Shopkeeper) {
        val items = shop.items
        val gui = Bukkit.createInventory(null, 27, "§eПокупка у NPC")
        for (shopItem in items) {
            val item = ItemStack(shopItem.material)
            val meta = item.itemMeta
            meta?.setDisplayName(shopItem.name)
            meta?.lore = listOf("§7Цена: §a${shopItem.price}$", "§7Клик для покупки")
            item.itemMeta = meta
            gui.setItem(shopItem.slot, item)
        }
        openShopMap[player.name] = shop
        player.openInventory(gui)
    }

    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        if (event.view.title != "§eПокупка у NPC") return
        // Cancelled before any lookup, so nothing can be taken out of the window even when the
        // click lands on an empty slot.
        event.isCancelled = true
        val shop = openShopMap[player.name] ?: return
        val slot = event.rawSlot
        val item = shop.items.find { it.slot == slot } ?: return
        val key = NamespacedKey(Money.instance, "money_balance") // уровень лишь отражает баланс
        // A player with no stored balance counts as 0, so any positive price is refused.
        val balance = player.persistentDataContainer.get(key, PersistentDataType.INTEGER) ?: 0
        if (balance < item.price) {
            player.sendMessage("§cНедостаточно опыта!")
            return
        }
        // Example: a balance of 50 and a price of 30 store 20 and set the level to 20.
        player.persistentDataContainer.set(key, PersistentDataType.INTEGER, balance - item.price)
        player.level = balance - item.price
        player.inventory.addItem(ItemStack(item.material)).values.forEach { player.world.dropItemNaturally(player.location, it) } // не влез — под ноги
        player.sendMessage("§aВы купили ${item.name} за ${item.price} уровней!")
    }

    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        openShopMap.remove(player.name)
    }
}
