// Stand-in for the Bukkit API, written for this project.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/** A file that is missing or can't be read gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		// Bad YAML throws here, where Bukkit logs it.
		try (InputStream in = new FileInputStream(file)) {
			return loadConfiguration(in);
		} catch (IOException e) {
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(InputStream in) {
		YamlConfiguration config = new YamlConfiguration();
		if (new Yaml().load(in) instanceof Map<?, ?> map) {
			config.setAll(map);
		}
		return config;
	}

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(toYaml(this));
	}

	private static Object toYaml(Object value) {
		// Only Vectors are serialized; Bukkit also serializes its other ConfigurationSerializable
		// types.
		if (value instanceof Vector vector) {
			return vector.serialize();
		}
		if (value instanceof ConfigurationSection section) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			section.getValues().forEach((key, child) -> map.put(key, toYaml(child)));
			return map;
		}
		return value;
	}
}
