/*
 * Tracks player statistics through Bukkit event listeners and keeps each player's choice to hide
 * the action bar. The constructor's steps run in order: saved action bar choices are loaded,
 * config values are read, then the listener is registered and the repeating async save starts with
 * the interval just read. Handlers change PlayerData from the plugin, and the plugin's database
 * manager saves it in async tasks on quit, on the timer and after a reset. The shared state is the
 * set of players with the action bar off, written to actionbar_states.yml both on the calling
 * thread and from async tasks.
 */
package com.example.playerstats;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class StatisticsManager implements Listener {
    private final PlayerStats plugin;
    /**
     * Holds only players who turned the bar off; a missing UUID means enabled, so an unknown
     * player counts as enabled. The synchronized wrapper matters because async saves read it.
     */
    private final Set<UUID> actionBarDisabled;
    /**
     * Time in milliseconds when each online player was last put into an autosave; entries are
     * dropped on quit.
     */
    private final ConcurrentHashMap<UUID, Long> lastSave;
    /**
     * In server ticks, converted from seconds in reloadConfig.
     */
    private long saveInterval;
    private File actionBarStateFile;
    
    // Configuration flags
    private boolean trackPvp;
    private boolean trackPve;
    private boolean trackBlocks;
    
    public StatisticsManager(PlayerStats plugin) {
        this.plugin = plugin;
        this.actionBarDisabled = Collections.synchronizedSet(new HashSet<>());
        this.actionBarStateFile = new File(plugin.getDataFolder(), "actionbar_states.yml");
        this.lastSave = new ConcurrentHashMap<>();
        
        // Ensure plugin data folder exists
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        
        loadActionBarStates();
        // reloadConfig must come before startAutoSaveTask because the timer is scheduled with the
        // current saveInterval; a later reload changes the field but not the running task.
        reloadConfig();
        
        // Register events
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        
        // Start auto-save task
        startAutoSaveTask();
    }
    
    private void loadActionBarStates() {
        plugin.getLogger().info("Loading action bar states...");
        if (!actionBarStateFile.exists()) {
            plugin.getLogger().info("No action bar states file found, creating new one.");
            return;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(actionBarStateFile);
        int count = 0;
        // Only keys whose value is true are added; a key that is not a UUID is logged and skipped,
        // and count includes only added entries.
        for (String uuidStr : config.getKeys(false)) {
            try {
                if (config.getBoolean(uuidStr)) {
                    actionBarDisabled.add(UUID.fromString(uuidStr));
                    count++;
                }
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid UUID in action bar states: " + uuidStr);
            }
        }
        plugin.getLogger().info("Loaded " + count + " action bar states.");
    }
    
    public synchronized void saveActionBarStates() {
        // Builds a fresh configuration from the set alone and overwrites the file, so players
        // removed from the set also vanish from it.
        YamlConfiguration config = new YamlConfiguration();
        // Saves take turns and the set is locked while read, as a toggle saves off the main thread.
        synchronized (actionBarDisabled) {
            for (UUID uuid : actionBarDisabled) {
                config.set(uuid.toString(), true);
            }
        }
        try {
            config.save(actionBarStateFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save action bar states: " + e.getMessage());
        }
    }
    
    /**
     * Returns the new state, with true meaning now enabled. The async save reads the set when it
     * runs, not at toggle time, so a later toggle may already be included.
     */
    public boolean toggleActionBar(Player player) {
        final UUID uuid = player.getUniqueId();
        boolean newState;
        if (actionBarDisabled.contains(uuid)) {
            actionBarDisabled.remove(uuid);
            newState = true;
        } else {
            actionBarDisabled.add(uuid);
            newState = false;
        }
        // Save state asynchronously
        new BukkitRunnable() {
            @Override
            public void run() {
                saveActionBarStates();
            }
        }.runTaskAsynchronously(plugin);

        String message = newState ? 
            ChatColor.GREEN + "Action bar display enabled" :
            ChatColor.RED + "Action bar display disabled";
        player.sendMessage(message);
        return newState;
    }
    
    public boolean isActionBarEnabled(UUID uuid) {
        return !actionBarDisabled.contains(uuid);
    }
    
    public void reloadConfig() {
        // Seconds times 20 ticks, for example the default 300 becomes 6000; the 20L literal does
        // the multiplication in long.
        this.saveInterval = plugin.getConfig().getInt("statistics.save-interval", 300) * 20L;
        this.trackPvp = plugin.getConfig().getBoolean("statistics.track-pvp", true);
        this.trackPve = plugin.getConfig().getBoolean("statistics.track-pve", true);
        this.trackBlocks = plugin.getConfig().getBoolean("statistics.track-blocks", true);
    }
    
    private void startAutoSaveTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                saveAllStats();
            }
        }.runTaskTimerAsynchronously(plugin, saveInterval, saveInterval);
    }
    
    public void saveActionBarState() {
        // Unlike saveActionBarStates, this starts from the file's current contents and only adds
        // entries, so UUIDs already in the file stay there even after leaving the set.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(actionBarStateFile);
        
        for (UUID uuid : actionBarDisabled) {
            config.set(uuid.toString(), true);
        }
        
        try {
            config.save(actionBarStateFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save action bar states: " + e.getMessage());
        }
    }
    
    /**
     * Silent twin of loadActionBarStates; it only adds to the set and never removes entries
     * already present.
     */
    public void loadActionBarState() {
        if (!actionBarStateFile.exists()) {
            return;
        }
        
        YamlConfiguration config = YamlConfiguration.loadConfiguration(actionBarStateFile);
        for (String uuidStr : config.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                if (config.getBoolean(uuidStr)) {
                    actionBarDisabled.add(uuid);
                }
            } catch (IllegalArgumentException e) {
                // Invalid UUID, skip it
            }
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        // Check default action bar preference, on a first join only: a returning player's choice
        // is already in the set.
        if (!player.hasPlayedBefore() && !plugin.getConfig().getBoolean("action-bar.enabled-by-default", true)) {
            // Written out at once, on the join thread, so the disabled default is stored before
            // the player can toggle it.
            actionBarDisabled.add(uuid);
            saveActionBarStates();
        }
        
        // Load player data asynchronously
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getDatabaseManager().loadPlayerData(uuid);
                // Playtime counts from this join, not from when the cached data was last updated.
                plugin.getPlayerData(uuid).setLastLogin(System.currentTimeMillis());
            }
        }.runTaskAsynchronously(plugin);
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        PlayerData data = plugin.getPlayerData(uuid);
        
        // Save action bar state
        saveActionBarStates();
        
        // Save stats
        data.updatePlaytime();
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getDatabaseManager().savePlayerData(data);
            }
        }.runTaskAsynchronously(plugin);
        
        // Cleanup
        lastSave.remove(uuid);
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        
        // A death always counts for the victim; a kill counts only when Bukkit reports a player
        // killer and PvP tracking is on.
        PlayerData victimData = plugin.getPlayerData(victim.getUniqueId());
        victimData.onDeath();
        
        if (killer != null && trackPvp) {
            PlayerData killerData = plugin.getPlayerData(killer.getUniqueId());
            killerData.onKill();
        }
    }
    
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Read from config in reloadConfig; when on, every broken block counts, whatever its type.
        if (!trackBlocks) return;
        
        Player player = event.getPlayer();
        PlayerData data = plugin.getPlayerData(player.getUniqueId());
        data.onBlockMine();
    }
    
    public void saveAllStats() {
        // Each online player gets a separate async save task; lastSave is stamped when the task is
        // scheduled, not when the write finishes.
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            PlayerData data = plugin.getPlayerData(uuid);
            data.updatePlaytime();
            
            new BukkitRunnable() {
                @Override
                public void run() {
                    plugin.getDatabaseManager().savePlayerData(data);
                }
            }.runTaskAsynchronously(plugin);
            
            lastSave.put(uuid, System.currentTimeMillis());
        }
    }
    
    public void resetStats(UUID uuid) {
        // Counters reset in memory straight away, so commands see zeros before the async save
        // finishes.
        PlayerData data = plugin.getPlayerData(uuid);
        data.resetStats();
        
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getDatabaseManager().savePlayerData(data);
            }
        }.runTaskAsynchronously(plugin);
    }
    
    public void setCustomStat(UUID uuid, String stat, double value) {
        PlayerData data = plugin.getPlayerData(uuid);
        data.setCustomStat(stat, value);
    }
    
    public double getCustomStat(UUID uuid, String stat) {
        PlayerData data = plugin.getPlayerData(uuid);
        return data.getCustomStat(stat);
    }
    
    public void incrementCustomStat(UUID uuid, String stat, double amount) {
        PlayerData data = plugin.getPlayerData(uuid);
        // Adds amount to the stored value, for example 4.0 plus 1.5 stores 5.5; a negative amount
        // lowers it.
        double currentValue = data.getCustomStat(stat);
        data.setCustomStat(stat, currentValue + amount);
    }
}
