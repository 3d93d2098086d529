/*
 * Drives WildTP end to end: each test writes plugins/WildTP files under a fresh temporary folder,
 * starts a server that loads the plug-in from target/classes, joins players and feeds it console
 * lines, then advances the scheduler tick by tick and checks players' messages, positions, the
 * saved files and the plug-in's cooldown map. The fields hold one server and plug-in per start
 * call, so a test that calls start again works on a new server over the same folder. Twenty ticks
 * make one second of plug-in time.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of WildTP, loaded by the stand-in server as its console does and driven by console lines. */
class WildTPTest {
	/**
	 * JUnit gives each test its own empty folder, so files from one test never reach another.
	 */
	@TempDir
	File dir;
	/**
	 * Replaced by each start call; the old server is not stopped first, so its onDisable does not
	 * run.
	 */
	Server server;
	WildTP plugin;

	Path data(String name) throws Exception {
		// Creates the data folder first so files can be written before the plug-in exists; for
		// example data("Storage.yml") is plugins/WildTP/Storage.yml inside the test folder.
		return Files.createDirectories(dir.toPath().resolve("plugins/WildTP")).resolve(name);
	}

	void start(String... config) throws Exception {
		startWith(new String[] { "target/classes" }, config);
	}

	/** Starts as the console does, with these lines as plugins/WildTP/config.yml where any are given. */
	void startWith(String[] args, String... config) throws Exception {
		// With no lines given the plug-in writes its own default config, which the first test
		// checks for teleport-delay: 5.
		if (config.length > 0)
			Files.write(data("config.yml"), Arrays.asList(config));
		// args end with the plug-in's class folder and may begin with --factions VERSION, which
		// registers a Factions plug-in of that version before WildTP is enabled.
		server = Server.start(dir, args);
		plugin = (WildTP) server.getPluginManager().getPlugin("WildTP");
	}

	/**
	 * The line is NAME WORLD [op] PERMISSION..., so its first word is the name to look the player
	 * up by; each player joins at x 0, z 0, one block above the column's top, which is y 65 in
	 * world.
	 */
	Player join(String line) {
		server.handle("join " + line);
		return server.getPlayer(line.split(" ")[0]);
	}

	/**
	 * Each tick runs what the scheduler has due, so 20 calls stand for one second.
	 */
	void ticks(int count) {
		for (int i = 0; i < count; i++)
			server.getScheduler().tick();
	}

	/**
	 * Throws an index error when the player has been sent nothing, since size - 1 is then -1.
	 */
	static String last(Player player) {
		return player.messages.get(player.messages.size() - 1);
	}

