// Stand-in for the Bukkit API, written for this project.
package org.bukkit.permissions;

public record Permission(String name, PermissionDefault defaultValue) {
}
