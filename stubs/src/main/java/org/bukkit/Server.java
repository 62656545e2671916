// Stand-in for the Bukkit server with Vault: loads one plugin jar, enables it and takes console lines until stop.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Permission permission = new Permission();
    private final Economy economy = new Economy();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private Map<String, Map<String, Object>> commands;
    private JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    public Server() {
        servicesManager.register(Permission.class, permission);
        servicesManager.register(Economy.class, economy);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
            server.dispatch(line);
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File("plugins", (String) description.get("name")));
        plugin.onEnable();
        Thread.sleep(50); // the server ticks once before anyone may join
    }

    public void dispatch(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
            case "join":
                players.put(words[1], new Player(words[1]));
                permission.setPlayerGroups(words[1], Arrays.copyOfRange(words, 2, words.length));
                break;
            case "op":
                online(words[1]).setOp(true);
                break;
            case "as":
                command(online(words[1]), line.split(" ", 3)[2]);
                break;
            case "balance":
                console.sendMessage(words[1] + " has " + economy.getBalance(words[1]));
                break;
            default:
                command(console, line);
            }
        } catch (RuntimeException e) {
            console.sendMessage("Error in '" + line + "': " + e);
        }
    }

    private Player online(String name) {
        return Objects.requireNonNull(players.get(name), name + " is not online");
    }

    private void command(CommandSender sender, String line) {
        String[] words = line.split(" ");
        if (!commands.containsKey(words[0])) {
            sender.sendMessage("Unknown command");
        } else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            // Sends the usage text exactly as plugin.yml gives it, unlike Bukkit, which replaces
            // <command> with the label and sends each line separately.
            sender.sendMessage((String) commands.get(words[0]).get("usage"));
        }
    }

    public void stop() {
        // Only disables the plugin; its scheduled tasks keep running unless onDisable cancels
        // them, unlike Bukkit, which cancels a plugin's tasks when it disables the plugin.
        plugin.onDisable();
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Player[] getOnlinePlayers() {
        return players.values().toArray(new Player[0]);
    }
}
