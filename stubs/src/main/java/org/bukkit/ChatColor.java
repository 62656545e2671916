// Stand-in for Bukkit's ChatColor: the colours the plugin uses, each printed as the section sign and its code.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), DARK_GREEN('2'), GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
