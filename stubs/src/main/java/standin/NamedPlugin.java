// Stand-in server: an outside plug-in (PlaceholderAPI, Vault, DiscordSRV...) that is only present by name.
package standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

final class NamedPlugin implements Plugin {
    private final PluginDescriptionFile description;
    private final File dataFolder;

    /**
     * Version is always 1.0 and main is the bare name, whatever the real plug-in declares.
     */
    NamedPlugin(String name, File dataFolder) { description = new PluginDescriptionFile(name, "1.0", name); this.dataFolder = dataFolder; }

    @Override public String getName() { return description.getName(); }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public Logger getLogger() { return Logger.getLogger(getName()); }
    @Override public boolean isEnabled() { return true; }
}
