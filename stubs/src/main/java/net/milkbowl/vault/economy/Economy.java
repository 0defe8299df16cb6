// Stand-in for Vault's Economy: only what MeldaNix uses.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    double getBalance(OfflinePlayer player);
}
