/*
 * Shows a 27-slot shop window built from ShopManager's pages and sells an item on click for money
 * stored as an integer in the player's persistent data. openShop places items at their stored
 * slots with arrows at 18 and 26 and records the page in openShopMap. onInventoryClick uses that
 * page to find the clicked item, checks and deducts the balance, and hands the item over.
 */
package ru.obviza.money

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

object ShopGUI : Listener {
    // Для хранения текущей страницы магазина для каждого игрока
    private val openShopMap = mutableMapOf<String, Int>()

    fun openShop(player: Player, page: Int) {
        val items = ShopManager.getPage(page)
        // This can be 0 when the shop is empty, and then neither arrow is drawn on page 0.
        val pages = ShopManager.getPagesCount()
        val inv: Inventory = Bukkit.createInventory(null, 27, "§eМагазин | Стр. ${page + 1}/${pages}")
        for (item in items) {
            val stack = ItemStack(item.material)
            val meta = stack.itemMeta
            meta?.setDisplayName(item.name)
            meta?.lore = listOf("§7Цена: §a${item.price}$", "§7Клик для покупки")
            stack.itemMeta = meta
            inv.setItem(item.slot, stack)
        }
        // Стрелки
        if (page > 0) {
            val prev = ItemStack(Material.ARROW)
            val meta = prev.itemMeta
            meta?.setDisplayName("§eПредыдущая страница")
            prev.itemMeta = meta
            inv.setItem(18, prev)
        }
        if (page < pages - 1) {
            val next = ItemStack(Material.ARROW)
            val meta = next.itemMeta
            meta?.setDisplayName("§eСледующая страница")
            next.itemMeta = meta
            inv.setItem(26, next)
        }
        openShopMap[player.name] = page
        player.openInventory(inv)
    }

    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val title = event.view.title
        if (!title.startsWith("§eМагазин")) return
        // Cancels every click in a view with this title, including clicks in the player's own
        // inventory below, so nothing can be moved while the shop is open.
        event.isCancelled = true
        // With no stored entry, the page falls back to 0.
        val page = openShopMap[player.name] ?: 0
        val slot = event.rawSlot
        // Стрелки
        if (slot == 18 && page > 0) {
            openShop(player, page - 1)
            return
        }
        if (slot == 26 && page < ShopManager.getPagesCount() - 1) {
            openShop(player, page + 1)
            return
        }
        // Покупка товара
        val item = ShopManager.getPage(page).find { it.slot == slot } ?: return
        val key = NamespacedKey(Money.instance, "money_balance")
        // The balance lives under the plugin-scoped key money_balance, and a player with no value
        // counts as 0.
        val balance = player.persistentDataContainer.get(key, PersistentDataType.INTEGER) ?: 0
        // A price equal to the balance is allowed: a balance of 30 and a price of 30 leave 0.
        if (balance >= item.price) {
            player.persistentDataContainer.set(key, PersistentDataType.INTEGER, balance - item.price)
            // The experience level is set to the new balance, so the level bar shows the player's
            // money.
            player.level = balance - item.price
            // Each purchase gives one item; addItem returns the stacks that did not fit, and each
            // of them is dropped.
            player.inventory.addItem(ItemStack(item.material)).values.forEach { player.world.dropItemNaturally(player.location, it) } // не влез — под ноги
            player.sendMessage("§aВы купили ${item.name} за ${item.price}$!")
        } else {
            player.sendMessage("§cНедостаточно средств!")
        }
    }
}
