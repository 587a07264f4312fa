/*
 * Builds a 27-slot editor window over the shop list held by ShopManager and applies clicks in it
 * as edits. openEditor draws one page of items at their stored slots, with arrows in slots 18 and
 * 26 and an add button in slot 22, and records the player's page in openEditMap. onInventoryClick
 * reads that page back to turn a clicked slot into an item, changes the list through ShopManager,
 * saves it to shop.yml and reopens the editor. Closing the window drops the player's entry.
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
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

object ShopEditGUI : Listener {
    /**
     * Keyed by player name and holds the page last drawn for that player, so a click is matched
     * against the same page slice that was shown.
     */
    private val openEditMap = mutableMapOf<String, Int>()

    fun openEditor(player: Player, page: Int) {
        val items = ShopManager.getPage(page)
        // With an empty shop the count is 0, and coercing it to 1 makes the title read 1/1 and
        // hides the next arrow, because page 0 < 0 is false.
        val pages = ShopManager.getPagesCount().coerceAtLeast(1)
        val inv: Inventory = Bukkit.createInventory(null, 27, "§bРедактор магазина | Стр. ${page + 1}/${pages}")
        for (item in items) {
            val stack = ItemStack(item.material)
            val meta = stack.itemMeta
            meta?.setDisplayName(item.name)
            meta?.lore = listOf("§7Цена: §a${item.price}$", "§7ПКМ — удалить", "§7ЛКМ — изменить цену")
            stack.itemMeta = meta
            // Items go to their stored slot, not their list position; the arrows and add button
            // are set afterwards, so they replace anything in slots 18, 22 and 26.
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
        // Кнопка добавления товара
        val add = ItemStack(Material.EMERALD)
        val meta = add.itemMeta
        meta?.setDisplayName("§aДобавить товар (положите предмет)")
        add.itemMeta = meta
        inv.setItem(22, add)
        player.openInventory(inv)
        // openInventory closes any open window first, which fires onInventoryClose and removes the
        // entry, so the page is stored only after opening.
        openEditMap[player.name] = page
    }

    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val title = event.view.title
        if (!title.startsWith("§bРедактор магазина")) return
        if (event.rawSlot >= 27 && !event.isShiftClick) return // свой инвентарь игрока — клики по нему не редактора, кроме shift-клика: он перенёс бы предмет в окно
        // Cancelling every click in the top window, and shift-clicks from below, stops items
        // moving, so changes happen only through the branches below.
        event.isCancelled = true
        val page = openEditMap[player.name] ?: 0
        val slot = event.rawSlot
        // Стрелки
        if (slot == 18 && page > 0) {
            openEditor(player, page - 1)
            return
        }
        // This uses the current page count, which is 0 for an empty shop, so the arrow branch is
        // then skipped.
        if (slot == 26 && page < ShopManager.getPagesCount() - 1) {
            openEditor(player, page + 1)
            return
        }
        // Добавить товар
        if (slot == 22) {
            val cursor = event.cursor
            if (cursor != null && cursor.type != Material.AIR) {
                // Integer division gives the page the appended item falls on: with 9 items it is 9
                // / 9 = 1, a new second page.
                val target = ShopManager.getAllItems().size / ShopManager.ITEMS_PER_PAGE // страница, на которую ляжет товар
                // The name falls back to the material's enum name when the held item has no custom
                // name. The price starts at 10, and the slot is the first slot free on the target
                // page.
                ShopManager.addItem(ShopManager.ShopItem(cursor.type, cursor.itemMeta?.displayName.takeUnless { it.isNullOrEmpty() } ?: cursor.type.name, 10, findFreeSlot(target)))
                ShopManager.saveShop(Money.instance)
                player.sendMessage("§aТовар добавлен! Измените цену через ЛКМ.")
                // Clearing the cursor consumes the item placed on the button.
                event.whoClicked.setItemOnCursor(null)
                openEditor(player, target)
            }
            return
        }
        // Клик по товару
        val item = ShopManager.getPage(page).find { it.slot == slot } ?: return
        when (event.click) {
            ClickType.LEFT -> {
                // Изменить цену (ЛКМ)
                val newPrice = item.price + 10
                // setItem turns the page-relative index back into a list position, page * 9 +
                // index. Each left click adds 10 to the price, so 10 becomes 20 and then 30, and
                // the item keeps its slot.
                ShopManager.setItem(ShopManager.getPage(page).indexOf(item), page, ShopManager.ShopItem(item.material, item.name, newPrice, slot))
                ShopManager.saveShop(Money.instance)
                player.sendMessage("§aЦена изменена: ${newPrice}$!")
                openEditor(player, page)
            }
            ClickType.RIGHT -> {
                // Удалить товар (ПКМ)
                ShopManager.removeItem(ShopManager.getPage(page).indexOf(item), page)
                ShopManager.saveShop(Money.instance)
                player.sendMessage("§cТовар удалён!")
                openEditor(player, page)
            }
            else -> {}
        }
    }

    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        openEditMap.remove(player.name)
    }

    /**
     * Scans slots 0 to 26 in order and returns the first one not used by an item on that page, or
     * 0 if every slot is used.
     */
    private fun findFreeSlot(page: Int): Int {
        val used = ShopManager.getPage(page).map { it.slot }.toSet()
        for (i in 0 until 27) if (!used.contains(i)) return i
        return 0
    }
}
