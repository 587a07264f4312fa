/*
 * Redeems banknotes and keeps the XP level in step with the stored balance. On a right-click with
 * an item that carries "money_amount", it cancels the normal use, removes one note from the hand
 * that was used, adds its value to "money_balance" and sets the level to the new total. On join,
 * the level is set again from the stored balance.
 */
package ru.obviza.money

import org.bukkit.NamespacedKey
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.persistence.PersistentDataType

class MoneyListener : Listener {

    /**
     * Built when the listener is constructed, so Money.instance must already be set.
     */
    private val balanceKey = NamespacedKey(Money.instance, "money_balance")

    @EventHandler
    fun onPlayerInteract(event: PlayerInteractEvent) {
        val player = event.player
        val item = event.item ?: return

        // Left clicks and physical actions are ignored.
        if (event.action != Action.RIGHT_CLICK_AIR && event.action != Action.RIGHT_CLICK_BLOCK) return

        val key = NamespacedKey(Money.instance, "money_amount")
        val amount = item.itemMeta?.persistentDataContainer?.get(key, PersistentDataType.INTEGER)

        if (amount != null) {
            // Cancelling the event stops the held item's normal right-click behaviour while the
            // note is redeemed.
            event.isCancelled = true
            // Only one note is used per click. A lone note is cleared from whichever hand fired
            // the event.
            if (item.amount > 1) {
                item.amount--
            } else if (event.hand == EquipmentSlot.OFF_HAND) {
                player.inventory.setItemInOffHand(null)
            } else {
                player.inventory.setItemInMainHand(null)
            }

            // Добавляем на баланс
            val currentBalance = player.persistentDataContainer.get(balanceKey, PersistentDataType.INTEGER) ?: 0
            // For example, a balance of 100 and a 50 note give 150, and the level becomes 150.
            val newBalance = currentBalance + amount
            player.persistentDataContainer.set(balanceKey, PersistentDataType.INTEGER, newBalance)
            player.level = newBalance // XP уровни отражают баланс

            player.sendMessage("§aВы использовали купюру номиналом ${amount}$! Ваш баланс: ${newBalance}$.")
        }
    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        val player = event.player
        val balance = player.persistentDataContainer.get(balanceKey, PersistentDataType.INTEGER) ?: 0
        player.level = balance // Восстанавливаем уровень опыта при входе
    }
}
