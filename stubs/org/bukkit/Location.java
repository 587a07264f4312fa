// Заглушка Bukkit API: место в мире.
package org.bukkit;

public class Location {
    private final World world;
    private final double x, y, z;
    private final float yaw;

    /**
     * Pitch is dropped here; Bukkit's Location keeps it.
     */
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }

    @Override public String toString() { return x + " " + y + " " + z; }
}
