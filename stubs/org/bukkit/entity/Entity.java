// Заглушка Bukkit API: сущность мира (сюда свёрнуты и члены LivingEntity).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private static int lastId;
    private final int entityId = ++lastId;
    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private String customName;
    private boolean invisible, invulnerable, customNameVisible, marker, ai = true, gravity = true, collidable = true;

    public int getEntityId() { return entityId; }
    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    /**
     * Only stores the location; Bukkit's teleport returns whether it succeeded.
     */
    public void teleport(Location location) { this.location = location; }
    public void remove() { location.getWorld().getEntities().remove(this); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean value) { invisible = value; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean value) { invulnerable = value; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean value) { customNameVisible = value; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean value) { marker = value; }
    public boolean isCollidable() { return collidable; }
    public void setCollidable(boolean value) { collidable = value; }
    /**
     * Unlike Bukkit, there is no hasAI or hasGravity to read these back.
     */
    public void setAI(boolean value) { ai = value; }
    public void setGravity(boolean value) { gravity = value; }
}
