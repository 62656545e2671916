// Stand-in for Vault's Permission with a group plugin behind it: groups are given when a player joins; ops have every permission.
package net.milkbowl.vault.permission;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class Permission {
    private final Map<String, String[]> playerGroups = new ConcurrentHashMap<>();

    public void setPlayerGroups(String player, String[] groups) {
        playerGroups.put(player, groups);
    }

    public String[] getGroups() {
        return playerGroups.values().stream().flatMap(Arrays::stream).distinct().toArray(String[]::new);
    }

    public String[] getPlayerGroups(World world, String player) {
        return playerGroups.getOrDefault(player, new String[0]);
    }

    public boolean playerHas(Player player, String permission) {
        return player.isOp();
    }
}
