// Stand-in for the Bukkit API, not the real one (see README): a player typed at the stand-in server's console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;

public class Player implements CommandSender {
	/** The messages it got, colour codes stripped. */
	public final List<String> messages = new ArrayList<>();
	private final Server server;
	private final String name;
	private final boolean op;
	private final Collection<String> permissions;
	private Location location;

	public Player(Server server, String name, Location location, boolean op, Collection<String> permissions) {
		this.server = server;
		this.name = name;
		this.location = location;
		this.op = op;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		// The id comes from the name alone, unlike an offline Bukkit server, which hashes
		// "OfflinePlayer:" plus the name.
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String permission) {
		// An op passes every check here, whereas in Bukkit an op lacks permissions whose default
		// is false.
		return op || permissions.contains(permission);
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Server getServer() {
		return server;
	}

	public boolean teleport(Location to) {
		location = to.clone();
		System.out.printf("%s teleported to %s %.1f %.1f %.1f, standing on %s%n", name, to.getWorld().getName(), to.getX(),
				to.getY(), to.getZ(), to.clone().subtract(0, 1, 0).getBlock().getType());
		return true;
	}

	public void sendMessage(String message) {
		String text = ChatColor.stripColor(message);
		messages.add(text);
		System.out.println("[" + name + "] " + text);
	}

	/** Walks to a spot of its world, telling the listeners first. */
	public void move(Location to) {
		server.getPluginManager().callEvent(new PlayerMoveEvent(this, getLocation(), to));
		location = to.clone();
	}
}
