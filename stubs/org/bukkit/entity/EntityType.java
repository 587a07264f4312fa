// Заглушка Bukkit API: типы сущностей, которые спавнит плагин.
package org.bukkit.entity;

public enum EntityType { ARMOR_STAND, VILLAGER }
