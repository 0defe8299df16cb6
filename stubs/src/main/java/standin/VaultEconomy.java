// Stand-in server: Vault's economy when Vault is present; the console sets the balances. Public: reached by reflection.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

public final class VaultEconomy implements Economy {
    final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
}
