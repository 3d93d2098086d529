// Stand-in for the Bukkit API, not the real one (see README): marks a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
