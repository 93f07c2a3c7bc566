// Stand-in for a Minecraft server, written for this project: it loads plugins/*.jar through their
// plugin.yml and takes console lines (see README). It is not a real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's Server is an interface; here it is a class that loads the plugin jars and runs console
 * lines itself.
 */
public class Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<World> worlds = new ArrayList<World>(List.of(new World("world"), new World("world_nether"), new World("world_the_end")));
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	/** The console is an operator; what it is sent is printed as it is. */
	private final CommandSender console = new CommandSender() {
		public boolean hasPermission(String permission) {
			return pluginManager.permits(permission, true);
		}

		public void sendMessage(String message) {
			out.println(message);
		}
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	/** Loads and enables each plugins/*.jar of the server's folder. */
	public void start() throws Exception {
		File pluginsFolder = new File(folder, "plugins");
		File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			PluginDescriptionFile description = new PluginDescriptionFile(JavaPlugin.resource(jar, "plugin.yml"));
			ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(jar, new File(pluginsFolder, description.getName()), description);
			plugin.onEnable();
			plugins.add(plugin);
			out.println("Enabled " + description.getName() + " v" + description.getVersion());
		}
	}

	/** Runs one console line; false after stop. */
	public boolean run(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		switch (words[0]) {
			case "stop":
				for (JavaPlugin plugin : plugins) {
					plugin.onDisable();
				}
				return false;
			case "load":
				worlds.add(new World(words[1]));
				break;
			case "op":
				player(words[1]).setOp(true);
				break;
			case "as":
				command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			case "tp":
				Player player = player(words[1]);
				World world = worlds.stream().filter(w -> w.getName().equals(words[2])).findFirst().orElseThrow();
				Location to = new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
				PlayerTeleportEvent event = new PlayerTeleportEvent(player, player.getLocation(), to);
				pluginManager.callEvent(event);
				// The player goes wherever the handlers left the event's target, with no check for
				// a cancelled teleport.
				player.teleport(event.getTo());
				out.println(player.getName() + " is in " + event.getTo());
				break;
			default:
				command(console, words);
		}
		return true;
	}

	/** A player is made when first named, in the first world at 0 64 0. */
	private Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, new Location(worlds.get(0), 0, 64, 0), out));
	}

	private void command(CommandSender sender, String[] words) {
		for (JavaPlugin plugin : plugins) {
			ConfigurationSection command = plugin.getDescription().getCommand(words[0]);
			if (command != null) {
				String[] args = Arrays.copyOfRange(words, 1, words.length);
				if (!plugin.onCommand(sender, new Command(words[0]), words[0], args)) {
					sender.sendMessage(command.getString("usage").replace("<command>", words[0]));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command");
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				if (!server.run(line)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.run("stop");
	}
}
