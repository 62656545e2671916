// Stand-in for Vault's Economy with an economy plugin behind it: balances kept in memory.
package net.milkbowl.vault.economy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Economy {
    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    public void depositPlayer(String player, double amount) {
        balances.merge(player, amount, Double::sum);
    }

    public double getBalance(String player) {
        return balances.getOrDefault(player, 0.0);
    }
}
