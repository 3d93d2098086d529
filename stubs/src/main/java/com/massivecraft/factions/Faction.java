// Stand-in for the Factions plug-in's older API, not the real one (see README): a faction, known by being the same object.
package com.massivecraft.factions;

public class Faction {
}
