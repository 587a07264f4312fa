// Заглушка Bukkit API: смерть игрока.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {
    private boolean keepLevel;
    private int droppedExp;

    /**
     * Computes dropped experience itself; Bukkit's constructor receives it.
     */
    public PlayerDeathEvent(Player player) { droppedExp = Math.min(player.getLevel() * 7, 100); }

    public boolean getKeepLevel() { return keepLevel; }
    public void setKeepLevel(boolean value) { keepLevel = value; }
    public int getDroppedExp() { return droppedExp; }
    public void setDroppedExp(int value) { droppedExp = value; }
}
