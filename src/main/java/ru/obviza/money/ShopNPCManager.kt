/*
 * Spawns a visible, named, immobile armor stand marked as a shop NPC in its persistent data. It
 * also listens for events: it cancels entity damage to marked stands and turns a player's
 * right-click on one into ShopGUI.openShop. Both handlers rely only on isShopNPC, so a stand
 * counts as a shop only if it carries the tag written at spawn.
 */
package ru.obviza.money

import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.persistence.PersistentDataType

object ShopNPCManager : Listener {
    /**
     * Built when the object is first used, so Money.instance must already be set before any method
     * or handler here runs.
     */
    private val SHOP_NPC_KEY = NamespacedKey(Money.instance, "shop_npc")

    // Спавн кастомного NPC-магазинчика (ArmorStand с тегом)
    fun spawnShopNPC(location: Location): ArmorStand {
        val world = location.world ?: throw IllegalArgumentException("World is null")
        val npc = world.spawnEntity(location, EntityType.ARMOR_STAND) as ArmorStand
        npc.isInvisible = false
        npc.isInvulnerable = true
        npc.isCustomNameVisible = true
        npc.customName = "§e§lShop"
        npc.setAI(false)
        npc.setGravity(false)
        npc.isMarker = false
        // isShopNPC checks only that a byte exists under this key, so the stored value 1 is never
        // read.
        npc.persistentDataContainer.set(SHOP_NPC_KEY, PersistentDataType.BYTE, 1)
        return npc
    }

    fun isShopNPC(entity: Entity): Boolean {
        return entity is ArmorStand && entity.persistentDataContainer.has(SHOP_NPC_KEY, PersistentDataType.BYTE)
    }

    @EventHandler
    fun onEntityDamage(event: EntityDamageByEntityEvent) {
        val entity = event.entity
        if (isShopNPC(entity)) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onPlayerInteractAtEntity(event: PlayerInteractAtEntityEvent) {
        val clicked = event.rightClicked
        if (isShopNPC(clicked)) {
            ShopGUI.openShop(event.player, 0)
            event.isCancelled = true
        }
    }
}
