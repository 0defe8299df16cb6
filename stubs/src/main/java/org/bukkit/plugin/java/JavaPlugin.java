// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** The stand-in server calls init (as Bukkit's plug-in loader does) and setEnabled by reflection. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration newConfig;

    public JavaPlugin() {}

    final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server; this.description = description; this.dataFolder = dataFolder; this.classLoader = classLoader;
        logger = Logger.getLogger(description.getName());
    }

    @Override public final String getName() { return description.getName(); }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final Server getServer() { return server; }
    @Override public Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return enabled; }

    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    public FileConfiguration getConfig() {
        // Unlike Bukkit, no defaults are taken from the embedded config.yml; only the config.yml
        // file in the data folder is read.
        if (newConfig == null) newConfig = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return newConfig;
    }

    public void saveConfig() {
        try { getConfig().save(new File(dataFolder, "config.yml")); }
        catch (IOException e) { logger.log(Level.SEVERE, "Could not save config", e); }
    }

    public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }

    public InputStream getResource(String filename) {
        try {
            URL url = classLoader instanceof URLClassLoader u ? u.findResource(filename) : classLoader.getResource(filename);
            if (url == null) return null;
            URLConnection c = url.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) { return null; }
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            // An existing file is kept silently here, whereas Bukkit logs a warning when it
            // refuses to overwrite.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { logger.log(Level.SEVERE, "Could not save " + out.getName(), e); }
    }

    public PluginCommand getCommand(String name) {
        // Bukkit lowercases the name and also tries "<plugin>:<name>"; this stub looks the name up
        // only as given.
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }
}
