/*
 * Saves a player's position in the world they leave and, when they enter another world, moves them
 * to the position saved for it. The constructor registers the listener with the plugin, so
 * constructing it is enough to receive events.
 */
package com.github.eltania.SaveLocation;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public class SaveLocationListener implements Listener {
	
	SaveLocation p;
	
	public SaveLocationListener(SaveLocation main) {
		this.p = main;
		Bukkit.getPluginManager().registerEvents(this, main);
	}

	/**
	 * HIGHEST runs after lower-priority handlers, so this handler's setTo has the final say over
	 * theirs.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void catchTeleport(PlayerTeleportEvent e) {
		
		
		if(!this.p.active) return;
		
		//This is how we tell the difference between a world teleport and a normal teleport.
		Location from = e.getFrom();
		Location to = e.getTo();
		// Same-world teleports are ignored; only moves between worlds are handled.
		if (from.getWorld() == to.getWorld()) {
			return;
		} else {
			if (this.p.getActiveInWorld(from.getWorld())) {
				if (this.p.locationStore.getConfigurationSection(e.getPlayer().getName()) == null) {
					this.p.locationStore.createSection(e.getPlayer().getName());
				}
				// Only the coordinates are stored under "player.world", and the file is written on
				// every world change.
				this.p.locationStore.set(e.getPlayer().getName() + "." + from.getWorld().getName(), from.toVector());
				this.p.saveLocationStore();
				this.p.log.info("[SaveLocation] Saving " + e.getPlayer().getName() + "'s location in: " + from.getWorld().getName());
			}
			// Exempt players still have their departure saved but are not redirected.
			if (this.p.exemptPermission && e.getPlayer().hasPermission("savelocation.exempt")) {
				return;
			}
			if (this.p.getActiveInWorld(to.getWorld())) {
				ConfigurationSection playerData = this.p.locationStore.getConfigurationSection(e.getPlayer().getName());
				if (playerData != null) {
					Vector v = playerData.getVector(to.getWorld().getName());
					if (v != null) {
						// The saved vector becomes a location in the target world, replacing the
						// teleport destination.
						e.setTo(v.toLocation(to.getWorld()));
						this.p.log.info("[SaveLocation] Restored " + e.getPlayer().getName() + "'s location in: " + to.getWorld().getName());
					}
				}
			}
		}
	}
}
