// Stand-in for the Factions plug-in's newer API, not the real one (see README): the chunk that holds a location.
package com.massivecraft.massivecore.ps;

import org.bukkit.Location;

public class PS {
	private final String chunk;

	private PS(String chunk) {
		this.chunk = chunk;
	}

	public static PS valueOf(Location location) {
		return new PS(location.getWorld().getName() + " " + (location.getBlockX() >> 4) + " " + (location.getBlockZ() >> 4));
	}

	@Override
	public String toString() {
		return chunk;
	}
}
