/*
 * Runs a payday as a Runnable. For each online player it reads the player's salary from the
 * plugin's config and, failing that, the best salary among the player's groups through the Vault
 * permission provider. It adds the per-player bonus times the number of players online, multiplies
 * by the number of paydays, and deposits the result through Vault's economy with a message. A
 * total equal to ZERO_SALARY is neither deposited nor announced.
 */
package me.evravan.wiipay;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Pays every online player: the player's own salary when set, else the highest salary of the
 * player's groups, plus the bonus per online player.
 */
public class Payer implements Runnable {

    private final WiiPay plugin;

    public Payer(WiiPay plugin) {
        this.plugin = plugin;
    }

    public void run() {
        payAllOnlinePlayers();
    }

    public void payAllOnlinePlayers() {
        payAllOnlinePlayers(1);
    }

    public void payAllOnlinePlayers(int times) {
        FileConfiguration config = plugin.getConfig();
        Player[] players = plugin.getServer().getOnlinePlayers();
        for (Player player : players) {
            double salary = config.getDouble(WiiPay.CONF_TAG_SALARY + WiiPay.CONF_TAG_PLAYER + player.getName(), WiiPay.ZERO_SALARY);
            // A player salary equal to ZERO_SALARY, whether missing or set so, counts as unset and
            // the groups decide; any other value, negative included, is kept.
            if (salary == WiiPay.ZERO_SALARY) {
                World w = null;
                for (String group : plugin.getPermission().getPlayerGroups(w, player.getName())) {
                    // The maximum starts from ZERO_SALARY, so a group salary below it never wins;
                    // with groups vip 5 and admin 8 this gives 8.
                    salary = Math.max(salary, config.getDouble(WiiPay.CONF_TAG_SALARY + WiiPay.CONF_TAG_GROUP + group, WiiPay.ZERO_SALARY));
                }
            }
            // With salary 8, bonus 1 and three players online, one payday gives (8 + 1 * 3) * 1 =
            // 11, as Alex gets in the test.
            double pay = (salary + plugin.getBonusPerOnlinePlayer() * players.length) * times;
            if (pay != WiiPay.ZERO_SALARY) {
                WiiPay.getEconomy().depositPlayer(player.getName(), pay);
                WiiPay.sendWiiPayMessage(player, "You received " + pay + " " + plugin.getCurrency() + " from " + plugin.getServerName() + ".");
            }
        }
    }
}
