// Stand-in for the Factions plug-in's newer API, not the real one (see README).
package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

public class FactionColl {
	private static final FactionColl instance = new FactionColl();
	private final Map<String, Faction> byName = new HashMap<>();

	public static FactionColl get() {
		return instance;
	}

	public Faction getNone() {
		return getByName("wilderness");
	}

	public Faction getSafezone() {
		return getByName("safezone");
	}

	public Faction getWarzone() {
		return getByName("warzone");
	}

	/** The faction of that name, made on first asking. */
	public Faction getByName(String name) {
		return byName.computeIfAbsent(name, n -> new Faction());
	}
}
