// Stand-in for the Bukkit API, not the real one (see README): the blocks of the stand-in worlds and signs.
package org.bukkit;

public enum Material {
	AIR, STONE, WATER, ENDER_STONE, SIGN
}
