// Заглушка Bukkit API: стойка для брони.
package org.bukkit.entity;

public class ArmorStand extends Entity {
}
