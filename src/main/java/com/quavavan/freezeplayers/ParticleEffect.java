package com.quavavan.freezeplayers;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * Coloured particles, shown through the Bukkit API to every player near a location.
 */
public enum ParticleEffect {

    REDSTONE;

    // A count of 0 makes the three offsets, each from 0 to 1, the colour.
    public void display(OrdinaryColor color, Location center, double range){
        for (Player p : center.getWorld().getPlayers()){
            if (p.getLocation().distanceSquared(center) <= range * range){
                p.spawnParticle(Particle.valueOf(name()), center, 0,
                        color.red / 255D, color.green / 255D, color.blue / 255D, 1);
            }
        }
    }

    public static class OrdinaryColor {

        final int red, green, blue;

        public OrdinaryColor(int red, int green, int blue){
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }
}
