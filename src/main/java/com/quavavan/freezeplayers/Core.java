/*
 * Freezes players by command, keeps them in place and optionally draws particle rings around them.
 * Frozen players live in an in-memory list and, when saving is on, their UUIDs are kept under
 * "FrozenPlayers" in the plugin config. onEnable loads the coloured messages, restores frozen
 * players who are online and starts the particle task. The commands add players to or remove them
 * from the list, the move handler holds listed players still, and the join, quit, kick and disable
 * paths copy the list to and from the saved UUIDs.
 */
package com.quavavan.freezeplayers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Core extends JavaPlugin implements Listener {

    /**
     * Message texts are read from the "Messages." keys in onEnable with & colour codes translated,
     * and every message is sent with prefix in front; they stay null until onEnable runs.
     */
    String prefix,noPerm,haveBeenFrozen,frozePlayer,haveBeenUnFrozen,unFrozePlayer,cantMoveWhileFrozen;
    String pleaseUseFreeze,pleaseUseUnFreeze,alreadyFrozen,notFrozen,couldntBeFound;
    /**
     * Read once at enable; it decides whether onEnable, join, quit, kick and onDisable read or
     * write the saved UUID list.
     */
    boolean saveFrozenPlayers;

    /**
     * This is the same object getConfig() returns, so the saved UUIDs sit in config.yml next to
     * the settings and each saveConfig() writes both.
     */
    public FileConfiguration frozenPlayerConfig;

    /**
     * Entries are added by the freeze command, onEnable and join, and removed only by unfreeze and
     * quit; the particle task and the move handler read it.
     */
    List<Player> frozenPlayers = new ArrayList<Player>();

    @Override
    public void onEnable(){
        // copyDefaults merges the bundled defaults into the loaded config and saveConfig writes
        // any keys that were missing back to disk, so the reads below find values.
        getConfig().options().copyDefaults(true);
        saveConfig();
        getServer().getPluginManager().registerEvents(this, this);

        prefix = Colored(getConfig().getString("Messages.prefix"));
        noPerm = Colored(getConfig().getString("Messages.noPermission"));
        haveBeenFrozen = Colored(getConfig().getString("Messages.haveBeenFrozen"));
        frozePlayer = Colored(getConfig().getString("Messages.frozePlayer"));
        haveBeenUnFrozen = Colored(getConfig().getString("Messages.haveBeenUnFrozen"));
        unFrozePlayer = Colored(getConfig().getString("Messages.unFrozePlayer"));
        cantMoveWhileFrozen = Colored(getConfig().getString("Messages.cantMoveWhileFrozen"));
        pleaseUseFreeze = Colored(getConfig().getString("Messages.pleaseUseFreeze"));
        pleaseUseUnFreeze = Colored(getConfig().getString("Messages.pleaseUseUnFreeze"));
        alreadyFrozen = Colored(getConfig().getString("Messages.alreadyFrozen"));
        notFrozen = Colored(getConfig().getString("Messages.notFrozen"));
        couldntBeFound = Colored(getConfig().getString("Messages.couldntFindPlayer"));
        saveFrozenPlayers = getConfig().getBoolean("Settings.saveFrozenPlayers");
        frozenPlayerConfig = getConfig();

        if (saveFrozenPlayers){
            for (String s : frozenPlayerConfig.getStringList("FrozenPlayers")){
                // A malformed entry makes UUID.fromString throw IllegalArgumentException, which
                // ends onEnable at that point.
                Player p = Bukkit.getPlayer(UUID.fromString(s));
                // offline players are picked up again in the join handler
                if (p != null && p.isOnline()){
                    frozenPlayers.add(p);
                }
            }
        }

        if (getConfig().getBoolean("Settings.particles")){
            // Runs on the main thread every 3 ticks with no delay, the same thread as the commands
            // and events that change frozenPlayers.
            getServer().getScheduler().scheduleSyncRepeatingTask(this, new BukkitRunnable(){
                public void run(){
                    for (Player p : frozenPlayers){
                        playEffect(p);
                    }
                }
            }, 0, 3);
        }
    }

    @Override
    public void onDisable() {
        if (saveFrozenPlayers){
            for (Player p : Bukkit.getOnlinePlayers()){
                if (frozenPlayers.contains(p)){
                    // The stored list is re-read and appended for each frozen player, so a UUID
                    // already saved by quit or kick is added again; unfreeze strips every copy.
                    List<String> s = frozenPlayerConfig.getStringList("FrozenPlayers");
                    s.add(p.getUniqueId().toString());
                    frozenPlayerConfig.set("FrozenPlayers", s);
                    saveConfig();
                }
            }
        }
        else {
            return;
        }
    }


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        // Any other command name returns false so Bukkit shows its usage, and with two or more
        // arguments either command returns true and sends nothing.
        if (cmd.getName().equalsIgnoreCase("freezeplayer")){
            if (args.length == 0){
                if (sender.hasPermission("freezeplayer.freeze")){
                    sender.sendMessage(prefix+pleaseUseFreeze);
                }
                else{
                    sender.sendMessage(prefix+noPerm);
                }
            }

            else if (args.length == 1){
                if (sender.hasPermission("freezeplayer.freeze")) {
                    // Returns an online player or null, so offline targets always get the
                    // couldntFindPlayer message.
                    Player t = Bukkit.getPlayer(args[0]);
                    if (t == null){
                        sender.sendMessage(prefix+couldntBeFound.replace("%player%", args[0]));
                    }
                    else if (!(frozenPlayers.contains(t))){
                        // Freezing only changes the in-memory list; the UUID reaches the config
                        // later through quit, kick or onDisable.
                        frozenPlayers.add(t);
                        sender.sendMessage(prefix+frozePlayer.replaceAll("%player%", t.getName()));
                        if (getConfig().getBoolean("Settings.messagePlayerWhenFrozen")){
                            // Here %player% is the sender's name, telling the target who froze
                            // them.
                            t.sendMessage(prefix+haveBeenFrozen.replaceAll("%player%", sender.getName()));
                        }
                    }
                    else{
                        sender.sendMessage(prefix+alreadyFrozen.replaceAll("%player%", t.getName()));
                    }
                }
                else {
                    sender.sendMessage(prefix+noPerm);
                }
            }
            return true;
        }
        else if (cmd.getName().equalsIgnoreCase("unfreezeplayer")){
            if (args.length == 0){
                if (sender.hasPermission("freezeplayer.unfreeze")) {
                    sender.sendMessage(prefix + pleaseUseUnFreeze);
                }
                else {
                    sender.sendMessage(prefix+noPerm);
                }
            }
            else if (args.length == 1){
                if (sender.hasPermission("freezeplayer.unfreeze")) {
                    Player t = Bukkit.getPlayer(args[0]);
                    if (t == null){
                        sender.sendMessage(prefix+couldntBeFound.replace("%player%", args[0]));
                    }
                    else if(frozenPlayers.contains(t)){
                        // Re-reads the prefix from the cached config, which gives the same text
                        // unless the config was reloaded.
                        prefix = Colored(getConfig().getString("Messages.prefix"));
                        sender.sendMessage(prefix+unFrozePlayer.replaceAll("%player%", t.getName()));
                        frozenPlayers.remove(t);
                        // Unfreezing clears the saved UUIDs and saves at once, so a later restart
                        // or rejoin does not freeze the player again.
                        List<String> s = getConfig().getStringList("FrozenPlayers");
                        // the UUID may have been saved more than once
                        while (s.remove(t.getUniqueId().toString())) {
                        }
                        getConfig().set("FrozenPlayers", s);
                        saveConfig();
                        // The same setting as the freeze notice controls the unfreeze notice.
                        if (getConfig().getBoolean("Settings.messagePlayerWhenFrozen")){
                            t.sendMessage(prefix+haveBeenUnFrozen);
                        }
                    }
                    else{
                        sender.sendMessage(prefix+notFrozen.replaceAll("%player%", t.getName()));
                    }
                }
                else {
                    sender.sendMessage(prefix+noPerm);
                }
            }

            return true;
        }
        else {
            return false;
        }
    }


    @EventHandler
    public void moveEvent(PlayerMoveEvent e){
        Player p = e.getPlayer();

        // Read on every move event, so a changed in-memory value applies right away.
        boolean canLookAround = getConfig().getBoolean("Settings.canLookAround");
        if (!canLookAround){
            if(frozenPlayers.contains(p)){
                // Every move event, head turns included, sends the player back to the start point,
                // which also restores their yaw and pitch.
                p.teleport(e.getFrom());
                if (getConfig().getBoolean("Settings.messagePlayerWhenTriesToMove")) {
                    p.sendMessage(prefix+cantMoveWhileFrozen);
                }
            }
        }
        else {
            if (frozenPlayers.contains(p)){
                Location from = e.getFrom();
                Location to = e.getTo();

                // Only the coordinates are compared, so turning the head leaves x, y and z equal
                // and passes; stepping 0.1 along X differs and is cancelled.
                if((from.getX() != to.getX()) || (from.getZ() != to.getZ()) || (from.getY() != to.getY())){
                    e.setCancelled(true);
                    p.teleport(from);

                    if (getConfig().getBoolean("Settings.messagePlayerWhenTriesToMove")) {
                        p.sendMessage(prefix+cantMoveWhileFrozen);
                    }
                }
            }
        }
    }

    @EventHandler
    public void join(PlayerJoinEvent e){
        Player p = e.getPlayer();

        if (saveFrozenPlayers){
            // Matching is done on the UUID string, so a name change does not stop the freeze from
            // being restored.
            if (frozenPlayerConfig.getStringList("FrozenPlayers").contains(p.getUniqueId().toString())) {
                frozenPlayers.add(p);
            }
        }
    }

    @EventHandler
    public void quit(PlayerQuitEvent e){
        Player p = e.getPlayer();

        if (saveFrozenPlayers){
            if (frozenPlayers.contains(p)){
                List<String> s = frozenPlayerConfig.getStringList("FrozenPlayers");
                s.add(p.getUniqueId().toString());
                frozenPlayerConfig.set("FrozenPlayers", s);
                saveConfig();
            }
        }
        // Removing the player after the save means a rejoin comes back through the join handler;
        // with saving off, the freeze ends when the player leaves.
        frozenPlayers.remove(p);
    }

    @EventHandler
    public void quit(PlayerKickEvent e){
        Player p = e.getPlayer();

        if (saveFrozenPlayers){
            if (frozenPlayers.contains(p)){
                List<String> s = frozenPlayerConfig.getStringList("FrozenPlayers");
                s.add(p.getUniqueId().toString());
                frozenPlayerConfig.set("FrozenPlayers", s);
                saveConfig();
            }
        }
    }

    /**
     * Draws three horizontal rings of 100 points with a radius of 0.7: one at eye level, one 0.66
     * below it and one 1.33 below it. For i = 25 the angle is π/2, so x ≈ 0 and z = 0.7.
     */
    void playEffect(Player p) {

        Location location1 = p.getEyeLocation();
        // Three separate Locations are needed because add and subtract change a Location in place.
        Location location2 = p.getEyeLocation();
        Location location3 = p.getEyeLocation();

        int particles = 100;
        float radius = 0.7f;

        for (int i = 0; i < particles; i++) {

            double angle, x, z;
            angle = 2 * Math.PI * i / particles;
            x = Math.cos(angle) * radius;
            z = Math.sin(angle) * radius;
            location1.add(x, 0, z);
            location2.add(x, -0.66, z);
            location3.add(x, -1.33, z);

            ParticleEffect.REDSTONE.display(new ParticleEffect.OrdinaryColor(0, 213, 255), location1, 1000);
            ParticleEffect.REDSTONE.display(new ParticleEffect.OrdinaryColor(0, 213, 255), location2, 1000);
            ParticleEffect.REDSTONE.display(new ParticleEffect.OrdinaryColor(0, 213, 255), location3, 1000);

            // Undoing each offset brings every location back to the eye point, so the next point
            // is measured from the centre and not from the last point.
            location1.subtract(x, 0, z);
            location2.subtract(x, -0.66, z);
            location3.subtract(x, -1.33, z);
        }
    }

    /**
     * A missing config key gives a visible red error text instead of null, so the later replace
     * calls on messages still have a string to work on.
     */
    String Colored(String s){
        if(s != null){
            return ChatColor.translateAlternateColorCodes('&', s);
        }
        return ChatColor.RED+"ChatColor Error!";
    }

}
