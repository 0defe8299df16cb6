package net.meldanix.config;

import java.io.File;

import net.meldanix.MeldaNix;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds config.yml and messages.yml from the data folder. MeldaNix.getConfig returns this config,
 * so JavaPlugin.saveConfig writes it back to the data folder's config.yml.
 */
public class ConfigManager {

    private final MeldaNix plugin;
    private FileConfiguration config;
    private FileConfiguration messages;

    public ConfigManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes the default files from the jar on first run, then reads both.
     */
    public void load() {
        // config.yml is read before messages.yml. A missing file is copied from the jar first.
        config = loadFile("config.yml");
        messages = loadFile("messages.yml");
    }

    /**
     * Replaces both held configurations with new objects. Anyone holding an old FileConfiguration
     * keeps the old values.
     */
    public void reload() {
        load();
    }

    private FileConfiguration loadFile(String name) {
        File file = new File(plugin.getDataFolder(), name);
        // Only a missing file is copied from the jar, so files the user has edited stay as they
        // are.
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }
        // Bad YAML is logged rather than thrown, and gives an empty configuration. Lookups then
        // fall back to their defaults.
        return YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getMessages() {
        return messages;
    }
}
