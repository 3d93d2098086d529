// Stand-in for the Bukkit API, not the real one (see README).
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
	public static String translateAlternateColorCodes(char code, String text) {
		return text.replaceAll(Pattern.quote(String.valueOf(code)) + "(?=[0-9A-FK-ORa-fk-or])", "\u00A7");
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("\u00A7[0-9A-FK-ORa-fk-or]", "");
	}
}
