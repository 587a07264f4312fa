// Заглушка Bukkit API: кнопка клика в окне.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, RIGHT, SHIFT_LEFT }
