// Stand-in for Bukkit's plug-in base: its server, its config.yml and the command hook.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    public Server server;
    public File configFile;
    private FileConfiguration config;

    public Server getServer() { return server; }

    public FileConfiguration getConfig() {
        if (config == null) {
            try (Reader saved = configFile.exists() ? new FileReader(configFile) : null) {
                config = new FileConfiguration(saved == null ? null : new Yaml().load(saved),
                        new Yaml().load(getClass().getResourceAsStream("/config.yml")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    /**
     * A write error escapes unchecked; Bukkit logs it instead.
     */
    public void saveConfig() { getConfig().save(configFile); }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
