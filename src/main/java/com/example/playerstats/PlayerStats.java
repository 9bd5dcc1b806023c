/*
 * Plugin entry point that builds the managers, checks for PlaceholderAPI, hooks Vault's economy
 * when present, and loads config. It then starts three repeating async tasks: the action bar
 * refresher, the stats autosave and the leaderboard refresh. It caches PlayerData per UUID and
 * exposes itself through a static instance so classes such as PlayerData can reach the managers.
 * The action bar text comes from one of two configured formats, chosen at config load by whether
 * an economy was found. That format is filled with local values, then PlaceholderAPI placeholders,
 * then parsed as MiniMessage.
 */
package com.example.playerstats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class PlayerStats extends JavaPlugin {
    /**
     * Set in onEnable before anything else; until then getInstance returns null.
     */
    private static PlayerStats instance;
    private Economy econ = null;
    private FileConfiguration config;
    private String actionBarFormat;
    private int updateInterval;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private boolean economyEnabled = false;
    private DatabaseManager databaseManager;
    private StatisticsManager statsManager;
    private LeaderboardManager leaderboardManager;
    private final Map<UUID, PlayerData> playerDataCache = new ConcurrentHashMap<>();
    private GUIManager guiManager;
    private MilestoneManager milestoneManager;

    @Override
    public void onEnable() {
        instance = this;
        
        // Managers are built before the dependency check, so they exist even if the plugin is
        // disabled right after for missing PlaceholderAPI.
        initializeManagers();
        saveDefaultConfig();

        if (!checkDependencies()) {
            // Disabling returns early, so no economy, config, commands, listeners or tasks are set
            // up.
            return;
        }

        // Must precede loadConfig, because loadConfigurationValues picks the action bar format
        // from economyEnabled.
        economyEnabled = setupEconomy();

        loadConfig();
        registerCommands();
        registerListeners();
        // Runs after loadConfig so the action bar timer uses the configured updateInterval rather
        // than the field's default of 0.
        startTasks();

        getLogger().info("PlayerStats has been enabled!" + (economyEnabled ? "" : " (Limited mode - no economy)"));
    }

    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        // A registration was found, but economy counts as enabled only if it actually yields a
        // provider.
        econ = rsp.getProvider();
        return econ != null;
    }

    private void initializeManagers() {
        databaseManager = new DatabaseManager(this);
        statsManager = new StatisticsManager(this);
        leaderboardManager = new LeaderboardManager(this);
        guiManager = new GUIManager(this);
        milestoneManager = new MilestoneManager(this);
    }

    private boolean checkDependencies() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            getLogger().severe("PlaceholderAPI not found! Disabling plugin...");
            getServer().getPluginManager().disablePlugin(this);
            return false;
        }
        return true;
    }

    private void registerCommands() {
        getCommand("playerstats").setExecutor(new PlayerStatsCommand(this));
        getCommand("pstats").setExecutor(new PlayerStatsCommand(this));
    }

    private void registerListeners() {
        // StatisticsManager is the player listener; it registers itself when it is built.
        getServer().getPluginManager().registerEvents(guiManager, this);
    }

    private void startTasks() {
        startActionBarUpdater();
        
        // Autosave task
        new BukkitRunnable() {
            @Override
            public void run() {
                statsManager.saveAllStats();
            }
        }.runTaskTimerAsynchronously(this, 6000L, 6000L);
        
        // Leaderboard update task
        new BukkitRunnable() {
            @Override
            public void run() {
                leaderboardManager.updateLeaderboards();
            }
        }.runTaskTimerAsynchronously(this, 1200L, 1200L);
    }

    @Override
    public void onDisable() {
        statsManager.saveAllStats();
        statsManager.saveActionBarStates();
        getLogger().info("PlayerStats has been disabled!");
    }

    public void loadConfig() {
        // reloadConfig rereads the file from disk before getConfig returns it, so edits made while
        // the server runs are picked up.
        reloadConfig();
        config = getConfig();
        
        loadConfigurationValues();
        
        // Reload managers with new config
        databaseManager.reloadConfig();
        statsManager.reloadConfig();
        leaderboardManager.reloadConfig();
        milestoneManager.reloadConfig();
    }

    private void loadConfigurationValues() {
        config.addDefault("action-bar-format.with-economy", "<gradient:gold:yellow>Balance: %vault_eco_balance% | Kills: %player_kills% | KDR: %player_kdr%</gradient>");
        config.addDefault("action-bar-format.without-economy", "<gradient:gold:yellow>Kills: %player_kills% | KDR: %player_kdr%</gradient>");
        config.addDefault("statistics.enabled", true);
        config.addDefault("statistics.save-interval", 300);
        config.addDefault("statistics.track-pvp", true);
        config.addDefault("statistics.track-pve", true);
        config.addDefault("statistics.track-blocks", true);
        config.addDefault("leaderboards.update-interval", 60);
        config.addDefault("leaderboards.display-top", 10);
        config.addDefault("update-interval", 20);
        
        // With copyDefaults on, saveConfig below writes any missing keys into the file while
        // keeping values the owner already set.
        config.options().copyDefaults(true);
        updateInterval = config.getInt("update-interval", 20);
        actionBarFormat = economyEnabled ? 
            config.getString("action-bar-format.with-economy") : 
            config.getString("action-bar-format.without-economy");
            
        try {
            saveConfig();
        } catch (Exception e) {
            getLogger().warning("Could not save config: " + e.getMessage());
        }
    }

    private void startActionBarUpdater() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateActionBar(player);
                }
            }
        }.runTaskTimerAsynchronously(this, 0, updateInterval);
    }

    private void updateActionBar(Player player) {
        if (player == null) return;
        // Players who turned their bar off are skipped before their data is even loaded.
        if (!statsManager.isActionBarEnabled(player.getUniqueId())) return;
        
        try {
            PlayerData playerData = getPlayerData(player.getUniqueId());
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("%player_kills%", String.valueOf(playerData.getKills()));
            placeholders.put("%player_deaths%", String.valueOf(playerData.getDeaths()));
            placeholders.put("%player_kdr%", String.format("%.2f", playerData.getKDRatio()));
            
            if (economyEnabled) {
                placeholders.put("%vault_eco_balance%", 
                    String.format("%.2f", econ.getBalance(player)));
            }
            
            String message = actionBarFormat;
            // Local values are substituted first, so PlaceholderAPI only sees placeholders left
            // over, and MiniMessage then turns tags such as the gradient into a component.
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                message = message.replace(entry.getKey(), entry.getValue());
            }
            
            message = PlaceholderAPI.setPlaceholders(player, message);
            player.sendActionBar(miniMessage.deserialize(message));
        } catch (Exception e) {
            getLogger().warning("Error updating action bar for " + player.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Loads the stored record the first time a player is seen; the concurrent map lets the async
     * action bar task and other threads share it.
     */
    public PlayerData getPlayerData(UUID playerUUID) {
        // If the loader returns null, the map stores nothing and null is returned, so the next
        // call tries loading again.
        return playerDataCache.computeIfAbsent(playerUUID, uuid -> databaseManager.loadPlayerData(uuid));
    }

    public static PlayerStats getInstance() {
        return instance;
    }

    public Economy getEconomy() {
        return econ;
    }

    public boolean isEconomyEnabled() {
        return economyEnabled;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public StatisticsManager getStatsManager() {
        return statsManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    public GUIManager getGuiManager() {
        return guiManager;
    }

    public MilestoneManager getMilestoneManager() {
        return milestoneManager;
    }
}
