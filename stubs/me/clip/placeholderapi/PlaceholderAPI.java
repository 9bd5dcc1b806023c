// Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI).
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI with no expansion installed: no placeholder of its own is filled.
 */
public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text;
    }
}
