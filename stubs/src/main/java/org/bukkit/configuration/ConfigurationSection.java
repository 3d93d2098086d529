// Stand-in for the Bukkit API, not the real one (see README): paths are single keys here, and a nested map is a section.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection {
	protected final Map<String, Object> values = new LinkedHashMap<>();
	/** Where a key that is not set is read from, or null. */
	protected ConfigurationSection defaults;

	public Object get(String path) {
		return values.containsKey(path) || defaults == null ? values.get(path) : defaults.get(path);
	}

	/** The value as text, or null where there is none or it is a section. */
	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof ConfigurationSection ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/** A map becomes a section; null removes the key. */
	public void set(String path, Object value) {
		if (value instanceof Map)
			createSection(path, (Map<?, ?>) value);
		else if (value == null)
			values.remove(path);
		else
			values.put(path, value);
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return isConfigurationSection(path) ? (ConfigurationSection) get(path) : null;
	}

	public ConfigurationSection createSection(String path, Map<?, ?> map) {
		ConfigurationSection section = new ConfigurationSection();
		map.forEach((key, value) -> section.set(String.valueOf(key), value));
		values.put(path, section);
		return section;
	}

	/** The keys set here and their values; deep gives nested sections as plain maps too. */
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> map = new LinkedHashMap<>();
		values.forEach((key, value) -> map.put(key,
				deep && value instanceof ConfigurationSection ? ((ConfigurationSection) value).getValues(true) : value));
		return map;
	}
}
