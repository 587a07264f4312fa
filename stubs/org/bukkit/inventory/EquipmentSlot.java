// Заглушка Bukkit API: рука, которой действует игрок.
package org.bukkit.inventory;

/**
 * Only hands; Bukkit also has armour slots.
 */
public enum EquipmentSlot { HAND, OFF_HAND }
