/*
 * Turns player transactions into Transaction records and reads them back through the database
 * manager. Each recording method builds a Transaction and passes it to saveTransaction, and the
 * queries hand their arguments straight through. Every method returns the database manager's
 * CompletableFuture, so callers must chain on the result rather than expect a value at once.
 * getTotalVolume is the only method that computes anything itself, summing amounts by type.
 */
package net.meldanix.managers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.meldanix.MeldaNix;
import net.meldanix.database.DatabaseManager;
import net.meldanix.models.Transaction;

/**
 * Manages player transaction records.
 */
public class TransactionManager {

    private final MeldaNix plugin;
    private final DatabaseManager database;

    public TransactionManager(MeldaNix plugin) {
        this.plugin = plugin;
        // The database manager is read once here, so the plugin's database must exist before this
        // constructor runs.
        this.database = plugin.getDatabase();
        plugin.getLogger().info("TransactionManager initialized");
    }

    /**
     * Record a new transaction for a player.
     */
    public CompletableFuture<Integer> recordTransaction(UUID playerUuid, String playerName, double amount,
                                                         double balanceAfter, Transaction.Type type, String source) {
        Transaction t = new Transaction(playerUuid, playerName, amount, balanceAfter, type, source);
        // The future completes with whatever Integer saveTransaction produces for this record.
        return database.saveTransaction(t);
    }

    /**
     * Record a transaction with a target and details.
     */
    public CompletableFuture<Integer> recordTransaction(UUID playerUuid, String playerName, double amount,
                                                         double balanceAfter, Transaction.Type type, String source,
                                                         UUID targetUuid, String targetName, String details) {
        // Target UUID, name and details are set after construction; any of them may be null, since
        // nothing here checks them.
        Transaction t = new Transaction(playerUuid, playerName, amount, balanceAfter, type, source);
        t.setTargetUuid(targetUuid);
        t.setTargetName(targetName);
        t.setDetails(details);
        return database.saveTransaction(t);
    }

    /**
     * Get transactions for a player (all time).
     */
    public CompletableFuture<List<Transaction>> getPlayerTransactions(UUID playerUuid, int limit) {
        return database.getTransactionsByPlayer(playerUuid, limit);
    }

    /**
     * Get transactions for a player within a time range.
     */
    public CompletableFuture<List<Transaction>> getPlayerTransactionsInPeriod(UUID playerUuid, long from, long to, int limit) {
        return database.getTransactionsByPlayerAndDate(playerUuid, from, to, limit);
    }

    /**
     * Get transaction count for a player in a time range.
     */
    public CompletableFuture<Integer> getTransactionCountInPeriod(UUID playerUuid, long from, long to) {
        return database.getTransactionCount(playerUuid, from, to);
    }

    /**
     * Get the net transaction volume for a period (incoming minus outgoing).
     */
    public CompletableFuture<Double> getTotalVolume(UUID playerUuid, long from, long to) {
        // Reads at most 1000 records in the range and sums them once the query completes.
        return database.getTransactionsByPlayerAndDate(playerUuid, from, to, 1000).thenApply(list -> {
            double total = 0;
            for (Transaction t : list) {
                // Deposits, transfers and refunds add; withdrawals, purchases and fines subtract;
                // any other type is skipped. Example: deposit 50, fine 20 and purchase 5 give 50 -
                // 20 - 5 = 25.
                if (t.getType() == Transaction.Type.DEPOSIT || t.getType() == Transaction.Type.TRANSFER ||
                    t.getType() == Transaction.Type.REFUND) {
                    total += t.getAmount();
                } else if (t.getType() == Transaction.Type.WITHDRAWAL || t.getType() == Transaction.Type.PURCHASE ||
                           t.getType() == Transaction.Type.FINE) {
                    total -= t.getAmount();
                }
            }
            return total;
        });
    }
}
