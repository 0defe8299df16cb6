package net.meldanix.hooks;

import net.meldanix.MeldaNix;

/**
 * Built when DiscordSRV is present. Nothing calls anything on it yet: it only keeps the plugin.
 */
public class DiscordSRVHook {

    private final MeldaNix plugin;

    /**
     * Holds only the plugin reference and has no methods of its own.
     */
    public DiscordSRVHook(MeldaNix plugin) {
        this.plugin = plugin;
    }
}
