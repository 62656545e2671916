/*
 * A Bukkit plugin that pays players on a timer through Vault and lets admins tune the pay with
 * /wiipay subcommands. onEnable gets the Vault permission and economy handles from VaultPlumber,
 * loads settings from the config into fields, then schedules a repeating asynchronous Payer task
 * that is given this plugin instance. Command handlers check their arguments, write interval and
 * salary keys into the plugin config and save it. The scheduled task's id in payerId is shared by
 * the synchronized start, stop and restart methods, and onDisable cancels it.
 */
package me.evravan.wiipay;

import java.util.Arrays;
import java.util.logging.Logger;

import me.evravan.common.VaultPlumber;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WiiPay extends JavaPlugin {

    public static String WIIPAY_MESSAGE_PREFIX = ChatColor.GOLD + "[" + ChatColor.DARK_GREEN + "WiiPay" + ChatColor.GOLD + "] ";
    /**
     * Config key fragments that are joined into salary paths, e.g. "salary." + "group." + "admin"
     * gives "salary.group.admin".
     */
    public final static String CONF_TAG_SALARY = "salary.";
    public static final String CONF_TAG_GROUP = "group.";
    public static final String CONF_TAG_PLAYER = "player.";
    public static final String CONF_TAG_SERVERNAME = "servername";
    public static final String DEFAULT_SERVERNAME = "craftserver.example";
    private static final String CONF_TAG_INTERVAL = "interval";
    public static final double PAY_AMOUNT = 101;
    /**
     * Converts an interval in seconds to scheduler ticks, e.g. the default 1200 seconds becomes
     * 24000 ticks.
     */
    private final static int SERVER_TICKS_PER_SECOND = 20;//granularity for delay times
    private static final int PAY_DELAY = 0;
    /**
     * Interval in seconds used when the config has no interval key; 1200 seconds is 20 minutes.
     */
    private static final int DEFAULT_INTERVAL = 1200;
    public static final double ZERO_SALARY = 0;
    private static final String DEFAULT_CURRENCY = "euro's";
    private static final String CONF_TAG_CURRENCY = "currency";
    public static final double DEFAULT_BONUS_PER_PLAYER = 0;
    public static final String CONF_TAG_BONUS_PER_PLAYER = "bonus-per-player";
    
    /**
     * Static Vault handles set in onEnable and shared with code that uses the static getters.
     */
    private static Permission permission = null;
    private static Economy economy = null;
    private static Chat chat = null;
    
    Logger logger = Logger.getLogger("WiiPay");
    private int payInterval;
    private String serverName;
    private String currency;
    private double bonusPerOnlinePlayer;

    /**
     * Id of the scheduled repeating task, kept so stopPayer can cancel it; it stays at the int
     * default of 0 until a task is first scheduled.
     */
    private int payerId;
    
    public void onEnable() {
        logger.info("Enabling Wiipay.");
        permission = VaultPlumber.setupPermissions(this);
        economy = VaultPlumber.setupEconomy(this);
        
        // The config must be loaded before startPayer, because startPayer reads payInterval.
        reloadConfig();
        startPayer();
    }
    
    @Override
    public void reloadConfig() {
        // Re-reads the config file, then writes the bundled default config only if no file exists
        // yet; each setting falls back to its constant when its key is missing.
        super.reloadConfig();
        this.saveDefaultConfig();
        FileConfiguration config = getConfig();
        this.payInterval = config.getInt(WiiPay.CONF_TAG_INTERVAL, DEFAULT_INTERVAL);
        this.serverName = config.getString(WiiPay.CONF_TAG_SERVERNAME, DEFAULT_SERVERNAME);
        this.currency = config.getString(WiiPay.CONF_TAG_CURRENCY, WiiPay.DEFAULT_CURRENCY);
        this.bonusPerOnlinePlayer = config.getDouble(WiiPay.CONF_TAG_BONUS_PER_PLAYER, DEFAULT_BONUS_PER_PLAYER);
    }

    public void onDisable() {
        stopPayer();
        logger.info("Disabling Wiipay.");
    }
    
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // Returning false lets Bukkit show the command's usage text; a bare /wiipay with no
        // subcommand lands here.
        if (!cmd.getName().equalsIgnoreCase("wiipay") || args.length < 1) {
            return false;
        }
        // Only players are permission-checked; the console and other non-player senders go
        // straight to the subcommands.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (!(permission.playerHas(player, "wiipay.admin") 
                    || permission.playerHas(player, "wiipay.*"))) {
                sendWiiPayMessage(sender, "You have no permission to set the wiipay settings.");
                return true;
            }
        }
        // Subcommands are matched case-sensitively, unlike the command name above; the handlers'
        // boolean results are ignored.
        if ("pay".equals(args[0])) {
            handlePay(args, sender);
        } else if ("interval".equals(args[0])) {
            handleSetInterval(args, sender);
        } else if ("setgroup".equals(args[0])) {
            handleSetGroupSalary(args, sender);
        } else if ("setuser".equals(args[0])) {
            handleSetPlayerSalary(args, sender);
        } else if("show".equals(args[0])){
            handleShowGroups(sender);
        } else if("list".equals(args[0])){
            handleListGroups(sender);
        }
        else {
            sendWiiPayMessage(sender, args[0] + " is not a valid wiipay subcommand. valid commands are: /wiipay interval|setgroup|setuser|list");
        }

        return true;
    }

    public Permission getPermission() {
        return permission;
    }
    public static Economy getEconomy() {
        return economy;
    }
    public static Chat getChat() {
        return chat;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getBonusPerOnlinePlayer() {
        return bonusPerOnlinePlayer;
    }

    public void setBonusPerOnlinePlayer(double bonusPerOnlinePlayer) {
        this.bonusPerOnlinePlayer = bonusPerOnlinePlayer;
    }
    
    /**
     * A task is scheduled only for a positive interval, so an interval of 0 or less leaves no task
     * running. The period is in ticks, e.g. 60 seconds gives 1200 ticks, and the task runs off the
     * main server thread.
     */
    private synchronized void startPayer() {
        // wait PAY_DELAY ticks after startup before the first payout.
        if(payInterval>0)
            payerId = getServer().getScheduler().scheduleAsyncRepeatingTask(this, new Payer(this), PAY_DELAY, payInterval*SERVER_TICKS_PER_SECOND);
    }
    private synchronized void stopPayer() {
        getServer().getScheduler().cancelTask(payerId);
    }
    /**
     * Cancelling before scheduling keeps one payer task running, now with the new interval.
     */
    private synchronized void restartPayer() {
        stopPayer();
        startPayer();
    }

    /**
     * The parsed value goes straight into payInterval. A bad number leaves the old interval in
     * place. A value below 1 stops the payer and stays in the field, but it is not saved, so the
     * saved interval comes back on the next config load.
     */
    private boolean handleSetInterval(String[] args, CommandSender sender) {
        if (args.length >= 2 && args[1] != null) {
            try {
                payInterval = Integer.parseInt(args[1]);
            } catch (NumberFormatException nfe) {
                sendWiiPayMessage(sender, "interval must be in seconds.  " + args[1] + " is not a number;");
                return false;
            }
            if (payInterval < 1) {
                sendWiiPayMessage(sender, "Interval of 0 and lower disables wiipay. Disabling wiipay.");
                stopPayer();
                return false;
            }
            // The new interval is saved before the restart, so it survives a reload or server
            // restart.
            getConfig().set(WiiPay.CONF_TAG_INTERVAL, payInterval);
            saveConfig();
            restartPayer();

            sendWiiPayMessage(sender, "Payment interval set to " + payInterval + "seconds.");
            return true;
        } else {
            sendWiiPayMessage(sender, "the right syntax is /wiipay interval <pay interval in seconds>");
            return false;
        }
    }

    private boolean handleShowGroups(CommandSender sender){
        
        World w = null;
        // Looks up the sender's groups by name, passing a null World to the permission handle.
        sendWiiPayMessage(sender, "player " + sender.getName() + "is in groups " + Arrays.asList(permission.getPlayerGroups(w, sender.getName())).toString());
     return true;   
    }
    
    private boolean handleListGroups(CommandSender sender){
        // Reads each known group's salary key and lists only groups with a nonzero salary. For
        // example, groups [admin, guest] with only salary.group.admin=50 give "admin=50.0". If
        // every salary is zero the message carries just the prefix.
        String groups[] = permission.getGroups();
        StringBuilder result = new StringBuilder();
        for (String group : groups){
            double salary = getConfig().getDouble(CONF_TAG_SALARY+CONF_TAG_GROUP+group, ZERO_SALARY);
            if(salary != ZERO_SALARY){
                result.append(ChatColor.GOLD + group + "=" + ChatColor.GREEN + salary + " ");
            }
        }
       
        sendWiiPayMessage(sender, result.toString());
     return true;   
        
    }
    
    /**
     * With a count such as "/wiipay pay 3", a new Payer runs payAllOnlinePlayers(3) on the
     * command's thread, apart from the scheduled task. Without a count, one payday runs.
     */
    private boolean handlePay(String[] args, CommandSender sender) {
        if (args.length >= 2 && args[1] != null) {
            int times = 1;
            try {
                times = Integer.parseInt(args[1]);
            } catch (NumberFormatException nfe) {
                sendWiiPayMessage(sender, "number of paydays must be a valid number " + args[1] + " is not a valid number;");
                return false;
            }

            if (times < 1) {
                sendWiiPayMessage(sender, "You cannot execute less than one wiipay day. Do /wiipay pay  or /wiipay pay 3");
                return false;
            }
            new Payer(this).payAllOnlinePlayers(times);
            return true;
        } else {
            sendWiiPayMessage(sender, "Starting one wiipay day by command.");
            new Payer(this).payAllOnlinePlayers();
            return true;
        }

    }

    private boolean handleSetGroupSalary(String[] args, CommandSender sender) {
        double salary = ZERO_SALARY;
        if (args.length >= 3 && args[1] != null && args[2] != null) {
            // The group must be in Vault's group list, matched case-sensitively. Any parsed double
            // is accepted, including zero or negative values; a zero salary hides the group from
            // list.
            if (!Arrays.asList(permission.getGroups()).contains(args[1])) {
                sendWiiPayMessage(sender, "The group " + args[1] + " does not exist.");
                return false;
            }

            try {
                salary = Double.parseDouble(args[2]);
            } catch (NumberFormatException nfe) {
                sendWiiPayMessage(sender, "pay amount must be a valid number.  " + args[2] + " is not a valid number;");
                return false;
            }

            getConfig().set(CONF_TAG_SALARY+CONF_TAG_GROUP + args[1], salary);
            saveConfig();

            sendWiiPayMessage(sender, "Salary for group " + args[1] + " set to " + salary);
            return true;
        } else {
            sendWiiPayMessage(sender, "the right syntax is /wiipay setgroup <groupname> <amount>");
            return false;
        }
    }

    private boolean handleSetPlayerSalary(String[] args, CommandSender sender) {
        double salary = ZERO_SALARY;
        if (args.length >= 3 && args[1] != null && args[2] != null) {

            // The player name is only checked to be non-blank; the salary is stored under that
            // exact name, with no check that such a player exists.
            if (args[1].trim().isEmpty()) {
                sendWiiPayMessage(sender, "A valid playername must be given.");
                return false;
            }

            try {
                salary = Double.parseDouble(args[2]);
            } catch (NumberFormatException nfe) {
                sendWiiPayMessage(sender, "pay amount must be a valid number.  " + args[2] + " is not a valid number;");
                return false;
            }

            getConfig().set(CONF_TAG_SALARY+CONF_TAG_PLAYER + args[1], salary);
            saveConfig();

            sendWiiPayMessage(sender, "Salary for player " + args[1] + " set to " + salary);
            return true;
        } else {
            sendWiiPayMessage(sender, "the right syntax is /wiipay setuser <playername> <amount>");
            return false;
        }
    }

    /**
     * Static so code without a plugin instance can send prefixed messages.
     */
    public static void sendWiiPayMessage(CommandSender sender, String message) {
        sender.sendMessage(WIIPAY_MESSAGE_PREFIX+message);
    }
}
