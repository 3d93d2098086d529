// Stand-in for the Bukkit API, not the real one (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where FileConfiguration is abstract and YamlConfiguration writes the file, this
 * stub class writes YAML itself in save.
 */
public class FileConfiguration extends ConfigurationSection {
	public class Options {
		private boolean copyDefaults;

		/** When on, save writes the defaults too. */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	private final Options options = new Options();

	public Options options() {
		return options;
	}

	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public void save(File file) throws IOException {
		Map<String, Object> map = new LinkedHashMap<>();
		if (options.copyDefaults && defaults != null)
			map.putAll(defaults.getValues(true));
		map.putAll(getValues(true));
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml().dump(map, out);
		}
	}
}
