/*
 * Gives players a random wilderness teleport, started by the wild or wilderness command or by
 * clicking a sign whose first line matches the configured sign text. Both entry points pick a
 * random x and z inside the configured bounds. They can retry until the spot is not water and lies
 * in an allowed Factions territory. They then teleport at once, or schedule a delayed teleport
 * whose task id is kept per player so that moving or a new request cancels it. After a teleport
 * the player's UUID string goes into a cooldown map that a once-per-second task counts down;
 * Storage.yml saves and restores that map across restarts.
 */
import com.massivecraft.factions.Board;
import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;
import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.FactionColl;
import com.massivecraft.massivecore.ps.PS;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registers itself as its own listener in onEnable, so both event handlers and onCommand share the
 * maps and cached settings declared here.
 */
public class WildTP extends JavaPlugin implements Listener {
	/**
	 * Remaining cooldown seconds keyed by player UUID string; any key present blocks a new
	 * teleport, and the task started in onEnable decrements each entry once per second and drops
	 * it one run after it reaches zero.
	 */
	Map<String, Integer> cooldown = new HashMap<String, Integer>();
	/**
	 * Scheduler task id of each player's pending delayed teleport; an entry exists only between
	 * scheduling and the task running or being cancelled by movement or a new request.
	 */
	Map<Player, Integer> task = new HashMap<Player, Integer>();
	/**
	 * Read when the plugin object is built and refreshed only by the reload subcommand, while the
	 * other settings are read from the config on each request.
	 */
	int cooldownint = getConfig().getInt("teleport-cooldown");
	boolean factionsEnabled = getConfig().getBoolean("factions");
	/**
	 * Selects the Board/FLocation API in check; onEnable sets it true only when a plugin named
	 * Factions is installed and its version string contains 1.6.
	 */
	boolean useUUID = false;

	/**
	 * Parsed Storage.yml with the bundled copy as defaults; null until reload runs in onEnable,
	 * which must happen before the cooldown code below touches it.
	 */
	FileConfiguration storageC = null;
	File storage = null;

