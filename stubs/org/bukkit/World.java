// Заглушка Bukkit API: мир со списком сущностей (и выброшенных предметов).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Returns the live list that Entity.remove edits; Bukkit returns a copy.
     */
    public List<Entity> getEntities() { return entities; }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.VILLAGER ? new Villager() : new ArmorStand();
        entity.teleport(location);
        entities.add(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(stack);
        item.teleport(location);
        entities.add(item);
        return item;
    }
}
