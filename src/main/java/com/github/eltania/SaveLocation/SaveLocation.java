/*
 * A Bukkit plugin main class that holds the settings from config.yml (master switch, permission
 * defaults, exempt option and a per-world on/off map) and a separate data.yml store of player
 * positions per world, and handles the /savelocation command. onEnable creates the listener, makes
 * sure the data folder and config file exist, loads the config into fields, writes it back if the
 * file was new, loads the position store, and then registers permissions. The listener reads these
 * fields and the store directly. Commands change the world map and the store, and onDisable writes
 * the config back.
 */
package com.github.eltania.SaveLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SaveLocation extends JavaPlugin {
    Logger log = Logger.getLogger("SaveLocation");
    /**
     * Master switch read from SaveLocation.active; the listener does nothing while it is false.
     */
    boolean active;
	/**
	 * Picks the default of every permission registered in onEnable: OP when true, FALSE otherwise.
	 */
	boolean opsDefaultPermissions;
	/**
	 * Controls both whether savelocation.exempt is registered and whether the listener checks it.
	 */
	boolean exemptPermission;
	/**
	 * Keys are World objects for the worlds loaded when the config was read, and for worlds deactivated
	 * since. On save they are written out by world name.
	 */
	HashMap<World, Boolean> worldsActive = new HashMap<World, Boolean>();
	SaveLocationListener listener;
	/**
	 * In-memory copy of data.yml: one section per player name, each mapping a world name to a
	 * saved vector; null until reloadLocationStore first runs.
	 */
	FileConfiguration locationStore = null;
	File locationStoreFile = null;
	
    public void onEnable() {
    	//Initialize listener
    	this.listener = new SaveLocationListener(this);
    	
    	//Config files!
    	File data = this.getDataFolder();
		if (!data.isDirectory()) {
			if (!data.mkdirs()) {
				log.severe("[SaveLocation] Plugin directory could not be created. Plugin inactive.");
				this.active = false;
			}
		}
		File configFile = new File(this.getDataFolder(), "config.yml");
		// Becomes false only when createNewFile returns without throwing, so a new empty file is
		// later filled by saveConfiguration.
		boolean existed = true;
		if (!configFile.exists()) {
			try {
				configFile.createNewFile();
				existed = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		this.loadConfiguration();
		
		if (!existed) {
			this.saveConfiguration();
		}
		
		this.reloadLocationStore();
		
		//Register permissions.
		PermissionDefault def;
		// This reads the value loadConfiguration just set, so the config must be loaded before
		// permissions are registered.
		if (opsDefaultPermissions) {
			def = PermissionDefault.OP;
		} else {
			def = PermissionDefault.FALSE;
		}
		PluginManager pm = Bukkit.getServer().getPluginManager();
		pm.addPermission(new Permission("savelocation.reload", def));
		pm.addPermission(new Permission("savelocation.purge", def));
		pm.addPermission(new Permission("savelocation.activate", def));
		if (this.exemptPermission) {
			pm.addPermission(new Permission("savelocation.exempt", def));
		}
		
    	log.info("[SaveLocation] Ashbrook");
    }
    
    public void loadConfiguration() {
    	FileConfiguration config = this.getConfig();
		String ver = config.getString("SaveLocation.version");
		// Keeps only the digits of the version string, so "1.2" becomes 12; a version with no
		// digits makes parseInt throw NumberFormatException.
		int version = Integer.parseInt(ver.replaceAll("[^0-9]", ""));
		log.info(Integer.toString(version));
		// version / 10 is already integer division, so floor changes nothing: 12 gives 10, 2 gives
		// 0, and "1.2.3" (123) gives 120, which reaches default and leaves every field unchanged.
		version = (int) (Math.floor(version / 10) * 10);
		log.info(Integer.toString(version));
		switch (version) {
			case 0:
			case 10:
			case 20:
				this.active = config.getBoolean("SaveLocation.active", true);
				
				this.opsDefaultPermissions = config.getBoolean("Permissions.defaultOpPermissions", true);
				this.exemptPermission = config.getBoolean("Permissions.useExemptPermission", false);
				// Null when the config has no worlds section, in which case every loaded world
				// counts as active.
				ConfigurationSection worldSettings = config.getConfigurationSection("worlds");
				//Creates a map of all the worlds and whether the plugin is enabled for them.
				List<World> worlds = Bukkit.getWorlds();
				// Only worlds loaded when this runs get entries; put overwrites existing ones, and
				// entries for other worlds stay in the map.
				for (World world : worlds) {
					if (worldSettings != null) {
						this.worldsActive.put(world, worldSettings.getBoolean(world.getName(), true));
					} else {
						this.worldsActive.put(world, true);
					}
				}
			default:
				break;
		}
    }

    public void saveConfiguration() {
    	FileConfiguration config = this.getConfig();
		config.set("SaveLocation.active", this.active);
		// The plugin's own version is written, so the next load parses that value in the switch
		// above.
		config.set("SaveLocation.version", this.getDescription().getVersion());
		config.set("Permissions.defaultOpPermissions", this.opsDefaultPermissions);
		config.set("Permissions.useExemptPermission", this.exemptPermission);
		
		//Convert worldsActive to a hashmap of world name strings to booleans.
		HashMap<String, Object> tempWorlds = new HashMap<String, Object>();
		// World objects cannot be stored in YAML, so the map is re-keyed by world name.
		for (World w : this.worldsActive.keySet()) {
			tempWorlds.put(w.getName(), this.worldsActive.get(w));
		}
		// Replaces any earlier worlds section, so only names of worlds now in the map are written.
		config.createSection("worlds", tempWorlds);
		
		File configFile = new File(this.getDataFolder(), "config.yml");
		try {
			config.save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void onDisable() {
    	// Deactivate changes the world map without saving, so that change reaches config.yml here
    	// or at the next saveConfiguration.
    	this.saveConfiguration();
    	log.info("[SaveLocation] Disabled.");
    }
    
    /**
     * Worlds with no entry, such as those loaded after the config was read, count as active.
     */
    public boolean getActiveInWorld(World w) {
    	if (this.worldsActive.containsKey(w)) {
    		return this.worldsActive.get(w);
    	} else {
    		return true;
    	}
    }
    
    public void reloadLocationStore() {
    	// The file object is only created on the first call; later reloads re-read the same file.
    	if (this.locationStore == null) {
    		this.locationStoreFile = new File(this.getDataFolder(), "data.yml");
    	}
    	this.locationStore = YamlConfiguration.loadConfiguration(this.locationStoreFile);

        // Look for defaults in the jar
        InputStream defConfigStream = this.getResource("data.yml");
        if (defConfigStream != null) {
        	YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
        	this.locationStore.setDefaults(defConfig);
        }
    }
    
    public FileConfiguration getLocationStore() {
    	if (this.locationStore == null) {
    		this.reloadLocationStore();
    	}
    	return this.locationStore;
    }
    
    public void saveLocationStore() {
    	if (this.locationStore == null || this.locationStoreFile == null) {
    		log.info("[SaveLocation] LocStore or file were null, returning...");
    		return;
    	}
    	try {
    		this.locationStore.save(this.locationStoreFile);
    	} catch (IOException ex) {
    		log.log(Level.SEVERE, "Could not save data to " + this.locationStoreFile, ex);
        }
    }
    
    /**
     * The following section is dedicated to handling Minecraft commands.
     * This is called when a command from the plugin is run.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String command, String[] args) {
    	if(cmd.getName().equalsIgnoreCase("savelocation") || cmd.getName().equalsIgnoreCase("saveloc")){
    		SaveLocCommand c;
    		// With no arguments the usage line is shown and control falls through to return false.
    		if (args.length < 1) { //If there aren't any further arguments
    			this.senderMessage(sender, "Usage: /savelocation <help|reload|purge|activate|deactivate>", ChatColor.RED);
    		} else {
    			try { //This tries to convert what should be a SaveLocCommand
    				// Enum constants are lowercase, so lowercasing makes the subcommand
    				// case-insensitive; unknown names make valueOf throw.
    				c = SaveLocCommand.valueOf(args[0].toLowerCase());
    			} catch (IllegalArgumentException ex) { //This catches exceptions from invalid commands.
    				this.senderMessage(sender, "[SaveLocation] Command not recognised.", ChatColor.RED);
    				return false;
    			}
    			//Aww yiss now we got ourselves a SaveLocCommand c
    			switch (c) {
    			case reload:
    				if (reportPermissions(sender, "savelocation.reload")) {
    					// The store is re-read, then reloadConfig re-reads config.yml, then
    					// loadConfiguration copies it into the fields; permissions registered in
    					// onEnable are not registered again here.
    					this.reloadLocationStore();
    					this.reloadConfig();
    					this.loadConfiguration();
    					this.senderMessage(sender, "[SaveLocation] Reloaded.", ChatColor.GREEN);
    					return true;
    				}
    				break;
    			case purge:
    				if (reportPermissions(sender, "savelocation.purge")) {
    					if (args.length == 1) {
    						// With no player name the whole data file is deleted and reloaded,
    						// leaving an empty store; if the delete fails nothing is sent and the
    						// method returns false.
    						if (this.locationStoreFile.delete()) {
    							this.reloadLocationStore();
    							this.senderMessage(sender, "[SaveLocation] Location data deleted.", ChatColor.RED);
        						return true;
    						}
    					} else {
    						if (this.locationStore.getConfigurationSection(args[1]) != null) {
    							// Replaces the player's section with an empty one in memory only;
    							// the file changes at the next saveLocationStore.
    							this.locationStore.createSection(args[1]);
    							this.senderMessage(sender, "[SaveLocation] Location data deleted for " + args[1] + ".", ChatColor.RED);
    						} else {
    							this.senderMessage(sender, "[SaveLocation] " + args[1] + " did not have a data entry.", ChatColor.RED);
    						}
    					}
    				}
    				break;
    			case activate:
    				if (this.reportPermissions(sender, "savelocation.activate")) {
    					World setWorld = null;
    					if (!(sender instanceof Player)) {
    						if (args.length == 2) {
    							// Matches world names case-insensitively; if several match, the
    							// last one wins.
    							for (World w : Bukkit.getWorlds()) {
    								if (w.getName().equalsIgnoreCase(args[1])) {
    									setWorld = w;
    								}
    							}
    						} else {
    							this.senderMessage(sender, "[SaveLocation] Please provide a world to run that command on.", ChatColor.WHITE);
    						}
    					} else {
    						Player player = (Player) sender;
    						if (args.length == 2) {
    							for (World w : Bukkit.getWorlds()) {
    								if (w.getName().equalsIgnoreCase(args[1])) {
    									setWorld = w;
    								}
    							}
    						} else {
    							setWorld = player.getWorld();
    						}
    					}
    					// An unknown world name, or a console sender with no world given, ends
    					// here and returns false.
    					if (setWorld == null) {
    						return false;
    					}
    					//This block activates the plugin in the world and makes sure the change is saved.
    					if (this.getActiveInWorld(setWorld)) {
    						this.senderMessage(sender, "[SaveLocation] Already active for world: " + setWorld.getName() , ChatColor.YELLOW);
							return true;
    					} else {
    						this.worldsActive.put(setWorld, true);
    						// Activation is written to config.yml at once.
    						this.saveConfiguration();
    						this.senderMessage(sender, "[SaveLocation] Activated for world: " + setWorld.getName() , ChatColor.YELLOW);
    						return true;
    					}
    				}
    				break;
    			case deactivate:
    				// Deactivation uses the same permission as activation.
    				if (!this.reportPermissions(sender, "savelocation.activate")) {
    					break;
    				}
					World setWorld = null;
					if (!(sender instanceof Player)) {
						if (args.length == 2) {
							for (World w : Bukkit.getWorlds()) {
								if (w.getName().equalsIgnoreCase(args[1])) {
									setWorld = w;
								}
							}
						} else {
							this.senderMessage(sender, "[SaveLocation] Please provide a world to run that command on.", ChatColor.WHITE);
						}
					} else {
						Player player = (Player) sender;
						if (args.length == 2) {
							for (World w : Bukkit.getWorlds()) {
								if (w.getName().equalsIgnoreCase(args[1])) {
									setWorld = w;
								}
							}
						} else {
							setWorld = player.getWorld();
						}
					}
					if (setWorld == null) {
						return false;
					}
					//This block deactivates the plugin in the world.
					if (!this.getActiveInWorld(setWorld)) {
						this.senderMessage(sender, "[SaveLocation] Already inactive for world: " + setWorld.getName() , ChatColor.YELLOW);
						return true;
					} else {
						this.worldsActive.put(setWorld, false);
						this.senderMessage(sender, "[SaveLocation] Deactivated for world " + setWorld.getName() , ChatColor.YELLOW);
						// Each branch returns, so control never falls into help.
						return true;
					}
    			// Lists only the commands the sender may use; deactivate has no line of its own
    			// since it shares the activate permission.
    			case help:
					boolean commandShown = false;
    				this.senderMessage(sender, "[SaveLocation] Help:", ChatColor.YELLOW);
    				this.senderMessage(sender, "/savelocation and /saveloc are interchangeable.", ChatColor.GREEN);
    				this.senderMessage(sender, "Arguments: [required] {optional}", ChatColor.GREEN);
    				
    				if (sender.hasPermission("savelocation.reload")) {
    					this.senderMessage(sender, "/savelocation reload", ChatColor.YELLOW);
    					this.senderMessage(sender, "Reloads config and data files from disk.", ChatColor.GREEN);
    					commandShown = true;
    				}
    				if (sender.hasPermission("savelocation.purge")) {
    					this.senderMessage(sender, "/saveloc purge {player}", ChatColor.YELLOW);
    					this.senderMessage(sender, "Deletes all data or data for one player.", ChatColor.GREEN);
    					commandShown = true;
    				}
    				if (sender.hasPermission("savelocation.activate")) {
    					this.senderMessage(sender, "/saveloc activate {world}", ChatColor.YELLOW);
    					this.senderMessage(sender, "Activates SL on your current or a specified world.", ChatColor.GREEN);
    					commandShown = true;
    				}
    				if (!commandShown) {
    					this.senderMessage(sender, "You don't have permission for any SaveLocation commands.", ChatColor.RED);
    				}
    				break;
    			}
    		}
    	}
    	// Every path that does not return earlier ends here with false, including help and failed
    	// permission checks.
    	return false;
    }
    
    /**
     * Checks if a CommandSender has permission to run a category of commands, and tells them if they don't.
     * @param sender
     * @param permission
     * @return true if they have permission, false if they don't.
     */
    public boolean reportPermissions(CommandSender sender, String permission) {
    	if(!sender.hasPermission(permission)) {
    		this.senderMessage(sender, "You do not have permission to run this command.", ChatColor.RED);
    		return false;
    	}
    	return true;
    }
    
    public void senderMessage(CommandSender sender, String message, ChatColor color) {
    	// Colour codes are added only for players; other senders get plain text.
    	if (sender instanceof Player) {
    		sender.sendMessage(color + message);
    	} else {
    		sender.sendMessage(message);
    	}
    }

    /**
     * Class for storing SaveLocation commands.
     */
	public enum SaveLocCommand {
    	/**
    	 * Lowercase constant names let valueOf match the lowercased first argument.
    	 */
    	reload,
    	purge,
    	activate,
    	deactivate,
    	help;
    }
}
