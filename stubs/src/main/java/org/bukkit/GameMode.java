// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
