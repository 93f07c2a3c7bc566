// Stand-in for the Bukkit API, written for this project.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** What a plug-in's plugin.yml says of it. */
public class PluginDescriptionFile {
	private final YamlConfiguration yaml;

	public PluginDescriptionFile(InputStream in) {
		yaml = YamlConfiguration.loadConfiguration(in);
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	/** The properties of a command that the plug-in declares, or null when it declares none of that name. */
	public ConfigurationSection getCommand(String name) {
		return yaml.getConfigurationSection("commands." + name);
	}
}
