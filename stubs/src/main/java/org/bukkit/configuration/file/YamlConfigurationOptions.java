// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.configuration.file;

/** Only what bStats calls; its copyDefaults(true) is what FileConfiguration.addDefault always does here. */
public class YamlConfigurationOptions {
    String header;

    public YamlConfigurationOptions header(String value) { header = value; return this; }
    public YamlConfigurationOptions copyDefaults(boolean value) { return this; }
}
