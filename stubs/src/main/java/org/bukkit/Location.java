// Stand-in for the Bukkit API, written for this project.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {
	private final World world;
	/**
	 * No yaw or pitch, unlike Bukkit's Location.
	 */
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public Vector toVector() {
		return new Vector(x, y, z);
	}

	@Override
	public String toString() {
		return world.getName() + " " + x + " " + y + " " + z;
	}
}
