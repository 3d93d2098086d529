// Stand-in for the Bukkit API, not the real one (see README).
package org.bukkit.plugin;

public interface Plugin {
	PluginDescriptionFile getDescription();
}
