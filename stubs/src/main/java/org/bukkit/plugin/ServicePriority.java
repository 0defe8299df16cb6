// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
