/*
 * Keeps a shared in-memory list of player-owned shopkeepers and stores it in shopkeepers.yml as a
 * list of maps. load rebuilds the list from that file, and save writes the whole list back.
 * spawnAll gives each entry that has no entity UUID a still, invulnerable villager and records
 * that villager's UUID. createShopkeeper and removeShopkeeper change the list and save at once.
 * The entity UUID is never saved, so load must run before spawnAll, and after every load each
 * shopkeeper gets a new villager.
 */
package ru.obviza.money

import java.io.File
import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.entity.Villager

object ShopkeeperManager {

    data class ShopItem(
        val material: Material,
        val name: String,
        var price: Int,
        val slot: Int
    )

    data class Shopkeeper(
        val owner: UUID,
        val world: String,
        val x: Double,
        val y: Double,
        val z: Double,
        val yaw: Float,
        val items: MutableList<ShopItem>,
        var entityUuid: UUID? = null // UUID жителя: в отличие от номера сущности, не меняется при перезагрузке чанка
    )

    /**
     * Every method reads or changes this list, and save writes all of it each time.
     */
    val shopkeepers = mutableListOf<Shopkeeper>()

    fun load(plugin: Money) {
        /**
         * Clearing first stops a second load from adding every entry twice.
         */
        shopkeepers.clear()
        val file = File(plugin.dataFolder, "shopkeepers.yml")
        /**
         * If the file is missing, the bundled default copy is written first.
         */
        if (!file.exists()) plugin.saveResource("shopkeepers.yml", false)
        val cfg = YamlConfiguration.loadConfiguration(file)
        val raw = cfg.getList("shopkeepers") ?: return
        for (obj in raw) {
            val map = obj as? Map<*, *> ?: continue
            // A missing or malformed owner or coordinate throws here and stops the load, but
            // entries added before it stay in the list.
            val owner = UUID.fromString(map["owner"].toString())
            val world = map["world"].toString()
            val x = map["x"].toString().toDouble()
            val y = map["y"].toString().toDouble()
            val z = map["z"].toString().toDouble()
            val yaw = map["yaw"].toString().toFloat()
            val items = mutableListOf<ShopItem>()
            val rawItems = map["items"] as? List<*> ?: emptyList<Any>()
            for (itemObj in rawItems) {
                val itemMap = itemObj as? Map<*, *> ?: continue
                // Items with an unknown material or a non-integer price are skipped, and a missing
                // or bad slot becomes 0.
                val mat = Material.getMaterial(itemMap["material"].toString()) ?: continue
                val name = itemMap["name"].toString()
                val price = itemMap["price"].toString().toIntOrNull() ?: continue
                val slot = itemMap["slot"].toString().toIntOrNull() ?: 0
                items.add(ShopItem(mat, name, price, slot))
            }
            shopkeepers.add(Shopkeeper(owner, world, x, y, z, yaw, items))
        }
    }

    fun save(plugin: Money) {
        val file = File(plugin.dataFolder, "shopkeepers.yml")
        val cfg = YamlConfiguration()
        val list = shopkeepers.map { sh ->
            mapOf(
                "owner" to sh.owner.toString(),
                "world" to sh.world,
                "x" to sh.x,
                "y" to sh.y,
                "z" to sh.z,
                "yaw" to sh.yaw,
                "items" to sh.items.map { item ->
                    mapOf(
                        "material" to item.material.name,
                        "name" to item.name,
                        "price" to item.price,
                        "slot" to item.slot
                    )
                }
            )
        }
        cfg.set("shopkeepers", list)
        cfg.save(file)
    }

    fun spawnAll(plugin: Money) {
        for (sh in shopkeepers) {
            // Shopkeepers already spawned in this session are skipped.
            if (sh.entityUuid != null) continue // уже стоит
            // If the world is not loaded, entityUuid stays null, so a later call tries again.
            val world = Bukkit.getWorld(sh.world) ?: continue
            val loc = Location(world, sh.x, sh.y, sh.z, sh.yaw, 0f)
            val ent = world.spawnEntity(loc, EntityType.VILLAGER) as Villager
            // With AI off, the villager stays at the saved position and yaw, and pitch is always
            // 0.
            ent.setAI(false)
            ent.isInvulnerable = true
            ent.isCustomNameVisible = true
            ent.customName = "§e§lShopkeeper"
            ent.isCollidable = false
            sh.entityUuid = ent.uniqueId
        }
    }

    fun createShopkeeper(player: Player): Boolean {
        val loc = player.location
        val shopkeeper = Shopkeeper(
            player.uniqueId,
            loc.world?.name ?: return false,
            loc.x, loc.y, loc.z,
            loc.yaw,
            mutableListOf()
        )
        shopkeepers.add(shopkeeper)
        save(Money.instance)
        return true
    }

    fun getNearestShopkeeper(player: Player): Shopkeeper? {
        val loc = player.location
        // Only the player's own shopkeepers in the same world are compared, using squared
        // distance; offsets 3, 0, 4 give 25. The result is null when none match.
        return shopkeepers
            .filter { it.owner == player.uniqueId && it.world == loc.world?.name }
            .minByOrNull {
                (it.x - loc.x) * (it.x - loc.x) +
                (it.y - loc.y) * (it.y - loc.y) +
                (it.z - loc.z) * (it.z - loc.z)
            }
    }

    fun removeShopkeeper(shop: Shopkeeper) {
        // If the world is not loaded, the entry stays in the list and is not saved.
        val world = Bukkit.getWorld(shop.world) ?: return
        // When entityUuid is null, no entity matches, so only the list entry is removed.
        world.entities.firstOrNull { it.uniqueId == shop.entityUuid }?.remove()
        shopkeepers.remove(shop)
        save(Money.instance)
    }
}
