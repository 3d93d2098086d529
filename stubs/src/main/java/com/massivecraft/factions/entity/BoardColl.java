// Stand-in for the Factions plug-in's newer API, not the real one (see README): which faction holds which chunk.
package com.massivecraft.factions.entity;

import java.util.HashMap;
import java.util.Map;

import com.massivecraft.massivecore.ps.PS;

public class BoardColl {
	private static final BoardColl instance = new BoardColl();
	private final Map<String, Faction> claims = new HashMap<>();

	public static BoardColl get() {
		return instance;
	}

	public Faction getFactionAt(PS chunk) {
		return claims.getOrDefault(chunk.toString(), FactionColl.get().getNone());
	}

	public void setFactionAt(PS chunk, Faction faction) {
		claims.put(chunk.toString(), faction);
	}
}
