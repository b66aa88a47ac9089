// Stand-in for a Bukkit player: prints what it is sent and the particles it is shown.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Location location;

    public Player(String name, Location location) {
        super(name, false);
        this.location = location;
    }

    /**
     * The id comes from the name alone, so a rejoin under the same name keeps it.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(getName().getBytes()); }

    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }

    public Location getLocation() { return location.copy(); }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public void teleport(Location to) { location = to.copy(); }

    /**
     * Only prints; count and extra go unused.
     */
    public void spawnParticle(Particle particle, Location at, int count, double r, double g, double b, double extra) {
        System.out.println(getName() + " sees " + particle + " at " + at + " colour "
                + Math.round(r * 255) + " " + Math.round(g * 255) + " " + Math.round(b * 255));
    }
}
