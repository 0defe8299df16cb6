// Stand-in for PlaceholderAPI's expansion base: only what MeldaNix uses.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** Registers with the stand-in PlaceholderAPI; false when PlaceholderAPI is not present. */
    public boolean register() { return standin.Plugins.registerExpansion(this); }
}
