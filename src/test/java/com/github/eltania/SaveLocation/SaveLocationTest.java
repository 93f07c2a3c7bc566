/*
 * Runs the SaveLocation plugin jar against the Server class in a temporary folder, feeding it
 * console lines and checking the printed replies and the plugin's config.yml and data.yml. Each
 * test calls start first. A "stop" line followed by another start acts as a restart on the same
 * folder, so anything the plugin saved on disable is read back. writeConfig must come before start
 * for the plugin to begin with that config.
 */
package com.github.eltania.SaveLocation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Drives the stand-in server of stubs/ with console lines, with target/SaveLocation.jar in its plugins folder.
 */
class SaveLocationTest {
	@TempDir
	Path dir;
	/**
	 * Collects everything the server prints; run empties it before each batch, so an assertion
	 * sees only the replies to its own lines.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	void start() throws Exception {
		Files.createDirectories(dir.resolve("plugins"));
		// REPLACE_EXISTING lets start run a second time on the same folder after a stop, when the
		// jar is already in place.
		Files.copy(Path.of("target/SaveLocation.jar"), dir.resolve("plugins/SaveLocation.jar"), StandardCopyOption.REPLACE_EXISTING);
		server = new Server(dir.toFile(), new PrintStream(out, true));
		server.start();
	}

	String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString();
	}

	/**
	 * file("") is the data folder itself, which writeConfig creates before the plugin has ever
	 * run.
	 */
	Path file(String name) {
		return dir.resolve("plugins/SaveLocation/" + name);
	}

	void writeConfig(String yaml) throws IOException {
		Files.createDirectories(file(""));
		Files.writeString(file("config.yml"), yaml);
	}

	/**
	 * Reads data.yml from disk on each call, so it sees only what the plugin has already saved;
	 * the path is player.world, and a path without a vector throws NullPointerException.
	 */
	double savedX(String path) {
		return YamlConfiguration.loadConfiguration(file("data.yml").toFile()).getVector(path).getX();
	}

	@Test
	void startWritesConfig() throws Exception {
		start();
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml").toFile());
		assertEquals("0.2.1", config.getString("SaveLocation.version"));
		for (String world : new String[] {"world", "world_nether", "world_the_end"}) {
			assertTrue(config.getBoolean("worlds." + world, false), world);
		}
	}

	@Test
	void teleportSavesAndRestores() throws Exception {
		start();
		run("op Steve"); // an operator is not exempt while useExemptPermission is off
		// Steve begins in world at 0 64 0, so both moves into or within world_nether keep their
		// targets.
		assertTrue(run("tp Steve world_nether 10 70 5").contains("Steve is in world_nether 10.0 70.0 5.0"));
		assertTrue(run("tp Steve world_nether 20 70 5").contains("Steve is in world_nether 20.0 70.0 5.0"));
		// Entering world again is sent back to 0 64 0, where Steve stood when he first left it.
		assertTrue(run("tp Steve world 1 2 3").contains("Steve is in world 0.0 64.0 0.0"));
		run("stop");
		start();
		// After the restart the target becomes 20 70 5, where Steve last left world_nether, so the
		// saved data outlived the stop.
		assertTrue(run("tp Steve world_nether 0 0 0").contains("Steve is in world_nether 20.0 70.0 5.0"));
	}

	@Test
	void mistakenCommands() throws Exception {
		start();
		assertTrue(run("saveloc").contains("Usage: /savelocation <help|reload|purge|activate|deactivate>"));
		// An unknown subcommand gives a longer usage line with argument hints, unlike the bare
		// "saveloc" above.
		String unknown = run("savelocation bogus");
		assertTrue(unknown.contains("[SaveLocation] Command not recognised."));
		assertTrue(unknown.contains("/savelocation <help|reload|purge [player]|activate [world]|deactivate [world]>"));
		assertTrue(run("saveloc RELOAD").contains("[SaveLocation] Reloaded."));
	}

	@Test
	void helpShowsOnlyPermittedCommands() throws Exception {
		start();
		assertTrue(run("saveloc help").contains("/saveloc purge {player}"));
		// Steve is not an operator, so help lists nothing for him; §c is the code that
		// ChatColor.RED prints.
		String refused = run("as Steve saveloc help");
		assertTrue(refused.contains("Steve: \u00A7cYou don't have permission for any SaveLocation commands."));
		assertFalse(refused.contains("purge {player}"));
	}

