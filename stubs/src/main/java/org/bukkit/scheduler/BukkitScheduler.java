// Stand-in for the Bukkit API, not the real one (see README): tasks run on the stand-in server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final Map<Integer, long[]> times = new TreeMap<>(); // task id: its next tick, and its period or -1
	private final Map<Integer, Runnable> tasks = new HashMap<>();
	private long tick;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, -1);
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		times.put(++lastId, new long[] { tick + Math.max(1, delay), period });
		tasks.put(lastId, task);
		return lastId;
	}

	public void cancelTask(int id) {
		times.remove(id);
		tasks.remove(id);
	}

	/** One tick: runs the tasks that are due, in the order they were scheduled. */
	public void tick() {
		tick++;
		for (int id : new ArrayList<>(times.keySet())) {
			long[] time = times.get(id);
			if (time == null || time[0] > tick)
				continue;
			Runnable task = tasks.get(id);
			if (time[1] < 0)
				cancelTask(id);
			else
				time[0] += time[1];
			task.run();
		}
	}
}
