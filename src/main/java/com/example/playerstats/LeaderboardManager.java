/*
 * Caches top-player lists per leaderboard type in memory and prints them to command senders. Every
 * lookup goes through getTopPlayers. It serves the cached list while the last full refresh is
 * younger than the update interval, and otherwise queries DatabaseManager and stores the result.
 * updateLeaderboards refreshes all four types at most once per interval and is the only code that
 * moves lastUpdate. Freshness for every cached list is therefore measured from the last full
 * refresh.
 */
package com.example.playerstats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class LeaderboardManager {
    private final PlayerStats plugin;
    private final Map<String, List<LeaderboardEntry>> cachedLeaderboards;
    /**
     * Starts at 0, so the first freshness check compares against the epoch.
     */
    private long lastUpdate;
    private int updateInterval;
    private int displayLimit;

    public LeaderboardManager(PlayerStats plugin) {
        this.plugin = plugin;
        this.cachedLeaderboards = new HashMap<>();
        reloadConfig();
    }

    public void reloadConfig() {
        // The config value is in seconds and is stored here as milliseconds. For example, 60
        // becomes 60000.
        updateInterval = plugin.getConfig().getInt("leaderboards.update-interval", 60) * 1000;
        displayLimit = plugin.getConfig().getInt("leaderboards.display-top", 10);
    }

    public void updateLeaderboards() {
        if (System.currentTimeMillis() - lastUpdate < updateInterval) {
            return;
        }

        // Update all leaderboard types
        getTopPlayers("kills", displayLimit, entries -> cachedLeaderboards.put("kills", entries));
        // Once the interval has passed, the freshness check inside getTopPlayers fails as well, so
        // each type is queried again from the database and its cache entry replaced.
        getTopPlayers("kdr", displayLimit, entries -> cachedLeaderboards.put("kdr", entries));
        getTopPlayers("blocks", displayLimit, entries -> cachedLeaderboards.put("blocks", entries));
        getTopPlayers("playtime", displayLimit, entries -> cachedLeaderboards.put("playtime", entries));

        // The database callbacks run synchronously, so all four lists are cached before the
        // timestamp is set.
        lastUpdate = System.currentTimeMillis();
    }

    private void updateLeaderboard(String type) {
        plugin.getDatabaseManager().getTopPlayers(type, displayLimit, entries -> {
            cachedLeaderboards.put(type, entries);
        });
    }

    public void getTopPlayers(String type, int limit, DatabaseManager.TopPlayersCallback callback) {
        // Keys are the type string exactly as passed, so the check is case-sensitive. On a hit the
        // limit argument is ignored: a list cached with 10 entries is returned even when 45 are
        // requested.
        if (cachedLeaderboards.containsKey(type) && 
            System.currentTimeMillis() - lastUpdate < updateInterval) {
            callback.onComplete(cachedLeaderboards.get(type));
            return;
        }

        // A miss stores its result but leaves lastUpdate unchanged. The entry's freshness is still
        // judged against the last full refresh.
        plugin.getDatabaseManager().getTopPlayers(type, limit, entries -> {
            cachedLeaderboards.put(type, entries);
            callback.onComplete(entries);
        });
    }

    public void displayLeaderboard(CommandSender sender, String type) {
        // Validation ignores case, but the type is passed on unchanged. "KILLS" is therefore
        // queried and cached under its own key, separate from "kills".
        if (!isValidLeaderboardType(type)) {
            sender.sendMessage(ChatColor.RED + "Invalid leaderboard type! Available types: kills, kdr, blocks, playtime");
            return;
        }

        getTopPlayers(type, displayLimit, entries -> {
            if (entries == null || entries.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "No data available for this leaderboard!");
                return;
            }

            // The header always shows the configured limit, even when fewer entries are listed.
            sender.sendMessage(ChatColor.GOLD + "=== Top " + displayLimit + " " + type.toUpperCase() + " ===");
            int rank = 1;
            for (LeaderboardEntry entry : entries) {
                String playerName = Bukkit.getOfflinePlayer(entry.getUuid()).getName();
                if (playerName == null) playerName = "Unknown";
                
                String value;
                switch (type.toLowerCase()) {
                    case "kdr":
                        value = String.format("%.2f K/D", entry.getValue());
                        break;
                    case "playtime":
                        long hours = (long)(entry.getValue() / 3600);
                        long minutes = (long)((entry.getValue() % 3600) / 60);
                        value = String.format("%dh %dm", hours, minutes);
                        break;
                    default:
                        value = String.format("%.0f", entry.getValue());
                }
                
                // Ranks start at 1 and increase by one per line, in the sorted order of the list.
                sender.sendMessage(String.format(ChatColor.YELLOW + "#%d " + ChatColor.WHITE + "%s: " + ChatColor.GOLD + "%s",
                    rank++, playerName, value));
            }
        });
    }

    private boolean isValidLeaderboardType(String type) {
        // Returns false for null, and otherwise accepts the four types in any letter case.
        return type != null && (
            type.equalsIgnoreCase("kills") ||
            type.equalsIgnoreCase("kdr") ||
            type.equalsIgnoreCase("blocks") ||
            type.equalsIgnoreCase("playtime")
        );
    }
}
