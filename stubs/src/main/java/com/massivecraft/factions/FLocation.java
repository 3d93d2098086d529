// Stand-in for the Factions plug-in's older API, not the real one (see README): the chunk that holds a location.
package com.massivecraft.factions;

import org.bukkit.Location;

public class FLocation {
	private final String chunk;

	public FLocation(Location location) {
		chunk = location.getWorld().getName() + " " + (location.getBlockX() >> 4) + " " + (location.getBlockZ() >> 4);
	}

	@Override
	public String toString() {
		return chunk;
	}
}
