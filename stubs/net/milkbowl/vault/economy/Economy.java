// Stand-in for the Vault API (net.milkbowl.vault.economy.Economy).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * An economy plug-in's accounts, as Vault hands them on.
 */
public interface Economy {
    double getBalance(OfflinePlayer player);

    /**
     * This returns nothing here; Vault's method gives an EconomyResponse.
     */
    void depositPlayer(OfflinePlayer player, double amount);
}
