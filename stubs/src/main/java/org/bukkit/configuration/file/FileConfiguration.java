// Stand-in for the Bukkit API, written for this project.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
	private ConfigurationSection defaults;

	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	/** A path missing here is looked up in the defaults. */
	@Override
	public String getString(String path) {
		String value = super.getString(path);
		return value == null && defaults != null ? defaults.getString(path) : value;
	}

	public abstract String saveToString();

	public void save(File file) throws IOException {
		Files.writeString(file.toPath(), saveToString());
	}
}
