// Stand-in server: the scheduler. Sync tasks run on one main thread in 50 ms ticks of real time; async ones on a pool.
package standin;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler implements BukkitScheduler {
    private final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
    private final long start = System.nanoTime();
    private final AtomicInteger ids = new AtomicInteger(), asyncRunning = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler async");
        t.setDaemon(true);
        return t;
    });
    final AtomicLong changes = new AtomicLong();
    private final Thread main;
    private volatile boolean running = true;
    private boolean busy;

    Scheduler() {
        main = new Thread(this::loop, "Server thread");
        main.setDaemon(true);
        main.start();
    }

    /**
     * Ticks here come from wall-clock time in 50 ms steps, so a slow task does not hold the tick
     * count back the way a lagging Bukkit server does; tasks that fell behind during a long task
     * then run one after another as soon as it ends.
     */
    private long tick() { return (System.nanoTime() - start) / 50_000_000L; }

    private void loop() {
        while (running) {
            Task t;
            synchronized (queue) {
                t = queue.peek();
                long now = tick();
                if (t == null || t.due > now) {
                    long ms = t == null ? 50 : (start + t.due * 50_000_000L - System.nanoTime()) / 1_000_000L + 1;
                    try { queue.wait(Math.max(1, ms)); } catch (InterruptedException e) { return; }
                    continue;
                }
                queue.poll();
                busy = true;
            }
            if (t.sync) run(t);
            else {
                asyncRunning.incrementAndGet();
                pool.execute(() -> {
                    try { run(t); } finally { asyncRunning.decrementAndGet(); changes.incrementAndGet(); }
                });
            }
            synchronized (queue) {
                if (t.period > 0 && !t.cancelled) {
                    t.due = tick() + t.period;
                    queue.add(t);
                }
                busy = false;
            }
            changes.incrementAndGet();
        }
    }

    private void run(Task t) {
        try { t.task.run(); }
        catch (Throwable e) { StandInServer.LOG.log(Level.WARNING, "Task #" + t.id + " for " + t.plugin.getName() + " generated an exception", e); }
    }

    private Task schedule(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        Task t = new Task(plugin, task, sync, period);
        synchronized (queue) {
            t.due = tick() + Math.max(0, delay);
            queue.add(t);
            queue.notifyAll();
        }
        changes.incrementAndGet();
        return t;
    }

    boolean isMainThread() { return Thread.currentThread() == main; }

    /** Runs on the main thread (at once when already there) and waits for the result. */
    <T> T call(Callable<T> job) {
        if (isMainThread()) {
            try { return job.call(); } catch (Exception e) { throw new IllegalStateException(e); }
        }
        CompletableFuture<T> f = new CompletableFuture<>();
        schedule(StandInServer.SERVER_PLUGIN, () -> {
            try { f.complete(job.call()); } catch (Throwable e) { f.completeExceptionally(e); }
        }, true, 0, 0);
        try { return f.get(); }
        catch (InterruptedException e) { throw new IllegalStateException(e); }
        catch (ExecutionException e) { throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause()); }
    }

    void sync(Runnable job) { if (isMainThread()) job.run(); else schedule(StandInServer.SERVER_PLUGIN, job, true, 0, 0); }

    boolean idle() {
        synchronized (queue) {
            Task t = queue.peek();
            return !busy && (t == null || t.due > tick()) && asyncRunning.get() == 0;
        }
    }

    void stop() {
        running = false;
        synchronized (queue) { queue.notifyAll(); }
        try { main.join(2000); } catch (InterruptedException ignored) { }
        pool.shutdownNow();
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, 0); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, 0); }
    /**
     * Any period below 1 is raised to 1 here, so a negative period repeats every tick; in Bukkit
     * only a period of 0 becomes 1, and a negative period makes the task run once.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, true, delay, Math.max(1, period)); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, false, delay, Math.max(1, period)); }

    void cancelTasks(Plugin plugin) {
        synchronized (queue) { queue.removeIf(t -> t.plugin == plugin && (t.cancelled = true)); }
    }

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin plugin;
        final Runnable task;
        final boolean sync;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable task, boolean sync, long period) { this.plugin = plugin; this.task = task; this.sync = sync; this.period = period; }

        @Override public void cancel() {
            cancelled = true;
            synchronized (queue) { queue.remove(this); }
            changes.incrementAndGet();
        }
    }
}
