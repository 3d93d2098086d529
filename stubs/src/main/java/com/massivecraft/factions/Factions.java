// Stand-in for the Factions plug-in's older API, not the real one (see README).
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

public class Factions {
	private static final Factions instance = new Factions();
	private final Map<String, Faction> byTag = new HashMap<>();

	public static Factions getInstance() {
		return instance;
	}

	public Faction getNone() {
		return getByTag("wilderness");
	}

	public Faction getSafeZone() {
		return getByTag("safezone");
	}

	public Faction getWarZone() {
		return getByTag("warzone");
	}

	/** The faction of that name, made on first asking. */
	public Faction getByTag(String tag) {
		return byTag.computeIfAbsent(tag, t -> new Faction());
	}
}
