// Stand-in for a Bukkit server, not the real one (see README): it loads a plug-in from its jar, keeps three worlds and the
// players typed at its console, runs their commands and events through the plug-in and ticks 20 times a second.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import com.massivecraft.factions.Board;
import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.Factions;
import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.FactionColl;
import com.massivecraft.massivecore.ps.PS;

/**
 * Bukkit's Server is an interface; this class also loads the plug-in, reads console lines and
 * drives ticks, for which Bukkit's has no methods.
 */
public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final CommandSender console = message -> System.out.println("[Console] " + ChatColor.stripColor(message));

	/** A server whose plug-ins keep their data in folder/plugins. */
	public Server(File folder) {
		this.folder = folder;
		for (World.Environment environment : World.Environment.values()) {
			String name = environment == World.Environment.NORMAL ? "world" : "world_" + environment.name().toLowerCase();
			worlds.put(name, new World(name, environment));
		}
		// Each new server replaces the last here, where Bukkit.setServer throws once a server is
		// set.
		Bukkit.server = this;
	}

	/** Starts as the console does: args are [--factions VERSION] JAR. */
	public static Server start(File folder, String... args) throws Exception {
		Server server = new Server(folder);
		if (args[0].equals("--factions"))
			server.pluginManager.plugins.add((Plugin) () -> new PluginDescriptionFile(Map.of("name", "Factions", "version", args[1])));
		JavaPlugin plugin = JavaPlugin.load(server, new File(args[args.length - 1]), new File(folder, "plugins"));
		server.pluginManager.plugins.add(plugin);
		plugin.getDescription().getCommands().forEach((name, command) -> {
			Command c = new Command(plugin);
			server.commands.put(name, c);
			for (Object alias : (List<?>) command.getOrDefault("aliases", List.of()))
				server.commands.put(alias.toString(), c);
		});
		plugin.onEnable();
		return server;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * An exact, case-sensitive name lookup, where Bukkit's getPlayer also matches a name by its
	 * start, ignoring case.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public void stop() {
		for (Plugin plugin : pluginManager.plugins)
			if (plugin instanceof JavaPlugin)
				((JavaPlugin) plugin).onDisable();
	}

	/** Hands "LABEL ARGS..." to the plug-in whose plugin.yml names LABEL. */
	public void dispatchCommand(CommandSender sender, String line) {
		// The command's permission from plugin.yml is never checked and onCommand's result is
		// ignored, where Bukkit refuses senders without it and sends the usage when onCommand
		// returns false.
		String[] words = line.trim().split("\\s+");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null)
			sender.sendMessage("Unknown command: " + words[0]);
		else
			command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** One line typed at the console, as the README tells. */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		Player player = players.get(words.length > 1 ? words[1] : "");
		switch (words[0]) {
		case "join":
			World world = getWorld(words[2]);
			boolean op = words.length > 3 && words[3].equals("op");
			Location spawn = world.getHighestBlockAt(0, 0).getLocation();
			players.put(words[1], new Player(this, words[1], new Location(world, 0, spawn.getY() + 1, 0), op,
					Arrays.asList(words).subList(op ? 4 : 3, words.length)));
			break;
		case "move":
			player.move(new Location(player.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
					Double.parseDouble(words[4])));
			break;
		case "sign":
			getWorld("world").setSign(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
					line.trim().split("\\s+", 5)[4]);
			break;
		case "click":
			Location clicked = new Location(player.getWorld(), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
					Integer.parseInt(words[4]));
			pluginManager.callEvent(new PlayerInteractEvent(player, PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK, clicked.getBlock()));
			break;
		case "claim":
			Location chunk = new Location(getWorld("world"), Integer.parseInt(words[2]), 0, Integer.parseInt(words[3]));
			Board.getInstance().setFactionAt(Factions.getInstance().getByTag(words[1]), new FLocation(chunk));
			BoardColl.get().setFactionAt(PS.valueOf(chunk), FactionColl.get().getByName(words[1]));
			break;
		default:
			String[] said = line.trim().split("\\s+", 2);
			if (said[0].startsWith("/"))
				dispatchCommand(console, line.trim().substring(1));
			else if (players.containsKey(said[0]) && said[1].startsWith("/"))
				dispatchCommand(players.get(said[0]), said[1].substring(1));
			else
				System.out.println("Unknown line: " + line);
		}
	}

	/** The console: reads lines from standard input between ticks, 20 ticks a second, until stop or the end of input. */
	public static void main(String[] args) throws Exception {
		Server server = start(new File("."), args);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equals("stop")) {
					server.stop();
					return;
				}
				if (!line.isBlank())
					try {
						server.handle(line);
					} catch (RuntimeException e) {
						System.out.println("Could not do \"" + line + "\": " + e);
					}
			}
			server.scheduler.tick();
			Thread.sleep(50);
		}
	}
}