	public void onEnable() {
		// Merges bundled defaults into the loaded config; saveDefaultConfig writes config.yml only
		// when it does not exist yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);
		if (getServer().getPluginManager().getPlugin("Factions") != null)
		    useUUID = getServer().getPluginManager().getPlugin("Factions").getDescription().getVersion().contains("1.6");
		reload();
		// Restores saved cooldowns, casting each stored value straight to int. When the key is
		// absent it is set to the string None, which onDisable replaces with a real section.
		if (storageC.get("Cooldowns") != null) {
			for (String p : storageC.getConfigurationSection("Cooldowns").getValues(true).keySet())
				cooldown.put(p, (int) storageC.getConfigurationSection("Cooldowns").getValues(true).get(p));
		} else
			storageC.set("Cooldowns", "None");
		// Runs every 20 ticks, about once a second, after a 20-tick delay. Zero entries are
		// collected and removed after the loop so the key set is not structurally changed while
		// iterated; an entry of 3 reads 2, 1, 0 and disappears on the fourth run.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
			List<String> list = new ArrayList<String>();
			for (String p : cooldown.keySet()) {
				if (cooldown.get(p) == 0)
					list.add(p);
				else
					cooldown.put(p, cooldown.get(p) - 1);
			}
			for (String s : list)
				cooldown.remove(s);
		}, 20, 20);
	}

	public void onDisable() {
		// Writes the in-memory map back under Cooldowns before saving, so cooldowns survive a
		// restart; an empty map yields an empty section.
		if (storageC.isConfigurationSection("Cooldowns") && storageC.getString("Cooldowns") != null)
			storageC.set("Cooldowns", cooldown);
		else
			storageC.createSection("Cooldowns", cooldown);
		save();
		log("&bWild&aTP &7» &cSaved: &e" + cooldown);
	}

	/**
	 * On first use points storage at Storage.yml in the data folder, then reparses it from disk
	 * each call and attaches the Storage.yml packaged in the jar as defaults, so keys missing on
	 * disk fall back to it.
	 */
	void reload() {
		if (storage == null)
			storage = new File(getDataFolder(), "Storage.yml");
		storageC = YamlConfiguration.loadConfiguration(storage);
		Reader defConfigStream = null;
		try {
			defConfigStream = new InputStreamReader(this.getResource("Storage.yml"), "UTF8");
		} catch (UnsupportedEncodingException e) {
		}
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			storageC.setDefaults(defConfig);
		}
	}

	/**
	 * Makes sure the storage objects exist before writing; an IOException is reported to the
	 * console instead of propagating.
	 */
	void save() {
		if (storageC == null || storage == null)
			reload();
		try {
			storageC.save(storage);
		} catch (IOException e) {
			log("&bWild&aTP &7» &cCould not save Storage.yml: " + e.getMessage());
		}
	}

	/**
	 * Turns ampersand codes such as &c into section-sign color codes for the console; only 0-9,
	 * a-f, k-o and r after an ampersand are converted.
	 */
	void log(String message) {
		Bukkit.getServer().getConsoleSender().sendMessage(message.replaceAll("&([0-9a-fk-or])", "\u00A7$1"));
	}

	/**
	 * Returns whether the faction owning loc is one of the territory kinds enabled in config:
	 * wilderness (the none faction), safezone or warzone. The branches cover each flag
	 * combination; with wilderness and warzone on and safezone off, only unclaimed or warzone land
	 * passes. With all three flags off every location passes. Factions are compared with ==, by
	 * reference.
	 */
	boolean check(Location loc) {
		boolean wilderness = getConfig().getBoolean("wilderness");
		boolean safezone = getConfig().getBoolean("safezone");
		boolean warzone = getConfig().getBoolean("warzone");
		// Older Factions API path, taken when onEnable found a 1.6 version string.
		if (useUUID) {
    		Faction wild = Factions.getInstance().getNone();
    		Faction safe = Factions.getInstance().getSafeZone();
    		Faction war = Factions.getInstance().getWarZone();
    		Faction f = Board.getInstance().getFactionAt(new FLocation(loc));
    		if (wilderness && safezone && warzone) {
    			if (wild == f || safe == f || war == f)
    				return true;
    			return false;
    		} else if (wilderness && safezone) {
    			if (wild == f || safe == f)
    				return true;
    			return false;
    		} else if (wilderness && warzone) {
    			if (wild == f || war == f) 
    				return true;
    			return false;
    		} else if (safezone && warzone) {
    			if (safe == f || war == f)
    				return true;
    			return false;
    		} else if (wilderness) {
    			if (wild == f)
    				return true;
    			return false;
    		} else if (safezone) {
    			if (safe == f)
    				return true;
    			return false;
    		} else if (warzone) {
    			if (war == f)
    				return true;
    			return false;
    		} else
    			return true;
		} else {
		    // Newer Factions API path; PS.valueOf converts the Bukkit location into the position
		    // type BoardColl looks up.
		    com.massivecraft.factions.entity.Faction wild = FactionColl.get().getNone();
            com.massivecraft.factions.entity.Faction safe = FactionColl.get().getSafezone();
            com.massivecraft.factions.entity.Faction war = FactionColl.get().getWarzone();
            com.massivecraft.factions.entity.Faction f = BoardColl.get().getFactionAt(PS.valueOf(loc));
            if (wilderness && safezone && warzone) {
                if (wild == f || safe == f || war == f)
                    return true;
                return false;
            } else if (wilderness && safezone) {
                if (wild == f || safe == f)
                    return true;
                return false;
            } else if (wilderness && warzone) {
                if (wild == f || war == f) 
                    return true;
                return false;
            } else if (safezone && warzone) {
                if (safe == f || war == f)
                    return true;
                return false;
            } else if (wilderness) {
                if (wild == f)
                    return true;
                return false;
            } else if (safezone) {
                if (safe == f)
                    return true;
                return false;
            } else if (warzone) {
                if (war == f)
                    return true;
                return false;
            } else
                return true;
		}
	}

	String format(String format) {
		return ChatColor.translateAlternateColorCodes('&', format);
	}

	/**
	 * Formats a count of seconds, starting from the largest non-zero unit. Each smaller unit is
	 * the remainder of the larger: 3725 gives hours 1 and minutes 62, so 1 hour(s), 2 min, 5 sec;
	 * 90000 gives 1 day(s), 1 hour(s), 0 min, 0 sec.
	 */
	String time(long time) {
		String print = "";
		long days = (time / 3600) / 24, hours = (time / 3600), minutes = (time / 60);
		if (days >= 1)
			print = String.format("%d day(s), %d hour(s), %d min, %d sec", days, hours - (days * 24),
					minutes - (hours * 60), time - (minutes * 60));
		else if (hours >= 1)
			print = String.format("%d hour(s), %d min, %d sec", hours, minutes - (hours * 60), time - (minutes * 60));
		else if (minutes >= 1)
			print = String.format("%d min, %d sec", minutes, time - (minutes * 60));
		else
			print = String.format("%d sec", time);
		return print;
	}

	/**
	 * Cancels a pending delayed teleport once the player moves far enough; players without a
	 * pending task are ignored.
	 */
	@EventHandler
	public void playerMove(PlayerMoveEvent event) {
		if (task.containsKey(event.getPlayer())) {
			String tpcanceled = getConfig().getString("teleport-canceled");
			// Each block coordinate is scaled by 0.3 and rounded, so only a change of rounded
			// bucket counts as movement and turning the head never does. For x, blocks 10 and 11
			// both round to 3 and are ignored, while stepping from 11 to 12 (3.3 to 3.6) rounds to
			// 4 and cancels.
			if (Math.round(event.getFrom().getBlockX() * .3) != Math.round(event.getTo().getBlockX() * .3)
					|| Math.round(event.getFrom().getBlockY() * .3) != Math.round(event.getTo().getBlockY() * .3)
					|| Math.round(event.getFrom().getBlockZ() * .3) != Math.round(event.getTo().getBlockZ() * .3)) {
				// Cancelling the task and removing its entry together keeps the map in step with
				// the scheduler, so further moves do nothing.
				Bukkit.getScheduler().cancelTask(task.get(event.getPlayer()));
				event.getPlayer().sendMessage(format(tpcanceled));
				task.remove(event.getPlayer());
			}
		}
	}

	/**
	 * Picks a random x between minimum-x and maximum-x and z between minimum-z and maximum-z,
	 * truncated to int. Outside the End it returns the highest block of that column; in the End it
	 * returns the column at a random height from 0 to 255, leaving the caller to find ground.
	 */
	Location newLoc(World w, boolean end) {
		int xmin = getConfig().getInt("minimum-x"), xmax = getConfig().getInt("maximum-x"),
				zmin = getConfig().getInt("minimum-z"), zmax = getConfig().getInt("maximum-z");
		if (!end) {
			return w.getHighestBlockAt((int) (xmin + (xmax - xmin) * new Random().nextDouble()),
					(int) (zmin + (zmax - zmin) * new Random().nextDouble())).getLocation();
		} else {
			return new Location(w, (int) (xmin + (xmax - xmin) * new Random().nextDouble()),
					new Random().nextInt(256), (int) (zmin + (zmax - zmin) * new Random().nextDouble()));
		}
	}

	@EventHandler
	public void signClick(PlayerInteractEvent event) {
		String signT = getConfig().getString("sign-text");
		// Matching CLICK_BLOCK accepts left and right clicks on a block; testing the action first
		// means getClickedBlock is only used when a block was clicked.
		if (event.getAction().toString().contains("CLICK_BLOCK")
				&& event.getClickedBlock().getState() instanceof Sign
				&& ChatColor.stripColor(signT).equalsIgnoreCase(
						ChatColor.stripColor(((Sign) event.getClickedBlock().getState()).getLine(0)))) {
			Player p = event.getPlayer();
			String cordsformat = getConfig().getString("cords-format"),
					disabledWorld = getConfig().getString("disabled-world"),
					worlds = getConfig().getString("command-worlds"), world = getConfig().getString("teleport-world"),
					teleporting = getConfig().getString("teleporting"),
					noPermission = getConfig().getString("no-permission-message"),
					inCooldown = getConfig().getString("player-in-cooldown");
			boolean waterdisabled = getConfig().getBoolean("no-teleport-in-water"),
					enabled = getConfig().getBoolean("enabled");
			int timer = getConfig().getInt("teleport-delay"), xmin = getConfig().getInt("minimum-x"),
					xmax = getConfig().getInt("maximum-x"), zmin = getConfig().getInt("minimum-z"),
					zmax = getConfig().getInt("maximum-z");
			String message = getConfig().getString("teleported-message");
			// A new request replaces any pending delayed teleport for this player.
			if (task.containsKey(p)) {
				Bukkit.getScheduler().cancelTask(task.get(p));
				task.remove(p);
			}
			if (p.hasPermission("wildtp.wild")) {
				if (!cooldown.containsKey(p.getUniqueId().toString())) {
					// Delayed path, used when teleport-delay is positive and the player lacks
					// wildtp.bypass; otherwise the instant path below runs.
					if (timer > 0 && !p.hasPermission("wildtp.bypass")) {
						// Start time for the search loops below, which stop retrying after
						// timer*980 ms, just under the delay; a 5-second delay gives a 4900 ms
						// budget, spent inside this handler before the task is scheduled.
						long time = System.currentTimeMillis();
						double x = xmin + ((xmax - xmin) * new Random().nextDouble()),
								z = zmin + ((zmax - zmin) * new Random().nextDouble());
						Location originalLocation = p.getLocation();
						World w = p.getWorld();
						// With enabled set, the target is teleport-world, and originalLocation is
						// rebuilt in that world so the distance shown later is measured inside one
						// world.
						if (enabled) {
							w = getServer().getWorld(world);
							originalLocation = new Location(w, p.getLocation().getX(), p.getLocation().getY(),
									p.getLocation().getZ());
						}
						// Refuses a Nether target, or a player whose current world name does not
						// occur in the command-worlds string; this is a substring test, so a name
						// found anywhere in that string passes.
						if (w.getEnvironment().equals(World.Environment.NETHER)
								|| !worlds.contains(p.getWorld().getName())) {
							p.sendMessage(format(disabledWorld));
							return;
						}
						p.sendMessage(format(teleporting));
						Location teleportLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
						// In a normal world the spot is rerolled while it is water (if
						// no-teleport-in-water is set) and while check rejects its territory,
						// until both pass or the budget runs out; the last candidate is used
						// either way.
						if (w.getEnvironment().equals(World.Environment.NORMAL)) {
							boolean notWater = false, safe = false;
							if (factionsEnabled) {
								// Each outer pass does one step: while water is unconfirmed it
								// runs the inner water loop; otherwise it tests territory, and a
								// rejected spot is replaced with notWater cleared so the new spot
								// is water-checked again; a passing spot sets safe and ends the
								// loop.
								do {
									if (safe)
										break;
									else if (waterdisabled && !notWater) {
										do {
											if (notWater)
												break;
											else if (teleportLocation.getBlock().getType().toString()
													.contains("WATER"))
												teleportLocation = newLoc(w, false);
											else
												notWater = true;
										} while (time + timer * 980 > System.currentTimeMillis());
									} else if (!check(teleportLocation)) {
										teleportLocation = newLoc(w, false);
										notWater = false;
									} else
										safe = true;
								} while (time + timer * 980 > System.currentTimeMillis());
							} else {
								if (waterdisabled) {
									do {
										if (notWater)
											break;
										else if (teleportLocation.getBlock().getType().toString().contains("WATER"))
											teleportLocation = newLoc(w, false);
										else
											notWater = true;
									} while (time + timer * 980 > System.currentTimeMillis());
								}
							}
						} else if (w.getEnvironment().equals(World.Environment.THE_END)) {
							// End targets start at a random height; rerolls from newLoc keep a
							// random height too.
							teleportLocation = new Location(w, x, new Random().nextInt(256), z);
							if (factionsEnabled)
								do {
									if (check(teleportLocation))
										break;
									else
										teleportLocation = newLoc(w, true);
								} while (time + timer * 980 > System.currentTimeMillis());
							// A solid block at the spot moves it to the top of that column;
							// otherwise end stone is placed just below so the player lands on a
							// block.
							if (!teleportLocation.getBlock().getType().equals(Material.AIR))
								teleportLocation = w.getHighestBlockAt(teleportLocation).getLocation();
							else
								w.getBlockAt(teleportLocation.clone().subtract(0, 1, 0))
										.setType(Material.ENDER_STONE);
						}
						// origLoc and originalLocation are the same object, so the world change
						// below also applies to the distance computed in the task;
						// Location.distance requires both points in one world.
						final Location finalLoc = teleportLocation, origLoc = originalLocation;
						if (!teleportLocation.getWorld().equals(originalLocation.getWorld()))
							originalLocation.setWorld(teleportLocation.getWorld());
						final Location debugLoc = originalLocation;
						// Runs after timer seconds, at 20 ticks per second; the returned id is
						// what playerMove cancels.
						int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
							// Bukkit's Location.subtract changes finalLoc itself, so this tests
							// the block under the chosen spot and leaves finalLoc one lower; the
							// +2 then puts the player one above the chosen spot, and %y% reports
							// the lowered height. An air block there refuses the teleport.
							if (finalLoc.subtract(0, 1, 0).getBlock().getType() != Material.AIR) {
								if (enabled) {
									p.teleport(new Location(p.getServer().getWorld(world), finalLoc.getX(),
											finalLoc.getY() + 2, finalLoc.getZ()));
									p.sendMessage(format(message
											.replaceAll("%cords%",
													cordsformat
															.replaceAll("%x%", String.format("%.0f", finalLoc.getX()))
															.replaceAll("%y%", finalLoc.getBlockY() + "")
															.replaceAll("%z%", String.format("%.0f", finalLoc.getZ())))
											.replaceAll("%blocksaway%",
													(int) finalLoc.distance(origLoc) + "")
											.replaceAll("%world%", finalLoc.getWorld().getName())));
								} else {
									p.teleport(new Location(p.getWorld(), finalLoc.getX(), finalLoc.getY() + 2,
											finalLoc.getZ()));
									p.sendMessage(format(message
											.replaceAll("%cords%",
													cordsformat
															.replaceAll("%x%", String.format("%.0f", finalLoc.getX()))
															.replaceAll("%y%", finalLoc.getBlockY() + "")
															.replaceAll("%z%", String.format("%.0f", finalLoc.getZ())))
											.replaceAll("%blocksaway%",
													(int) finalLoc.distance(origLoc) + "")
											.replaceAll("%world%", finalLoc.getWorld().getName())));
								}
								// The cooldown starts only when the teleport happens, and the task
								// entry is cleared so movement no longer looks it up.
								task.remove(p);
								cooldown.put(p.getUniqueId().toString(), cooldownint);
							} else {
								p.sendMessage(format("&bWild&aTP &7>> &cInvalid teleport location!"));
								task.remove(p);
								// Operators and two player names listed here also receive the
								// worlds, coordinates and block type involved.
								if (p.isOp() || p.getName().equals("ExampleAdmin") || p.getName().equals("ExampleDev")) {
									p.sendMessage(format("&7----------&bWild&aTP &eLocation Debug&7----------"));
									p.sendMessage(format("&aWorld&7: &c" + debugLoc.getWorld().getName()));
									p.sendMessage(format("&aFinalWorld&7: &c" + finalLoc.getWorld().getName()));
									p.sendMessage(format("&aCoords&7: &eX&7:&c" + finalLoc.getX() + " &eY&7:&c" + finalLoc.getY() + " &eZ&7:&c" + finalLoc.getZ()));
									p.sendMessage(format("&aBlock&7: &c" + finalLoc.getBlock().getType()));
									p.sendMessage(format("&7----------&bWild&aTP &eLocation Debug&7----------"));
								}
							}
						}, timer * 20);
						task.put(p, taskId);
						// Replaces the stored Cooldowns section with the current map and writes
						// Storage.yml; this snapshot is taken at scheduling time, before the task
						// adds this player's cooldown.
						if (storageC.getConfigurationSection("Cooldowns") == null)
							storageC.createSection("Cooldowns", cooldown);
						else {
							storageC.set("Cooldowns", null);
							storageC.createSection("Cooldowns", cooldown);
						}
						save();
						task.put(p, taskId);
					} else {
						// Instant path: no water, territory or world-type checks; the player lands
						// one block above the highest block of a random column, and %x% and %z%
						// show the rolled values rounded to whole numbers.
						Random random = new Random();
						double x = xmin + ((xmax - xmin) * random.nextDouble()),
								z = zmin + ((zmax - zmin) * random.nextDouble());
						Location originalLocation = p.getLocation();
						Location teleportLocation = null;
						World w = p.getWorld();
						// With enabled, teleport-world is used without the command-worlds test;
						// otherwise the player's own world is used only if it appears in
						// command-worlds.
						if (enabled)
							w = getServer().getWorld(world);
						teleportLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
						if (teleportLocation.getWorld() != originalLocation.getWorld())
							originalLocation.setWorld(teleportLocation.getWorld());
						if (enabled) {
							p.teleport(new Location(w, teleportLocation.getX(), teleportLocation.getY() + 1,
									teleportLocation.getZ()));
							p.sendMessage(format(message.replaceAll("%cords%",
									cordsformat.replaceAll("%x%", String.format("%.0f", x))
											.replaceAll("%y%", teleportLocation.getBlockY() + "")
											.replaceAll("%z%", String.format("%.0f", z)))
									.replaceAll("%blocksaway%", (int) teleportLocation.distance(originalLocation) + "")
									.replaceAll("%world%", teleportLocation.getWorld().getName())));
							// Players holding wildtp.bypass get no cooldown here.
							if (!p.hasPermission("wildtp.bypass"))
								cooldown.put(p.getUniqueId().toString(), cooldownint);
						} else if (worlds.contains(p.getWorld().getName())) {
							p.teleport(new Location(p.getWorld(), teleportLocation.getX(),
									teleportLocation.getY() + 1, teleportLocation.getZ()));
							p.sendMessage(format(message.replaceAll("%cords%",
									cordsformat.replaceAll("%x%", String.format("%.0f", x))
											.replaceAll("%y%", teleportLocation.getBlockY() + "")
											.replaceAll("%z%", String.format("%.0f", z)))
									.replaceAll("%blocksaway%", (int) teleportLocation.distance(originalLocation) + "")
									.replaceAll("%world%", teleportLocation.getWorld().getName())));
							if (!p.hasPermission("wildtp.bypass"))
								cooldown.put(p.getUniqueId().toString(), cooldownint);
						} else
							p.sendMessage(format(disabledWorld));
					}
				} else
					p.sendMessage(
							format(inCooldown.replaceAll("%timeleft%", time(cooldown.get(p.getUniqueId().toString())))));
			} else
				p.sendMessage(format(noPermission));
		}
	}

	/**
	 * Handles the wild and wilderness labels for players with wildtp.wild: info, reload, clear and
	 * list are single-argument subcommands, and any other arguments run the same teleport flow as
	 * signClick. It returns true in every case, so Bukkit never prints the usage text; console
	 * senders only get a line on standard output.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player) sender;
			String noPermission = getConfig().getString("no-permission-message");
			if (p.hasPermission("wildtp.wild")) {
				if (label.equalsIgnoreCase("wild") || label.equalsIgnoreCase("wilderness")) {
					if (args.length == 1 && args[0].equalsIgnoreCase("info"))
						p.sendMessage(format("&bWild&aTP &7>> &6Made by &cExampleDev &6- Version &9"
								+ getDescription().getVersion()));
					else if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
						String reloadmsg = getConfig().getString("reload-message");
						if (p.hasPermission("wildtp.reload")) {
							// Rereads config.yml and refreshes the two settings cached in fields,
							// since only those would otherwise keep their old values.
							getConfig().options().copyDefaults(true);
							saveDefaultConfig();
							reloadConfig();
							cooldownint = getConfig().getInt("teleport-cooldown");
							factionsEnabled = getConfig().getBoolean("factions");
							p.sendMessage(format(reloadmsg));
						} else
							p.sendMessage(format(noPermission));
					} else if (args.length == 1 && args[0].equalsIgnoreCase("clear")) {
						if (p.hasPermission("wildtp.clear")) {
							// Empties the in-memory map only; Storage.yml keeps old entries until
							// the next save writes the map.
							cooldown.clear();
							p.sendMessage(format("&bWild&2TP &7>> &aCleared Cooldowns"));
						} else
							p.sendMessage(format(noPermission));
					} else if (args.length == 1 && args[0].equalsIgnoreCase("list"))
						p.sendMessage(format("&bWild&2TP &7>> &aCooldown List: " + cooldown));
					else {
						// Same settings, checks and search as in signClick; only the return values
						// differ, since this is a command handler.
						String cordsformat = getConfig().getString("cords-format"),
								disabledWorld = getConfig().getString("disabled-world"),
								worlds = getConfig().getString("command-worlds"),
								world = getConfig().getString("teleport-world"),
								teleporting = getConfig().getString("teleporting"),
								inCooldown = getConfig().getString("player-in-cooldown");
						boolean enabled = getConfig().getBoolean("enabled"),
								waterdisabled = getConfig().getBoolean("no-teleport-in-water");
						int timer = getConfig().getInt("teleport-delay"), xmin = getConfig().getInt("minimum-x"),
								xmax = getConfig().getInt("maximum-x"), zmin = getConfig().getInt("minimum-z"),
								zmax = getConfig().getInt("maximum-z");
						String message = getConfig().getString("teleported-message");
						if (task.containsKey(p)) {
							Bukkit.getScheduler().cancelTask(task.get(p));
							task.remove(p);
						}
						if (!cooldown.containsKey(p.getUniqueId().toString())) {
							if (timer > 0 && !p.hasPermission("wildtp.bypass")) {
								// Search budget is again timer*980 ms; with teleport-delay 3 the
								// loops give up after 2940 ms.
								long time = System.currentTimeMillis();
								double x = xmin + ((xmax - xmin) * new Random().nextDouble()),
										z = zmin + ((zmax - zmin) * new Random().nextDouble());
								Location originalLocation = p.getLocation();
								World w = p.getWorld();
								if (enabled) {
									w = getServer().getWorld(world);
									originalLocation = new Location(w, p.getLocation().getX(), p.getLocation().getY(),
											p.getLocation().getZ());
								}
								if (w.getEnvironment().equals(World.Environment.NETHER)
										|| !worlds.contains(p.getWorld().getName())) {
									p.sendMessage(format(disabledWorld));
									// Returning true after the refusal keeps Bukkit from adding
									// usage text.
									return true;
								}
								p.sendMessage(format(teleporting));
								Location teleportLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
								if (w.getEnvironment().equals(World.Environment.NORMAL)) {
									boolean notWater = false, safe = false;
									if (factionsEnabled) {
										do {
											if (safe)
												break;
											else if (waterdisabled && !notWater) {
												do {
													if (notWater)
														break;
													else if (teleportLocation.getBlock().getType().toString()
															.contains("WATER"))
														teleportLocation = newLoc(w, false);
													else
														notWater = true;
												} while (time + timer * 980 > System.currentTimeMillis());
											} else if (!check(teleportLocation)) {
												teleportLocation = newLoc(w, false);
												notWater = false;
											} else
												safe = true;
										} while (time + timer * 980 > System.currentTimeMillis());
									} else {
										if (waterdisabled) {
											do {
												if (notWater)
													break;
												else if (teleportLocation.getBlock().getType().toString()
														.contains("WATER"))
													teleportLocation = newLoc(w, false);
												else
													notWater = true;
											} while (time + timer * 980 > System.currentTimeMillis());
										}
									}
								} else if (w.getEnvironment().equals(World.Environment.THE_END)) {
									teleportLocation = new Location(w, x, new Random().nextInt(256), z);
									if (factionsEnabled)
										do {
											if (check(teleportLocation))
												break;
											else
												teleportLocation = newLoc(w, true);
										} while (time + timer * 980 > System.currentTimeMillis());
									if (!teleportLocation.getBlock().getType().equals(Material.AIR))
										teleportLocation = w.getHighestBlockAt(teleportLocation).getLocation();
									else
										w.getBlockAt(teleportLocation.clone().subtract(0, 1, 0))
												.setType(Material.ENDER_STONE);
								}
								final Location finalLoc = teleportLocation, origLoc = originalLocation;
								if (!teleportLocation.getWorld().equals(originalLocation.getWorld()))
									originalLocation.setWorld(teleportLocation.getWorld());
								final Location debugLoc = originalLocation;
								int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
									// As in signClick, subtract lowers finalLoc one block before
									// the teleport adds 2.
									if (finalLoc.subtract(0, 1, 0).getBlock().getType() != Material.AIR) {
										if (enabled) {
											p.teleport(new Location(p.getServer().getWorld(world), finalLoc.getX(),
													finalLoc.getY() + 2, finalLoc.getZ()));
											p.sendMessage(format(message
													.replaceAll("%cords%",
															cordsformat
																	.replaceAll("%x%", String.format("%.0f", finalLoc.getX()))
																	.replaceAll("%y%", finalLoc.getBlockY() + "")
																	.replaceAll("%z%", String.format("%.0f", finalLoc.getZ())))
													.replaceAll("%blocksaway%",
															(int) finalLoc.distance(origLoc) + "")
													.replaceAll("%world%", finalLoc.getWorld().getName())));
										} else {
											p.teleport(new Location(p.getWorld(), finalLoc.getX(),
													finalLoc.getY() + 2, finalLoc.getZ()));
											p.sendMessage(format(message
													.replaceAll("%cords%",
															cordsformat
																	.replaceAll("%x%", String.format("%.0f", finalLoc.getX()))
																	.replaceAll("%y%", finalLoc.getBlockY() + "")
																	.replaceAll("%z%", String.format("%.0f", finalLoc.getZ())))
													.replaceAll("%blocksaway%",
															(int) finalLoc.distance(origLoc) + "")
													.replaceAll("%world%", finalLoc.getWorld().getName())));
										}
										task.remove(p);
										// The cooldown value is cooldownint as last refreshed by
										// the reload subcommand.
										cooldown.put(p.getUniqueId().toString(), cooldownint);
									} else {
										p.sendMessage(format("&bWild&aTP &7>> &cInvalid teleport location!"));
										task.remove(p);
										if (p.isOp() || p.getName().equals("ExampleAdmin") || p.getName().equals("ExampleDev")) {
											p.sendMessage(format("&7----------&bWild&aTP &eLocation Debug&7----------"));
											p.sendMessage(format("&aWorld&7: &c" + debugLoc.getWorld().getName()));
											p.sendMessage(format("&aFinalWorld&7: &c" + finalLoc.getWorld().getName()));
											p.sendMessage(format("&aCoords&7: &eX&7:&c" + finalLoc.getX() + " &eY&7:&c" + finalLoc.getY() + " &eZ&7:&c" + finalLoc.getZ()));
											p.sendMessage(format("&aBlock&7: &c" + finalLoc.getBlock().getType()));
											p.sendMessage(format("&7----------&bWild&aTP &eLocation Debug&7----------"));
										}
									}
								}, timer * 20);
								task.put(p, taskId);
								// Snapshot of the map written at scheduling time, before this
								// teleport's cooldown exists.
								if (storageC.getConfigurationSection("Cooldowns") == null)
									storageC.createSection("Cooldowns", cooldown);
								else {
									storageC.set("Cooldowns", null);
									storageC.createSection("Cooldowns", cooldown);
								}
								save();
								task.put(p, taskId);
							} else {// Without task
								Random random = new Random();
								double x = xmin + ((xmax - xmin) * random.nextDouble()),
										z = zmin + ((zmax - zmin) * random.nextDouble());
								Location originalLocation = p.getLocation();
								Location teleportLocation = null;
								World w = p.getWorld();
								if (enabled)
									w = getServer().getWorld(world);
								teleportLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
								if (teleportLocation.getWorld() != originalLocation.getWorld())
									originalLocation.setWorld(teleportLocation.getWorld());
								if (enabled) {
									p.teleport(new Location(w, teleportLocation.getX(), teleportLocation.getY() + 1,
											teleportLocation.getZ()));
									p.sendMessage(format(message.replaceAll("%cords%",
											cordsformat.replaceAll("%x%", String.format("%.0f", x))
													.replaceAll("%y%", teleportLocation.getBlockY() + "")
													.replaceAll("%z%", String.format("%.0f", z)))
											.replaceAll("%blocksaway%",
													(int) teleportLocation.distance(originalLocation) + "")
											.replaceAll("%world%", teleportLocation.getWorld().getName())));
									if (!p.hasPermission("wildtp.bypass"))
										cooldown.put(p.getUniqueId().toString(), cooldownint);
								} else if (worlds.contains(p.getWorld().getName())) {
									p.teleport(new Location(p.getWorld(), teleportLocation.getX(),
											teleportLocation.getY() + 1, teleportLocation.getZ()));
									p.sendMessage(format(message.replaceAll("%cords%",
											cordsformat.replaceAll("%x%", String.format("%.0f", x))
													.replaceAll("%y%", teleportLocation.getBlockY() + "")
													.replaceAll("%z%", String.format("%.0f", z)))
											.replaceAll("%blocksaway%",
													(int) teleportLocation.distance(originalLocation) + "")
											.replaceAll("%world%", teleportLocation.getWorld().getName())));
									if (!p.hasPermission("wildtp.bypass"))
										cooldown.put(p.getUniqueId().toString(), cooldownint);
								} else
									p.sendMessage(format(disabledWorld));
							}
						} else
							p.sendMessage(format(
									inCooldown.replaceAll("%timeleft%", time(cooldown.get(p.getUniqueId().toString())))));
					}
				}
			} else
				p.sendMessage(format(noPermission));
		} else
			System.out.println("[WildTP] You can only send commands from in-game!");
		// Every sender and subcommand ends here with true.
		return true;
	}
}
