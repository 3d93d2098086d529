// Stand-in for the Factions plug-in's older API, not the real one (see README): which faction holds which chunk.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

public class Board {
	private static final Board instance = new Board();
	private final Map<String, Faction> claims = new HashMap<>();

	public static Board getInstance() {
		return instance;
	}

	public Faction getFactionAt(FLocation location) {
		return claims.getOrDefault(location.toString(), Factions.getInstance().getNone());
	}

	public void setFactionAt(Faction faction, FLocation location) {
		claims.put(location.toString(), faction);
	}
}
