// Stand-in for Bukkit's static access to the running server.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    /**
     * Only exact names match; Bukkit also matches name prefixes.
     */
    public static Player getPlayer(String name) {
        return server.players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Player getPlayer(UUID id) {
        return server.players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static List<Player> getOnlinePlayers() { return server.players; }
}
