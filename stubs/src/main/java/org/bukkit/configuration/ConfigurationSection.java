// Stand-in for the Bukkit API, written for this project.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.util.Vector;

/** A tree of values; a path names a value below this section, its keys joined by dots. */
public class ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/** The section that holds the last key of the path, or null when it is missing and not to be created. */
	private ConfigurationSection parentOf(String path, boolean create) {
		ConfigurationSection section = this;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1 && section != null; i++) {
			Object child = section.values.get(keys[i]);
			if (!(child instanceof ConfigurationSection) && create) {
				child = new ConfigurationSection();
				section.values.put(keys[i], child);
			}
			section = child instanceof ConfigurationSection ? (ConfigurationSection) child : null;
		}
		return section;
	}

	private static String lastKey(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public Object get(String path) {
		ConfigurationSection parent = parentOf(path, false);
		return parent == null ? null : parent.values.get(lastKey(path));
	}

	public void set(String path, Object value) {
		parentOf(path, true).values.put(lastKey(path), value);
	}

	/** The keys and values directly in this section. */
	public Map<String, Object> getValues() {
		return values;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path, boolean def) {
		return get(path) instanceof Boolean value ? value : def;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection section ? section : null;
	}

	public Vector getVector(String path) {
		return get(path) instanceof Vector vector ? vector : null;
	}

	/** Replaces what stood at the path with an empty section. */
	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = new ConfigurationSection();
		set(path, section);
		return section;
	}

	/** Replaces what stood at the path with a section of the map's entries. */
	public ConfigurationSection createSection(String path, Map<?, ?> map) {
		ConfigurationSection section = createSection(path);
		section.setAll(map);
		return section;
	}

	/** Sets the map's entries here; a map in it becomes a section, or a Vector where its "==" key says so. */
	public void setAll(Map<?, ?> map) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (e.getValue() instanceof Map<?, ?> child && "Vector".equals(child.get("=="))) {
				set(e.getKey().toString(), Vector.deserialize(child));
			} else if (e.getValue() instanceof Map<?, ?> child) {
				createSection(e.getKey().toString(), child);
			} else {
				set(e.getKey().toString(), e.getValue());
			}
		}
	}
}
