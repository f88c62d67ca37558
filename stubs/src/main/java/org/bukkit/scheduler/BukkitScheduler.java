// Stand-in for the Bukkit API (not the real one): runs tasks on server ticks, 20 a second. A task
// with delay 0 runs on the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), 0);
        tasks.add(scheduled);
        return scheduled;
    }

    /** One server tick: every task that is due runs, a failing one is reported; tasks added meanwhile wait. */
    public void tick() {
        currentTick++;
        for (BukkitTask scheduled : new ArrayList<>(tasks)) {
            if (scheduled.cancelled || scheduled.nextTick > currentTick) continue;
            try {
                scheduled.task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (scheduled.period > 0) {
                scheduled.nextTick += scheduled.period;
            } else {
                scheduled.cancel();
            }
        }
        tasks.removeIf(scheduled -> scheduled.cancelled);
    }
}
