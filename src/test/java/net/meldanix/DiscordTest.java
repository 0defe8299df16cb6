/*
 * Starts a local HTTP listener on a free loopback port and points the plug-in's report and
 * security webhook settings at it before the plug-in starts. Each request is queued as "method URI
 * body" and answered with 204. The base class calls config() during startup, so the listener and a
 * root-logger handler exist before the plug-in's first post or log line. One test runs a report
 * through its lifecycle and breaks two ores to compare the posted JSON. The other checks the
 * startup log for the DiscordSRV hook message.
 */
package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Discord webhooks posted to a local HTTP listener, and the DiscordSRV hook. */
class DiscordTest extends ConsoleTest {

    /**
     * A blocking queue, because the listener's threads add posts while the test waits for them
     * with a timeout.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write, since server threads may log while the test joins the list into one string.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private HttpServer http;

    @Override
    protected String[] present() {
        return new String[] {"PlaceholderAPI", "Vault", "DiscordSRV"};
    }

    @Override
    protected String config() {
        try {
            // Port 0 lets the system pick a free port, which is read back when building the URL
            // below.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", x -> {
            posts.add(x.getRequestMethod() + " " + x.getRequestURI() + " "
                    + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 204 with no response body.
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        http.start();
        // Attached to the root logger, so it sees messages from every logger, including the
        // plug-in's startup line.
        Logger.getLogger("").addHandler(new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        // Each setting gets its own path, so every post shows which setting it was sent through.
        // An ore threshold of 2 makes the two diamond-ore breaks raise an X-Ray alert.
        return "reports:\n  discord_webhook_url: " + url + "/legacy\n"
                + "webhooks:\n  reports: " + url + "/reports\n  security: " + url + "/security\n"
                + "security:\n  xray:\n    ore_threshold: 2\n";
    }

    @AfterAll
    void stopHttp() {
        http.stop(0);
    }

    @Test
    void reportAndXRayWebhooks() throws InterruptedException {
        run("join Steve", "op Steve", "join Alex");
        assertSaw(run("Alex /report Steve spam bot", "Steve /report claim 1", "Steve /report resolve 1",
                "break Alex DIAMOND_ORE", "break Alex DIAMOND_ORE"), "[Steve] Report #1 resolved.",
                "[Steve] ⚠ Alex mined 2 ore in 60s (diamond ore)");
        Set<String> got = new HashSet<>();
        // Takes up to 5 distinct posts, waiting at most 5 s for each one. If the queue stays empty
        // it stops early, so a missing post shows up as a smaller set in the comparison below.
        for (String post; got.size() < 5 && (post = posts.poll(5, TimeUnit.SECONDS)) != null; ) got.add(post);
        String avatar = "{\"avatar_url\":\"https://mc-heads.net/avatar/";
        String report = "\"description\":\"**Target:** Steve\\n**Reporter:** Alex\\n**Reason:** spam bot\",\"color\":16776960";
        // A set comparison ignores arrival order. Expected: one /legacy post with avatar and
        // footer, three /reports posts (new, claimed, resolved) and one /security X-Ray alert.
        assertEquals(Set.of(
                "POST /legacy " + avatar + Bukkit.getPlayer("Steve").getUniqueId() + "\",\"embeds\":[{\"title\":\"New Report #1\"," + report + ",\"footer\":{\"text\":\"Report\"}}]}",
                "POST /reports {\"embeds\":[{\"title\":\"New Report #1\"," + report + "}]}",
                "POST /reports {\"embeds\":[{\"title\":\"Report #1 Claimed\",\"description\":\"**Claimed by:** Steve\",\"color\":43775}]}",
                "POST /reports {\"embeds\":[{\"title\":\"Report #1 Resolved\",\"description\":\"**Resolved by:** Steve\",\"color\":65280}]}",
                "POST /security " + avatar + Bukkit.getPlayer("Alex").getUniqueId() + "\",\"embeds\":[{\"title\":\"X-Ray Alert\",\"description\":\"**Player:** Alex\\n**Ore:** diamond ore"
                        + "\\n**Count:** 2 in 60s\",\"color\":16711680,\"footer\":{\"text\":\"Security Alert\"}}]}"), got);
    }

    @Test
    void discordSrvHookRegisteredWhenPresent() {
        assertSaw(String.join("\n", log), "DiscordSRV hook registered.");
    }
}
