/*
 * Stores per-player statistics in one YAML file in the plugin's data folder, under keys of the
 * form "players.<uuid>.<field>". The constructor loads that file into an in-memory configuration.
 * Saves write a player's fields into that configuration and then write the whole configuration
 * back to disk. Loads and leaderboard queries read only the in-memory copy. Leaderboard queries
 * scan every stored player, compute one number per player, sort the numbers in descending order
 * and pass the top entries to a callback on the calling thread before returning.
 */
package com.example.playerstats;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DatabaseManager {
    private final PlayerStats plugin;
    private File dataFile;
    private FileConfiguration dataConfig;

    public DatabaseManager(PlayerStats plugin) {
        this.plugin = plugin;
        initialize();
    }

    public void initialize() {
        // If the file does not exist, saveResource copies the bundled default playerdata.yml into
        // the data folder. The false flag means an existing file is never overwritten.
        dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
        if (!dataFile.exists()) {
            plugin.saveResource("playerdata.yml", false);
        }
        reloadData();
    }

    /**
     * Re-reads the file from disk and replaces the in-memory configuration. Any values that were
     * set but never written, for example after a failed save, are discarded.
     */
    public void reloadConfig() {
        reloadData();
    }

    private void reloadData() {
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public void savePlayerData(PlayerData data) {
        String uuid = data.getPlayerUUID().toString();
        // The path ends with a dot so that field names can be appended directly, giving keys like
        // "players.<uuid>.kills".
        String path = "players." + uuid + ".";

        dataConfig.set(path + "kills", data.getKills());
        dataConfig.set(path + "deaths", data.getDeaths());
        dataConfig.set(path + "blocks_mined", data.getBlocksMined());
        dataConfig.set(path + "playtime", data.getPlaytime());
        
        // Save achievements
        dataConfig.set(path + "achievements", null);
        // Clearing the section first means achievements no longer present in the PlayerData do not
        // linger in the file. Each achievement is stored as a name-to-count pair.
        for (Map.Entry<String, Integer> entry : data.getAchievements().entrySet()) {
            dataConfig.set(path + "achievements." + entry.getKey(), entry.getValue());
        }

        // Save custom stats
        dataConfig.set(path + "custom_stats", null);
        for (Map.Entry<String, Double> entry : data.getCustomStats().entrySet()) {
            dataConfig.set(path + "custom_stats." + entry.getKey(), entry.getValue());
        }

        try {
            // Writes the entire file, not just this player, on every call. On an IOException the
            // error is logged and the values stay in memory only.
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save player data for " + uuid, e);
        }
    }

    public PlayerData loadPlayerData(UUID playerUUID) {
        // Always returns a fresh object and never null. A player with no stored entry gets zero
        // for every counter through the getter defaults.
        PlayerData data = new PlayerData(playerUUID);
        String path = "players." + playerUUID.toString() + ".";

        data.setKills(dataConfig.getInt(path + "kills", 0));
        data.setDeaths(dataConfig.getInt(path + "deaths", 0));
        data.setBlocksMined(dataConfig.getInt(path + "blocks_mined", 0));
        data.setPlaytime(dataConfig.getLong(path + "playtime", 0));

        // Load achievements
        if (dataConfig.contains(path + "achievements")) {
            // Counts are rebuilt by calling addAchievement once per unit. A stored count of 3
            // gives three calls, and a count of 0 or less adds nothing.
            for (String achievement : dataConfig.getConfigurationSection(path + "achievements").getKeys(false)) {
                int count = dataConfig.getInt(path + "achievements." + achievement);
                for (int i = 0; i < count; i++) {
                    data.addAchievement(achievement);
                }
            }
        }

        // Load custom stats
        if (dataConfig.contains(path + "custom_stats")) {
            for (String stat : dataConfig.getConfigurationSection(path + "custom_stats").getKeys(false)) {
                double value = dataConfig.getDouble(path + "custom_stats." + stat);
                data.setCustomStat(stat, value);
            }
        }

        return data;
    }

    public void getTopPlayers(String statType, int limit, TopPlayersCallback callback) {
        Map<UUID, Double> playerStats = new HashMap<>();

        if (dataConfig.contains("players")) {
            for (String uuidString : dataConfig.getConfigurationSection("players").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    String path = "players." + uuidString + ".";
                    double value = 0;

                    // The type is lowercased before matching. An unknown type leaves value at 0,
                    // so every player is filtered out and the callback receives an empty list.
                    switch (statType.toLowerCase()) {
                        case "kills":
                            value = dataConfig.getInt(path + "kills", 0);
                            break;
                        case "kdr":
                            int kills = dataConfig.getInt(path + "kills", 0);
                            int deaths = dataConfig.getInt(path + "deaths", 0);
                            // With zero deaths the ratio falls back to the kill count. For
                            // example, 5 kills and 0 deaths gives 5.0, while 10 kills and 4 deaths
                            // gives 2.5.
                            value = deaths == 0 ? kills : (double) kills / deaths;
                            break;
                        case "blocks":
                            value = dataConfig.getInt(path + "blocks_mined", 0);
                            break;
                        case "playtime":
                            value = dataConfig.getLong(path + "playtime", 0);
                            break;
                    }

                    // Players whose value is 0 or less never appear on a leaderboard.
                    if (value > 0) {
                        playerStats.put(uuid, value);
                    }
                } catch (IllegalArgumentException e) {
                    // Skip invalid UUIDs
                }
            }
        }

        // Sort and limit results
        List<Map.Entry<UUID, Double>> sortedStats = new ArrayList<>(playerStats.entrySet());
        // Sorts in descending order by value. Ties keep whatever order the HashMap produced, so
        // the order among equal values is unspecified.
        sortedStats.sort(Map.Entry.<UUID, Double>comparingByValue().reversed());

        List<LeaderboardEntry> entries = new ArrayList<>();
        // A limit of 0 or less yields an empty list, and a limit above the player count returns
        // every player.
        for (int i = 0; i < Math.min(limit, sortedStats.size()); i++) {
            Map.Entry<UUID, Double> entry = sortedStats.get(i);
            entries.add(new LeaderboardEntry(entry.getKey(), entry.getValue()));
        }

        // The callback runs synchronously on the calling thread before this method returns.
        callback.onComplete(entries);
    }

    public interface TopPlayersCallback {
        void onComplete(List<LeaderboardEntry> entries);
    }
}
