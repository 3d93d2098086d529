// Stand-in for the Bukkit API, not the real one (see README): a world made by a formula, with the blocks set since kept apart.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	public enum Environment {
		NORMAL, NETHER, THE_END
	}

	private static final int SEA_LEVEL = 62;
	private final String name;
	private final Environment environment;
	private final Map<List<Integer>, Material> changed = new HashMap<>();
	private final Map<List<Integer>, String[]> signs = new HashMap<>();

	public World(String name, Environment environment) {
		this.name = name;
		this.environment = environment;
	}

	public String getName() {
		return name;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Block getBlockAt(Location location) {
		return new Block(this, location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	public Block getHighestBlockAt(Location location) {
		return getHighestBlockAt(location.getBlockX(), location.getBlockZ());
	}

	/** The highest block of the column that is not air, or the block at y 0 where all is air. */
	public Block getHighestBlockAt(int x, int z) {
		int y = 255;
		while (y > 0 && getType(x, y, z) == Material.AIR)
			y--;
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z) {
		Material type = changed.get(Arrays.asList(x, y, z));
		if (type != null)
			return type;
		if (environment == Environment.THE_END)
			return x * x + z * z < 1600 && y >= 40 && y <= 60 ? Material.ENDER_STONE : Material.AIR;
		int ground = 64 + (int) Math.round(8 * Math.sin(x / 20.0) * Math.cos(z / 20.0));
		if (y <= ground)
			return Material.STONE;
		return environment == Environment.NORMAL && y <= SEA_LEVEL ? Material.WATER : Material.AIR;
	}

	public void setType(int x, int y, int z, Material type) {
		changed.put(Arrays.asList(x, y, z), type);
	}

	public void setSign(int x, int y, int z, String... lines) {
		setType(x, y, z, Material.SIGN);
		signs.put(Arrays.asList(x, y, z), lines);
	}

	/** The lines of the sign at x, y, z, or null where no sign stands. */
	public String[] getSignLines(int x, int y, int z) {
		return getType(x, y, z) == Material.SIGN ? signs.get(Arrays.asList(x, y, z)) : null;
	}
}