	/**
	 * Captures what run prints to standard output, such as console messages and plug-in log lines;
	 * the finally restores the real stream even when run throws, so later tests still print
	 * normally.
	 */
	static String printed(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** Where the player stands: on a block that is not air, in air. */
	static void assertOnSurface(Player player) {
		Location at = player.getLocation();
		assertEquals(Material.AIR, at.getBlock().getType());
		// subtract moves the location itself, so it is read for the block beneath only after the
		// air check above.
		assertFalse(at.subtract(0, 1, 0).getBlock().getType() == Material.AIR);
	}

	/**
	 * Bounds are inclusive; the failure message gives the x and z that were found.
	 */
	static void assertInside(Location at, int minimumX, int maximumX, int minimumZ, int maximumZ) {
		assertTrue(at.getX() >= minimumX && at.getX() <= maximumX && at.getZ() >= minimumZ && at.getZ() <= maximumZ,
				at.getX() + " " + at.getZ());
	}

	@Test
	void enableSavesTheConfigRestoresCooldownsAndCountsThemDown() throws Exception {
		// The cooldown map is keyed by this id, so the player joined as Alice must carry it for
		// the stored 90 seconds to apply; 90 seconds reads as 1 min, 30 sec.
		UUID alice = UUID.nameUUIDFromBytes("Alice".getBytes(StandardCharsets.UTF_8));
		Files.writeString(data("Storage.yml"), "Cooldowns:\n  " + alice + ": 90\n");
		start();
		assertTrue(Files.readString(data("config.yml")).contains("teleport-delay: 5"));
		Player player = join("Alice world wildtp.wild");
		server.handle("Alice /wild");
		assertEquals("You can use /wild again in 1 min, 30 sec.", last(player));
		// One second later the count is expected down to 89.
		ticks(20);
		server.handle("Alice /wild");
		assertEquals("You can use /wild again in 1 min, 29 sec.", last(player));
	}

	@Test
	void disableSavesTheCooldownsInTheFormThatEnableReads() throws Exception {
		// With a one-second delay the teleport is done after 20 ticks and the cooldown starts at
		// 300, the count then looked for in the log and in Storage.yml.
		start("teleport-delay: 1");
		Player alice = join("Alice world wildtp.wild");
		server.handle("Alice /wild");
		ticks(20);
		// stop runs onDisable, and the console strips colour codes from what it prints.
		String log = printed(server::stop);
		assertTrue(log.contains("[Console] WildTP » Saved: {" + alice.getUniqueId() + "=300}"), log);
		assertTrue(Files.readString(data("Storage.yml")).contains("Cooldowns: {" + alice.getUniqueId() + ": 300}"));
	}

	@Test
	void wildTeleportsAfterTheDelayAndStartsTheCooldown() throws Exception {
		// A two-second delay is 40 ticks: after 39 Alice is still at spawn x 0, and the 40th moves
		// her.
		start("teleport-delay: 2", "minimum-x: 100", "maximum-x: 200", "minimum-z: -50", "maximum-z: 50");
		Player alice = join("Alice world wildtp.wild");
		server.handle("Alice /wild");
		assertEquals("Teleporting, do not move...", last(alice));
		ticks(39);
		assertEquals(0, alice.getLocation().getX());
		ticks(1);
		assertInside(alice.getLocation(), 100, 200, -50, 50);
		assertOnSurface(alice);
		assertTrue(last(alice).matches("Teleported to X: \\d+, Y: \\d+, Z: -?\\d+ in world, \\d+ blocks away\\."), last(alice));
		assertEquals(300, plugin.cooldown.get(alice.getUniqueId().toString()));

		// In world the ground at z 0 is 64 + round(8 sin(x/20)), so every x from -50 to -10 has
		// ground at most 60 and water up to 62; at x -30 the ground is 56, and the stone set at y
		// 63 makes the only column whose top is not water, so with no-teleport-in-water Bob must
		// land at x -30.
		start("teleport-delay: 1", "no-teleport-in-water: true", "minimum-x: -50", "maximum-x: -10", "minimum-z: 0", "maximum-z: 0");
		server.getWorld("world").setType(-30, 63, 0, Material.STONE);
		Player bob = join("Bob world wildtp.wild");
		server.handle("Bob /wild");
		ticks(20);
		assertEquals(-30, bob.getLocation().getX());
		assertTrue(last(bob).matches("Teleported to X: -30, Y: \\d+, Z: 0 .*"), last(bob));
	}

	@Test
	void wildAtOnceGoesIntoTheTeleportWorldWhenEnabledWithACooldownOnlyWithoutBypass() throws Exception {
		// No teleport-delay line and no ticks here, yet Alice is expected moved at once; with
		// wildtp.bypass the cooldown map stays empty.
		start("minimum-x: 100", "maximum-x: 200", "minimum-z: 100", "maximum-z: 200");
		Player alice = join("Alice world wildtp.wild wildtp.bypass");
		server.handle("Alice /wild");
		assertInside(alice.getLocation(), 100, 200, 100, 200);
		assertOnSurface(alice);
		assertTrue(last(alice).matches("Teleported to X: \\d+, Y: \\d+, Z: \\d+ in world, \\d+ blocks away\\."), last(alice));
		assertTrue(plugin.cooldown.isEmpty());

		// Bob starts in world_the_end and, with enabled and teleport-world set, is expected in
		// world with a 300-second cooldown since he lacks the bypass.
		start("enabled: true", "teleport-world: world", "teleport-delay: 0");
		Player bob = join("Bob world_the_end wildtp.wild");
		server.handle("Bob /wild");
		assertEquals("world", bob.getWorld().getName());
		assertEquals(300, plugin.cooldown.get(bob.getUniqueId().toString()));
	}

	@Test
	void wildIsRefusedInANetherWorldAndInWorldsNotNamed() throws Exception {
		// world_nether is listed yet still refused, so listing a nether world does not lift the
		// refusal.
		start("command-worlds: [world, world_nether]");
		Player nether = join("Nora world_nether wildtp.wild");
		server.handle("Nora /wild");
		assertEquals("You cannot use /wild in this world.", last(nether));

		start("command-worlds: [world_nether]");
		// Neither the plain player nor one with wildtp.bypass may use /wild in an unlisted world,
		// and 100 ticks later neither has moved.
		for (Player player : List.of(join("Alice world_the_end wildtp.wild"), join("Bob world_the_end wildtp.wild wildtp.bypass"))) {
			Location before = player.getLocation();
			server.handle(player.getName() + " /wild");
			ticks(100);
			assertEquals("You cannot use /wild in this world.", last(player));
			assertEquals(before.getX(), player.getLocation().getX());
		}
	}

	@Test
	void wildInTheEndPutsEndStoneBeneathASpotOverAir() throws Exception {
		// In world_the_end the island lies only where x² + z² < 1600, at y 40 to 60, so the column
		// at x 500, z 500 is all air and the end stone found two blocks below Alice must have been
		// placed there.
		start("teleport-delay: 1", "minimum-x: 500", "maximum-x: 500", "minimum-z: 500", "maximum-z: 500");
		Player alice = join("Alice world_the_end wildtp.wild");
		server.handle("Alice /wild");
		ticks(20);
		Location at = alice.getLocation();
		assertEquals(500, at.getX());
		assertEquals(Material.ENDER_STONE, at.subtract(0, 2, 0).getBlock().getType());
	}

	@Test
	void aSpotWithAirBeneathIsInvalidWithTheDebugForTheNamesListed() throws Exception {
		// At x 5, z 5 the ground is 64 + round(8 sin 0.25 cos 0.25) = 66, so the stone set at y
		// 200 is the column's top with air beneath it.
		start("teleport-delay: 1", "minimum-x: 5", "maximum-x: 5", "minimum-z: 5", "maximum-z: 5");
		World world = server.getWorld("world");
		world.setType(5, 200, 5, Material.STONE);
		// Both ask in the same tick; only ExampleAdmin gets debug lines, eight messages in all
		// with FinalWorld and Block among them, while Bob stays at spawn.
		Player admin = join("ExampleAdmin world wildtp.wild"), bob = join("Bob world wildtp.wild");
		server.handle("ExampleAdmin /wild");
		server.handle("Bob /wild");
		ticks(20);
		assertEquals("WildTP >> Invalid teleport location!", last(bob));
		assertEquals(0, bob.getLocation().getX());
		assertEquals("WildTP >> Invalid teleport location!", admin.messages.get(1));
		assertEquals("FinalWorld: world", admin.messages.get(4));
		assertEquals("Block: AIR", admin.messages.get(6));
		assertEquals(8, admin.messages.size());
	}

	@Test
	void cooldownRefusesWildUntilTheCountdownEndsIt() throws Exception {
		// A two-second cooldown is told as 2 sec right after the teleport, and after 60 more ticks
		// /wild starts a new teleport.
		start("teleport-delay: 1", "teleport-cooldown: 2");
		Player alice = join("Alice world wildtp.wild");
		server.handle("Alice /wild");
		ticks(20);
		server.handle("Alice /wild");
		assertEquals("You can use /wild again in 2 sec.", last(alice));
		ticks(60);
		server.handle("Alice /wild");
		assertEquals("Teleporting, do not move...", last(alice));
	}

	@Test
	void timeLeftIsToldInDaysHoursMinutesAndSeconds() throws Exception {
		// Worked examples: 93784 = 86400 + 7200 + 180 + 4 gives 1 day, 2 hours, 3 min, 4 sec; 7205
		// keeps a zero minute between its hours and seconds; 60 starts at minutes and 59 has
		// seconds only.
		start();
		assertEquals("1 day(s), 2 hour(s), 3 min, 4 sec", plugin.time(93784));
		assertEquals("2 hour(s), 0 min, 5 sec", plugin.time(7205));
		assertEquals("1 min, 0 sec", plugin.time(60));
		assertEquals("59 sec", plugin.time(59));
	}

	@Test
	void movingAFewBlocksCancelsTheWaitingTeleport() throws Exception {
		start();
		Player alice = join("Alice world wildtp.wild");
		// Only x changes below, so the distance moved is the x offset: 1 block keeps the wait, 6
		// blocks cancels it, and 200 ticks later Alice is still where she moved to.
		double y = alice.getLocation().getY();
		server.handle("Alice /wild");
		server.handle("move Alice 1 " + y + " 0");
		assertEquals("Teleporting, do not move...", last(alice));
		server.handle("move Alice 6 " + y + " 0");
		assertEquals("Teleport canceled: you moved.", last(alice));
		ticks(200);
		assertEquals(6, alice.getLocation().getX());
	}

	@Test
	void aSignWithTheSignTextDoesWhatWildDoes() throws Exception {
		start("teleport-delay: 1", "minimum-x: 100", "maximum-x: 200", "minimum-z: 100", "maximum-z: 200");
		Player alice = join("Alice world wildtp.wild");
		// This sign text carries colour code 2 and differs in case from the [Wild] sign Bob clicks
		// later, and both are expected to count; the [Home] sign and the block at 0 60 0, which is
		// stone under the ground and no sign, give Alice no message.
		server.handle("sign 3 70 3 \u00A72[WILD]");
		server.handle("sign 4 70 3 [Home]");
		server.handle("click Alice 4 70 3");
		server.handle("click Alice 0 60 0");
		assertTrue(alice.messages.isEmpty());
		server.handle("click Alice 3 70 3");
		assertEquals("Teleporting, do not move...", last(alice));
		ticks(20);
		assertInside(alice.getLocation(), 100, 200, 100, 200);
		// A second click right after the teleport meets the cooldown, as /wild would.
		server.handle("click Alice 3 70 3");
		assertTrue(last(alice).startsWith("You can use /wild again in"));
	}

	@Test
	void infoTellsTheVersionOfPluginYml() throws Exception {
		start();
		Player alice = join("Alice world wildtp.wild");
		server.handle("Alice /wilderness info");
		assertEquals("WildTP >> Made by ExampleDev - Version 1.0", last(alice));
	}

	@Test
	void reloadReadsTheEditedConfigWithPermissionOnly() throws Exception {
		start();
		Player alice = join("Alice world wildtp.wild wildtp.reload"), bob = join("Bob world wildtp.wild");
		// Changes the teleport message in the saved file after start, so seeing the new text after
		// reload shows the file was read again.
		Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("Teleporting, do not move...", "Off you go"));
		server.handle("Bob /wild reload");
		assertEquals("You do not have permission to do that.", last(bob));
		server.handle("Alice /wild reload");
		assertEquals("WildTP config reloaded.", last(alice));
		server.handle("Alice /wild");
		assertEquals("Off you go", last(alice));
	}

