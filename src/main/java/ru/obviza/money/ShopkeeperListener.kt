/*
 * Links villagers to shops by matching the villager's UUID against ShopkeeperManager.shopkeepers.
 * Right-clicking a linked villager cancels the normal interaction and opens ShopkeeperBuyGUI for
 * that shop, and damage dealt to it by entities is cancelled. Villagers with no matching shop are
 * left alone.
 */
package ru.obviza.money

import org.bukkit.entity.Villager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerInteractEntityEvent

object ShopkeeperListener : Listener {
    @EventHandler
    fun onVillagerInteract(event: PlayerInteractEntityEvent) {
        val player = event.player
        val villager = event.rightClicked as? Villager ?: return
        val shop = ShopkeeperManager.shopkeepers.find { it.entityUuid == villager.uniqueId }
        if (shop != null) {
            event.isCancelled = true
            ShopkeeperBuyGUI.openShop(player, shop)
        }
    }

    @EventHandler
    fun onVillagerDamage(event: EntityDamageByEntityEvent) {
        val villager = event.entity as? Villager ?: return
        val shop = ShopkeeperManager.shopkeepers.find { it.entityUuid == villager.uniqueId }
        if (shop != null) {
            event.isCancelled = true
        }
    }
}
