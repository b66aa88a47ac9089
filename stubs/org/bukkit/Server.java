// Stand-in for a Bukkit server: loads the plug-in from plugin.yml and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final List<Player> players = new ArrayList<>();
    private final File pluginsFolder;
    private final World world = new World();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private long tick;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        new Server(new File("plugins")).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    /**
     * Both hooks return this object, where Bukkit returns a separate PluginManager and
     * BukkitScheduler.
     */
    public Server getPluginManager() { return this; }

    public Server getScheduler() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Tasks run only on console tick lines, not on a running clock, and the id returned is just
     * the count of tasks so far.
     */
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        long start = tick + delay;
        tasks.add(() -> {
            if (tick >= start && (tick - start) % period == 0) {
                task.run();
            }
        });
        return tasks.size();
    }

    /**
     * Handlers are called in registration order with no priorities, and an exception stops the
     * remaining ones, where Bukkit orders handlers by priority and logs a failing one.
     */
    private void fire(Object event) throws Exception {
        for (Listener l : listeners) {
            for (Method m : l.getClass().getMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
                    m.invoke(l, event);
                }
            }
        }
    }

    public void run(BufferedReader console) throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        // The plug-in is built directly and its fields are set here, skipping Bukkit's plug-in
        // loader.
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
        plugin.server = this;
        plugin.configFile = new File(pluginsFolder, description.get("name") + "/config.yml");
        plugin.onEnable();
        CommandSender consoleSender = new CommandSender("Console", true);
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop");) {
            String[] w = line.trim().split(" +");
            Player p = w.length > 1 ? Bukkit.getPlayer(w[1]) : null;
            switch (w[0]) {
                case "":
                    break;
                case "join":
                    p = new Player(w[1], new Location(world, 0, 64, 0, 0, 0));
                    players.add(p);
                    fire(new PlayerJoinEvent(p));
                    break;
                case "kick":
                    fire(new PlayerKickEvent(p));
                    // falls through: a kicked player then quits
                case "quit":
                    fire(new PlayerQuitEvent(p));
                    players.remove(p);
                    break;
                case "op":
                    p.op = true;
                    break;
                case "move":
                    Location before = p.location;
                    boolean turn = w.length > 6;
                    Location to = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                            Double.parseDouble(w[4]), turn ? Float.parseFloat(w[5]) : before.yaw,
                            turn ? Float.parseFloat(w[6]) : before.pitch);
                    PlayerMoveEvent move = new PlayerMoveEvent(p, p.getLocation(), to);
                    fire(move);
                    if (!move.isCancelled() && p.location == before) {
                        p.location = to;
                    }
                    System.out.println(p.getName() + " at " + p.location + " " + Location.format(p.location.yaw)
                            + " " + Location.format(p.location.pitch));
                    break;
                case "tick":
                    for (int n = Integer.parseInt(w[1]); n > 0; n--, tick++) {
                        tasks.forEach(Runnable::run);
                    }
                    break;
                default:
                    CommandSender sender = w[0].startsWith("/") ? consoleSender : Bukkit.getPlayer(w[0]);
                    String[] words = w[0].startsWith("/") ? w : Arrays.copyOfRange(w, 1, w.length);
                    String name = words[0].substring(1).toLowerCase();
                    if (((Map<?, ?>) description.get("commands")).containsKey(name)) {
                        plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, 1, words.length));
                    } else {
                        sender.sendMessage("Unknown command.");
                    }
            }
        }
        plugin.onDisable();
    }
}
