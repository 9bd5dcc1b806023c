// Stand-in for the Paper server API (org.bukkit.OfflinePlayer).
package org.bukkit;

/**
 * A player who may not be online; the name is null for one who never joined.
 */
public interface OfflinePlayer {
    String getName();
}
