// Stand-in for the Bukkit API, written for this project.
package org.bukkit;

public enum ChatColor {
	RED('c'), GREEN('a'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
