// Stand-in for Bukkit's scheduler: each repeating async task runs on a thread of its own; a tick is 50 ms.
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, Thread> tasks = new ConcurrentHashMap<>();
    private int lastId;

    public synchronized int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(delay * 50);
                while (true) {
                    task.run();
                    Thread.sleep(period * 50);
                }
            } catch (InterruptedException cancelled) {
                // cancelTask ends the thread
            }
        });
        thread.setDaemon(true);
        tasks.put(++lastId, thread);
        thread.start();
        return lastId;
    }

    public void cancelTask(int id) {
        Thread thread = tasks.remove(id);
        if (thread != null) {
            thread.interrupt();
        }
    }
}
