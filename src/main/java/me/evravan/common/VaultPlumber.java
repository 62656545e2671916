/*
 * Both lookups go through one generic helper, which asks the plugin's server for the registration
 * of a service class and unwraps its provider.
 */
package me.evravan.common;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hooks the providers that Vault registers with the server; null when none is registered.
 */
public class VaultPlumber {

    public static Permission setupPermissions(JavaPlugin plugin) {
        return setup(plugin, Permission.class);
    }

    public static Economy setupEconomy(JavaPlugin plugin) {
        return setup(plugin, Economy.class);
    }

    private static <T> T setup(JavaPlugin plugin, Class<T> service) {
        RegisteredServiceProvider<T> provider = plugin.getServer().getServicesManager().getRegistration(service);
        // getProvider is reached only when a registration exists, so a server without the service
        // gives null here, not an exception.
        return provider == null ? null : provider.getProvider();
    }
}
