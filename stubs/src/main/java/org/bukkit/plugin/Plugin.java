// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    Server getServer();
    Logger getLogger();
    boolean isEnabled();
}