	@Test
	void reloadReadsConfigAgain() throws Exception {
		start();
		// Leaving world_nether at 10 70 5 stores that position for Steve.
		run("tp Steve world_nether 10 70 5", "tp Steve world 1 2 3");
		// Turns world_nether off by editing the file; the reload then makes the plugin read the
		// change.
		Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("world_nether: true", "world_nether: false"));
		run("saveloc reload");
		// With the world off, entering it is not redirected, and leaving it again does not
		// overwrite the stored 10.
		assertTrue(run("tp Steve world_nether 7 7 7").contains("Steve is in world_nether 7.0 7.0 7.0"));
		run("tp Steve world 1 2 3");
		assertEquals(10.0, savedX("Steve.world_nether"));
	}

	@Test
	void purge() throws Exception {
		start();
		run("tp Steve world_nether 10 70 5");
		// Removing Steve's entry also drops his world position, so the next teleport keeps its
		// target.
		assertTrue(run("saveloc purge Steve").contains("[SaveLocation] Location data deleted for Steve."));
		assertTrue(run("tp Steve world 1 2 3").contains("Steve is in world 1.0 2.0 3.0"));
		assertTrue(run("saveloc purge Nobody").contains("[SaveLocation] Nobody did not have a data entry."));
		assertTrue(run("saveloc purge").contains("[SaveLocation] Location data deleted."));
		assertFalse(Files.exists(file("data.yml")));
	}

	@Test
	void activateAndDeactivate() throws Exception {
		start();
		assertTrue(run("saveloc activate").contains("Please provide a world to run that command on."));
		// World names match regardless of case; the reply uses the world's own name.
		assertTrue(run("saveloc activate WORLD").contains("Already active for world: world"));
		run("tp Steve world_nether 10 70 5", "tp Steve world 1 2 3");
		assertTrue(run("saveloc deactivate world_nether").contains("Deactivated for world world_nether"));
		assertTrue(run("saveloc deactivate world_nether").contains("Already inactive for world: world_nether"));
		// Deactivating does not rewrite config.yml at once; the file says false only after the
		// stop.
		assertTrue(Files.readString(file("config.yml")).contains("world_nether: true"));
		// The change still applies at once: entering world_nether keeps its target and leaving it
		// saves nothing.
		assertTrue(run("tp Steve world_nether 7 7 7").contains("Steve is in world_nether 7.0 7.0 7.0"));
		run("tp Steve world 1 2 3");
		assertEquals(10.0, savedX("Steve.world_nether"));
		run("stop");
		assertTrue(Files.readString(file("config.yml")).contains("world_nether: false"));
		start();
		assertTrue(run("saveloc activate world_nether").contains("Activated for world: world_nether"));
		assertTrue(Files.readString(file("config.yml")).contains("world_nether: true"));
		run("load mines"); // loaded after the config was read, so counted as active
		assertTrue(run("saveloc activate mines").contains("Already active for world: mines"));
		assertTrue(run("saveloc deactivate mines").contains("Deactivated for world mines"));
	}

	@Test
	void nonOperatorIsRefused() throws Exception {
		start();
		assertTrue(run("as Steve saveloc reload").contains("Steve: \u00A7cYou do not have permission to run this command."));
		assertTrue(run("op Steve", "as Steve saveloc reload").contains("Steve: \u00A7a[SaveLocation] Reloaded."));
	}

	/** Switched off, or a version that gives neither 0, 10 nor 20: teleports save and restore nothing. */
	@ParameterizedTest
	@ValueSource(strings = {"SaveLocation: {version: 0.2.1, active: false}", "SaveLocation: {version: 3.0}"})
	void inactiveConfigSavesNothing(String config) throws Exception {
		writeConfig(config);
		start();
		run("tp Steve world_nether 10 70 5");
		assertTrue(run("tp Steve world 1 2 3").contains("Steve is in world 1.0 2.0 3.0"));
		assertFalse(Files.exists(file("data.yml")));
	}

	@Test
	void exemptPlayerIsSavedButNotMoved() throws Exception {
		// With useExemptPermission on, an operator Steve counts as exempt: his positions are still
		// saved, but he is not redirected.
		writeConfig("SaveLocation: {version: 0.2.1}\nPermissions: {useExemptPermission: true}\n");
		start();
		run("op Steve", "tp Steve world_nether 10 70 5");
		assertTrue(run("tp Steve world 1 2 3").contains("Steve is in world 1.0 2.0 3.0"));
		assertEquals(10.0, savedX("Steve.world_nether"));
	}
}