	@Test
	void clearWithPermissionEmptiesTheCooldownsThatListShows() throws Exception {
		start("teleport-delay: 1");
		// Only Alice holds wildtp.clear, so Bob's clear is refused before the list shows Alice's
		// 300-second entry.
		Player alice = join("Alice world wildtp.wild wildtp.clear"), bob = join("Bob world wildtp.wild");
		server.handle("Alice /wild");
		ticks(20);
		server.handle("Bob /wild clear");
		assertEquals("You do not have permission to do that.", last(bob));
		server.handle("Alice /wild list");
		assertEquals("WildTP >> Cooldown List: {" + alice.getUniqueId() + "=300}", last(alice));
		server.handle("Alice /wild clear");
		assertEquals("WildTP >> Cleared Cooldowns", last(alice));
		server.handle("Alice /wild list");
		assertEquals("WildTP >> Cooldown List: {}", last(alice));
	}

	@Test
	void withoutWildPermissionCommandAndSignAreRefused() throws Exception {
		start();
		// Bob has no permissions after his world name, so both the command and the sign click are
		// refused, and nothing else is sent to him.
		Player bob = join("Bob world");
		server.handle("Bob /wild");
		assertEquals("You do not have permission to do that.", last(bob));
		server.handle("sign 3 70 3 [Wild]");
		server.handle("click Bob 3 70 3");
		assertEquals(List.of("You do not have permission to do that.", "You do not have permission to do that."), bob.messages);
	}

