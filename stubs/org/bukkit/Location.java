// Stand-in for a Bukkit location: a point and facing in a world.
package org.bukkit;

public class Location {
    final World world;
    double x, y, z;
    final float yaw, pitch;

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public World getWorld() { return world; }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location subtract(double x, double y, double z) { return add(-x, -y, -z); }

    /**
     * The worlds are ignored; Bukkit throws when they differ.
     */
    public double distanceSquared(Location o) {
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    public Location copy() { return new Location(world, x, y, z, yaw, pitch); }

    public static String format(double d) { return String.valueOf(Math.round(d * 100) / 100.0); }

    /**
     * Bukkit's form names the world and fields; here only the rounded coordinates are printed.
     */
    public String toString() { return format(x) + " " + format(y) + " " + format(z); }
}
