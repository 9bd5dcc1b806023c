/*
 * Keeps one player's counters, achievement tallies and named custom numbers in memory, keyed by
 * the player's UUID. onKill and onBlockMine bump a counter and then check it against fixed
 * thresholds. On an exact hit they record the achievement here and, if the player is online, hand
 * the same id to the plugin's MilestoneManager for the title, sound and broadcast. Playtime grows
 * only through updatePlaytime, which measures from the lastLogin stamp.
 */
package com.example.playerstats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerData {
    private final UUID playerUUID;
    private int kills;
    private int deaths;
    private int blocksMined;
    private long playtime;
    private long lastLogin;
    /**
     * Counts how many times each achievement id was recorded, so a repeated id raises its count
     * rather than adding an entry.
     */
    private final Map<String, Integer> achievements;
    private final Map<String, Double> customStats;
    
    public PlayerData(UUID playerUUID) {
        this.playerUUID = playerUUID;
        this.achievements = new HashMap<>();
        this.customStats = new HashMap<>();
        this.lastLogin = System.currentTimeMillis();
    }
    
    public UUID getPlayerUUID() {
        return playerUUID;
    }
    
    public int getKills() {
        return kills;
    }
    
    public void setKills(int kills) {
        this.kills = kills;
    }
    
    public int getDeaths() {
        return deaths;
    }
    
    public void setDeaths(int deaths) {
        this.deaths = deaths;
    }
    
    public int getBlocksMined() {
        return blocksMined;
    }
    
    public void setBlocksMined(int blocksMined) {
        this.blocksMined = blocksMined;
    }
    
    public long getPlaytime() {
        return playtime;
    }
    
    public void setPlaytime(long playtime) {
        this.playtime = playtime;
    }
    
    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }
    
    public double getKDRatio() {
        // With no deaths the kill count itself is returned, e.g. 5 kills and 0 deaths gives 5.0,
        // while 10 kills and 4 deaths gives 2.5.
        return deaths == 0 ? kills : (double) kills / deaths;
    }
    
    public void addAchievement(String achievement) {
        achievements.put(achievement, achievements.getOrDefault(achievement, 0) + 1);
    }
    
    public int getAchievementCount(String achievement) {
        return achievements.getOrDefault(achievement, 0);
    }
    
    public Map<String, Integer> getAchievements() {
        // A copy is handed out, so callers cannot change the stored tallies through it.
        return new HashMap<>(achievements);
    }
    
    public void setCustomStat(String stat, double value) {
        customStats.put(stat, value);
    }
    
    public double getCustomStat(String stat) {
        return customStats.getOrDefault(stat, 0.0);
    }
    
    public Map<String, Double> getCustomStats() {
        return new HashMap<>(customStats);
    }
    
    public void onKill() {
        kills++;
        checkKillMilestones();
    }
    
    public void onDeath() {
        deaths++;
    }
    
    public void onBlockMine() {
        blocksMined++;
        checkMineMilestones();
    }
    
    public void updatePlaytime() {
        Player player = Bukkit.getPlayer(playerUUID);
        if (player != null && player.isOnline()) {
            long currentTime = System.currentTimeMillis();
            // Integer division truncates, e.g. 2500 ms since the stamp adds 2 seconds, and moving
            // the stamp to now means the remaining 500 ms is not counted later.
            playtime += (currentTime - lastLogin) / 1000; // Convert to seconds
            lastLogin = currentTime;
        }
    }
    
    private void checkKillMilestones() {
        int[] milestones = {10, 50, 100, 500, 1000};
        for (int milestone : milestones) {
            // Equality rather than >= means only the step that lands exactly on a threshold fires;
            // a value set past it through setKills awards nothing.
            if (kills == milestone) {
                String achievement = "kills_" + milestone;
                addAchievement(achievement);
                Player player = Bukkit.getPlayer(playerUUID);
                // Bukkit.getPlayer returns null for an offline player; the achievement is then
                // still counted, but no announcement is made.
                if (player != null) {
                    PlayerStats.getInstance().getMilestoneManager().awardMilestone(player, achievement);
                }
            }
        }
    }
    
    private void checkMineMilestones() {
        int[] milestones = {100, 500, 1000, 5000, 10000};
        for (int milestone : milestones) {
            if (blocksMined == milestone) {
                String achievement = "blocks_" + milestone;
                addAchievement(achievement);
                Player player = Bukkit.getPlayer(playerUUID);
                if (player != null) {
                    PlayerStats.getInstance().getMilestoneManager().awardMilestone(player, achievement);
                }
            }
        }
    }
    
    /**
     * lastLogin is left as is, so playtime accrual continues from the previous stamp.
     */
    public void resetStats() {
        kills = 0;
        deaths = 0;
        blocksMined = 0;
        playtime = 0;
        achievements.clear();
        customStats.clear();
    }
}
