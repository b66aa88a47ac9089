// Stand-in for the server's one world.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public class World {
    public List<Player> getPlayers() { return Bukkit.getOnlinePlayers(); }
}
