// Заглушка Bukkit API: житель.
package org.bukkit.entity;

public class Villager extends Entity {
}
