// Stand-in for Bukkit's BukkitScheduler: repeating tasks run on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		Runnable runnable;
		long next, period;
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int nextId = 1;
	private long tick;

	/** The task runs first delay ticks later (on the next tick for 0), then every period ticks. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.runnable = runnable;
		task.next = tick + Math.max(delay, 1);
		task.period = Math.max(period, 1);
		tasks.put(nextId, task);
		return nextId++;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	/** One server tick: runs the tasks that fall due. */
	public void tick() {
		tick++;
		for (Task task : new ArrayList<Task>(tasks.values())) {
			if (task.next <= tick) {
				task.next += task.period;
				task.runnable.run();
			}
		}
	}
}
