/*
 * Links servers through one Redis pub/sub channel so that punishments, vanish changes, reports and
 * staff chat raised on one server are replayed on the others. The constructor reads redis.enabled
 * and builds a server id from the MOTD plus the start time. init must then be called to create the
 * pool, ping once and start a dedicated subscriber thread. publish sends senderId:type:data on a
 * background task. handleMessage splits incoming messages the same way, drops this server's own,
 * and hands the data to the matching manager. Any failure in init turns the manager off, so
 * publish then does nothing.
 */
package net.meldanix.redis;

import java.util.concurrent.CompletableFuture;

import net.meldanix.MeldaNix;
import net.meldanix.libs.jedis.Jedis;
import net.meldanix.libs.jedis.JedisPool;
import net.meldanix.libs.jedis.JedisPoolConfig;
import net.meldanix.libs.jedis.JedisPubSub;
import net.meldanix.utils.AdventureUtil;

public class RedisManager {
	private final MeldaNix plugin;
	private JedisPool pool;
	private JedisPubSub subscriber;
	private boolean enabled;
	/**
	 * Prefixed to every outgoing message so that handleMessage can recognise and skip this
	 * server's own echoes from the shared channel.
	 */
	private String serverId;

	private static final String CHANNEL = "meldanix:sync";

	public RedisManager(MeldaNix plugin) {
		this.plugin = plugin;
		this.enabled = plugin.getConfig().getBoolean("redis.enabled", false);
		this.serverId = plugin.getServer().getMotd() + "-" + System.currentTimeMillis();
	}

	public void init() {
		if (!enabled) {
			plugin.getLogger().info("Redis sync disabled.");
			return;
		}

		try {
			String host = plugin.getConfig().getString("redis.host", "localhost");
			int port = plugin.getConfig().getInt("redis.port", 6379);
			String password = plugin.getConfig().getString("redis.password", "");

			JedisPoolConfig poolConfig = new JedisPoolConfig();
			poolConfig.setMaxTotal(5);
			poolConfig.setMaxIdle(2);
			poolConfig.setMinIdle(1);

			// An empty password selects the pool constructor without authentication. 2000 is the
			// connect and socket timeout in milliseconds.
			if (!password.isEmpty()) {
				pool = new JedisPool(poolConfig, host, port, 2000, password);
			} else {
				pool = new JedisPool(poolConfig, host, port, 2000);
			}

			// A single ping here makes a wrong host, port or password fail inside this try, which
			// disables sync, rather than failing later on the subscriber thread.
			try (Jedis test = pool.getResource()) {
				test.ping();
			}

			startSubscriber();
			plugin.getLogger().info("Redis sync enabled (" + host + ":" + port + ").");
		} catch (Exception e) {
			plugin.getLogger().warning("Failed to connect to Redis: " + e.getMessage());
			plugin.getLogger().info("Running in standalone mode.");
			enabled = false;
		}
	}

	private void startSubscriber() {
		// Its own thread: subscribe() blocks until unsubscribe, which would hold a common-pool worker.
		new Thread(() -> {
			try (Jedis jedis = pool.getResource()) {
				subscriber = new JedisPubSub() {
					@Override
					public void onMessage(String channel, String message) {
						RedisManager.this.handleMessage(message);
					}
				};
				jedis.subscribe(subscriber, CHANNEL);
			} catch (Exception e) {
				if (enabled) {
					plugin.getLogger().warning("Redis subscriber disconnected: " + e.getMessage());
				}
			}
		}, "MeldaNix Redis subscriber").start();
	}

	private void handleMessage(String message) {
		// A limit of 3 splits only at the first two colons, so the data may contain colons:
		// "srv:PUNISH:a:b" gives sender "srv", type "PUNISH" and data "a:b".
		String[] parts = message.split(":", 3);
		if (parts.length < 3) return;

		String senderId = parts[0];
		if (senderId.equals(serverId)) return;

		String type = parts[1];
		String data = parts[2];

		// Types with no matching case fall through the switch and are ignored.
		switch (type) {
			case "PUNISH":
				plugin.getPunishmentManager().handleSyncPunish(data);
				break;
			case "UNPUNISH":
				plugin.getPunishmentManager().handleSyncUnpunish(data);
				break;
			case "VANISH":
				plugin.getVanishManager().handleSyncVanish(data);
				break;
			case "REPORT":
				plugin.getReportManager().handleSyncReport(data);
				break;
			case "STAFFCHAT":
				AdventureUtil.broadcast(data, "meldanix.mod");
				break;
		}
	}

	public void publish(String type, String data) {
		if (!enabled || pool == null) return;

		CompletableFuture.runAsync(() -> {
			try (Jedis jedis = pool.getResource()) {
				jedis.publish(CHANNEL, serverId + ":" + type + ":" + data);
			} catch (Exception e) {
				plugin.getLogger().warning("Redis publish of " + type + " failed: " + e.getMessage());
			}
		});
	}

	public void shutdown() {
		// Unsubscribing lets the blocking subscribe call return, so the subscriber thread can
		// finish and leave its try block.
		if (subscriber != null) subscriber.unsubscribe();
		if (pool != null && !pool.isClosed()) pool.close();
	}

	public boolean isEnabled() {
		return enabled;
	}
}
