// Stand-in for the Bukkit API, not the real one (see README): the state of a block that is no sign.
package org.bukkit.block;

public class BlockState {
}