	@Test
	void wildAtTheConsoleIsOnlyForPlayers() throws Exception {
		start();
		// From the console the refusal is looked for in standard output rather than in a player's
		// messages.
		assertTrue(printed(() -> server.handle("/wild")).contains("[WildTP] You can only send commands from in-game!"));
	}

	@Test
	void factionsZonesAreCheckedThroughTheApiThatTheVersionPicks() throws Exception {
		// Each version runs through the same checks; the plug-in is expected to set useUUID only
		// for the one containing 1.6.
		for (String version : List.of("1.6.9.5-U0.2.1", "2.14.0")) {
			startWith(new String[] { "--factions", version, "target/classes" }, "factions: true", "teleport-delay: 1",
					"no-teleport-in-water: true", "minimum-x: 0", "maximum-x: 255", "minimum-z: 0", "maximum-z: 15");
			assertEquals(version.contains("1.6"), plugin.useUUID);
			// Claims go by chunk, coordinate shifted right by 4: safezone takes chunk 1 (x 16 to
			// 31), warzone chunk 2 and Rebels chunk 3, all in z chunk 0, while chunk 0 stays
			// wilderness.
			server.handle("claim safezone 16 0");
			server.handle("claim warzone 32 0");
			server.handle("claim Rebels 48 0");
			World world = server.getWorld("world");
			for (int zones = 0; zones < 8; zones++) {
				// The three bits switch the zone options; for example zones 5 allows wilderness
				// and warzone but not safezone. With all off every spot passes, and the Rebels
				// chunk passes only then.
				boolean wilderness = (zones & 1) != 0, safezone = (zones & 2) != 0, warzone = (zones & 4) != 0;
				plugin.getConfig().set("wilderness", wilderness);
				plugin.getConfig().set("safezone", safezone);
				plugin.getConfig().set("warzone", warzone);
				assertEquals(wilderness || zones == 0, plugin.check(new Location(world, 5, 64, 5)));
				assertEquals(safezone || zones == 0, plugin.check(new Location(world, 20, 64, 5)));
				// x 47 is still chunk 2, the warzone, since 47 >> 4 is 2.
				assertEquals(warzone || zones == 0, plugin.check(new Location(world, 47, 64, 15)));
				assertEquals(zones == 0, plugin.check(new Location(world, 50, 64, 0)));
			}
			// Rebels now hold chunks 4 to 15 as well, so after the reload /wild is expected to
			// land in chunk 0, x 0 to 15.
			for (int x = 64; x < 256; x += 16)
				server.handle("claim Rebels " + x + " 0");
			plugin.reloadConfig();
			Player alice = join("Alice world wildtp.wild");
			server.handle("Alice /wild");
			ticks(20);
			assertInside(alice.getLocation(), 0, 15, 0, 15);
		}
	}
}
