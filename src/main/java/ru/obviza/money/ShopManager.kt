/*
 * Keeps the shop as one in-memory list, loads it from and saves it to shop.yml in the plugin data
 * folder, and exposes it in pages of ITEMS_PER_PAGE. Page p covers list positions p * 9 to p * 9 +
 * 8. Each item also carries its own window slot, which is separate from its list position. Callers
 * pass indices relative to a page, and they are converted back to list positions here.
 */
package ru.obviza.money

import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File

object ShopManager {
    private val items = mutableListOf<ShopItem>()
    const val ITEMS_PER_PAGE = 9

    fun loadShop(plugin: Money) {
        items.clear()
        val file = File(plugin.dataFolder, "shop.yml")
        if (!file.exists()) {
            // On the first load this copies the bundled default shop.yml into the data folder
            // before reading it.
            plugin.saveResource("shop.yml", false)
        }
        val config = YamlConfiguration.loadConfiguration(file)
        val list = config.getList("items") ?: return
        for (i in list.indices) {
            // Entries that are not maps, or that have an unknown material or a non-integer price,
            // are skipped; a missing or non-numeric slot becomes 0.
            val map = list[i] as? Map<String, Any> ?: continue
            val material = Material.getMaterial(map["material"].toString()) ?: continue
            val name = map["name"].toString()
            val price = map["price"].toString().toIntOrNull() ?: continue
            val slot = map["slot"].toString().toIntOrNull() ?: 0
            items.add(ShopItem(material, name, price, slot))
        }
    }

    fun saveShop(plugin: Money) {
        val file = File(plugin.dataFolder, "shop.yml")
        val config = YamlConfiguration()
        // The whole file is rewritten from the list, so keys other than items are not kept.
        val list = items.map { mapOf("material" to it.material.name, "name" to it.name, "price" to it.price, "slot" to it.slot) }
        config.set("items", list)
        config.save(file)
    }

    data class ShopItem(val material: Material, val name: String, val price: Int, val slot: Int)

    // Работа с страницами
    fun getPage(page: Int): List<ShopItem> {
        /**
         * With 20 items, page 2 gives from 18 and to 20, so two items; page 3 gives from 27, which
         * is at least 20, so the result is empty.
         */
        val from = page * ITEMS_PER_PAGE
        val to = minOf(from + ITEMS_PER_PAGE, items.size)
        if (from >= items.size) return emptyList()
        /**
         * subList is a view backed by the live list, so it reflects later changes to that list.
         */
        return items.subList(from, to)
    }

    /**
     * Ceiling division: 20 items give 28 / 9 = 3 pages, and 0 items give 0.
     */
    fun getPagesCount(): Int = (items.size + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE

    fun getAllItems(): List<ShopItem> = items

    fun addItem(item: ShopItem) { items.add(item) }

    fun setItem(index: Int, page: Int, item: ShopItem) {
        // There is no bounds check, so a position outside the list throws
        // IndexOutOfBoundsException.
        items[page * ITEMS_PER_PAGE + index] = item
    }

    fun removeItem(index: Int, page: Int) {
        val idx = page * ITEMS_PER_PAGE + index
        if (idx in items.indices) {
            var free = items.removeAt(idx).slot
            // товар, перешедший на страницу раньше, встаёт на освободившийся на ней слот
            for (i in (page + 1) * ITEMS_PER_PAGE - 1 until items.size step ITEMS_PER_PAGE) {
                val moved = items[i]
                items[i] = moved.copy(slot = free)
                free = moved.slot
            }
        }
    }
}
