// Stand-in for the Bukkit API, not the real one (see README): a plug-in that the stand-in server builds from its jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin implements Plugin {
	// what the plug-in being built is given, read by the field initialisers below
	private static Server loadingServer;
	private static PluginDescriptionFile loadingDescription;
	private static URLClassLoader loadingLoader;
	private static File loadingFolder;

	private final Server server = loadingServer;
	private final PluginDescriptionFile description = loadingDescription;
	private final URLClassLoader loader = loadingLoader;
	private final File dataFolder = loadingFolder;
	private FileConfiguration config;

	/** Builds the main class that the plugin.yml of file (a jar or a classes folder) names, its data folder in pluginsFolder. */
	public static JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader());
		Map<String, Object> yaml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yaml = new Yaml().load(in);
		}
		loadingServer = server;
		loadingLoader = loader;
		loadingDescription = new PluginDescriptionFile(yaml);
		loadingFolder = new File(pluginsFolder, loadingDescription.getName());
		return loader.loadClass(loadingDescription.getMain()).asSubclass(JavaPlugin.class).getDeclaredConstructor()
				.newInstance();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** A file of the plug-in's own jar, or null where it has none. */
	public InputStream getResource(String name) {
		URL url = loader.findResource(name);
		try {
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream defaults = getResource("config.yml");
		if (defaults != null)
			config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
	}

	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists())
			try (InputStream in = getResource("config.yml")) {
				dataFolder.mkdirs();
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
	}
}
