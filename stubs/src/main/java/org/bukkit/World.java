// Stand-in for Bukkit's World: the plugin only passes it on as null.
package org.bukkit;

public interface World {
}
