/*
 * Holds a table of milestone ids mapped to their rewards and turns an id into the player-facing
 * celebration. The constructor and reloadConfig both fill the table with ten built-in entries,
 * five for kill counts and five for mined blocks, whose ids match the strings PlayerData builds
 * when a counter reaches a threshold. awardMilestone looks the id up, then shows a title, plays
 * the sound, announces it to the whole server and, when an economy is present and the reward
 * carries money, pays the player.
 */
package com.example.playerstats;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class MilestoneManager {
    private final PlayerStats plugin;
    /**
     * Keyed by ids such as "kills_50"; an id absent here is silently ignored by awardMilestone.
     */
    private final Map<String, MilestoneReward> milestoneRewards;
    
    public MilestoneManager(PlayerStats plugin) {
        this.plugin = plugin;
        this.milestoneRewards = new HashMap<>();
        loadDefaultMilestones();
    }
    
    public void reloadConfig() {
        // Clearing first means any milestone added through registerMilestone since start-up is
        // dropped, and only the built-in set remains.
        milestoneRewards.clear();
        loadDefaultMilestones();
    }
    
    private void loadDefaultMilestones() {
        // Combat milestones
        registerMilestone("kills_10", new MilestoneReward("Killer Novice", "§eYou've achieved 10 kills!", Sound.ENTITY_PLAYER_LEVELUP));
        registerMilestone("kills_50", new MilestoneReward("Skilled Hunter", "§6You've achieved 50 kills!", Sound.ENTITY_PLAYER_LEVELUP));
        registerMilestone("kills_100", new MilestoneReward("Deadly Warrior", "§cYou've achieved 100 kills!", Sound.ENTITY_PLAYER_LEVELUP));
        registerMilestone("kills_500", new MilestoneReward("Combat Master", "§4You've achieved 500 kills!", Sound.ENTITY_WITHER_DEATH));
        registerMilestone("kills_1000", new MilestoneReward("Legend Slayer", "§4§lYou've achieved 1000 kills!", Sound.ENTITY_ENDER_DRAGON_DEATH));
        
        // Mining milestones
        registerMilestone("blocks_100", new MilestoneReward("Mining Apprentice", "§eYou've mined 100 blocks!", Sound.ENTITY_PLAYER_LEVELUP));
        registerMilestone("blocks_500", new MilestoneReward("Skilled Miner", "§6You've mined 500 blocks!", Sound.ENTITY_PLAYER_LEVELUP));
        registerMilestone("blocks_1000", new MilestoneReward("Mining Expert", "§cYou've mined 1000 blocks!", Sound.ENTITY_PLAYER_LEVELUP));
        registerMilestone("blocks_5000", new MilestoneReward("Mining Master", "§4You've mined 5000 blocks!", Sound.ENTITY_WITHER_DEATH));
        registerMilestone("blocks_10000", new MilestoneReward("Diamond Legend", "§4§lYou've mined 10000 blocks!", Sound.ENTITY_ENDER_DRAGON_DEATH));
    }
    
    /**
     * A second call with the same id replaces the earlier reward.
     */
    public void registerMilestone(String id, MilestoneReward reward) {
        milestoneRewards.put(id, reward);
    }
    
    public void awardMilestone(Player player, String milestoneId) {
        MilestoneReward reward = milestoneRewards.get(milestoneId);
        // Unknown ids end here, before any title, sound or broadcast.
        if (reward == null) return;
        
        // Show title
        player.showTitle(Title.title(
            Component.text(ChatColor.GOLD + "Milestone Achieved!"),
            Component.text(reward.getTitle())
        ));
        
        // Play sound
        player.playSound(player.getLocation(), reward.getSound(), 1.0f, 1.0f);
        
        // Broadcast message
        String message = ChatColor.GOLD + player.getName() + " has achieved " + 
                        reward.getTitle() + ChatColor.GOLD + "!";
        plugin.getServer().broadcast(Component.text(message));
        
        // Give reward if economy is enabled
        if (plugin.isEconomyEnabled() && reward.getMoneyReward() > 0) {
            plugin.getEconomy().depositPlayer(player, reward.getMoneyReward());
            player.sendMessage(ChatColor.GREEN + "You received $" + 
                             reward.getMoneyReward() + " for this achievement!");
        }
    }
    
    private static class MilestoneReward {
        private final String title;
        private final String description;
        private final Sound sound;
        /**
         * Not final, unlike the other fields, so it can be set after construction through
         * setMoneyReward.
         */
        private double moneyReward;
        
        public MilestoneReward(String title, String description, Sound sound) {
            this.title = title;
            this.description = description;
            this.sound = sound;
            this.moneyReward = 0.0;
        }
        
        public void setMoneyReward(double amount) {
            this.moneyReward = amount;
        }
        
        public String getTitle() {
            return title;
        }
        
        public String getDescription() {
            return description;
        }
        
        public Sound getSound() {
            return sound;
        }
        
        public double getMoneyReward() {
            return moneyReward;
        }
    }
}
