/*
 * Builds chest-style menus for personal stats, leaderboards and achievements, and moves players
 * between them when they click. Each open method creates a fresh inventory, opens it for the
 * player and records it as that player's current menu. The click handler acts only when the
 * clicked inventory is the recorded one. It cancels the click, then dispatches on the view title
 * together with the clicked item's display name or material. Menu titles, button names and the
 * BARRIER material therefore act as routing keys, and changing any of them changes navigation. The
 * leaderboard detail view gets its rows from DatabaseManager and fills the inventory inside a
 * scheduled server task.
 */
package com.example.playerstats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIManager implements Listener {
    private final PlayerStats plugin;
    /**
     * Maps each player to the menu most recently opened for them. onInventoryClick compares
     * against this entry to tell this class's menus apart from other inventories.
     */
    private final Map<UUID, Inventory> openInventories;

    public GUIManager(PlayerStats plugin) {
        this.plugin = plugin;
        this.openInventories = new HashMap<>();
    }

    public void openMainMenu(Player player) {
        // 27 slots form three rows of nine. Slots 11, 13 and 15 sit in the middle row.
        // handleMainMenuClick routes on the substrings "Your Statistics", "Leaderboards" and
        // "Achievements" in these display names.
        Inventory inventory = Bukkit.createInventory(null, 27, "Player Statistics");

        // Your Statistics
        ItemStack statsItem = createItem(Material.BOOK, ChatColor.GOLD + "Your Statistics",
                ChatColor.GRAY + "Click to view your stats!");
        inventory.setItem(11, statsItem);

        // Leaderboards
        ItemStack leaderboardItem = createItem(Material.LADDER, ChatColor.GOLD + "Leaderboards",
                ChatColor.GRAY + "Click to view leaderboards!");
        inventory.setItem(13, leaderboardItem);

        // Achievements
        ItemStack achievementsItem = createItem(Material.GOLD_BLOCK, ChatColor.GOLD + "Achievements",
                ChatColor.GRAY + "Click to view your achievements!");
        inventory.setItem(15, achievementsItem);

        player.openInventory(inventory);
        // Recording the inventory is what lets onInventoryClick accept clicks in this menu.
        openInventories.put(player.getUniqueId(), inventory);
    }

    private void openStatsMenu(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 27, "Your Statistics");
        PlayerData data = plugin.getPlayerData(player.getUniqueId());

        // Combat Stats
        inventory.setItem(10, createItem(Material.DIAMOND_SWORD,
                ChatColor.GOLD + "Combat Statistics",
                ChatColor.GRAY + "Kills: " + data.getKills(),
                ChatColor.GRAY + "Deaths: " + data.getDeaths(),
                ChatColor.GRAY + "K/D Ratio: " + String.format("%.2f", data.getKDRatio())));

        // Mining Stats
        inventory.setItem(12, createItem(Material.DIAMOND_PICKAXE,
                ChatColor.GOLD + "Mining Statistics",
                ChatColor.GRAY + "Blocks Mined: " + data.getBlocksMined()));

        // Playtime
        long hours = data.getPlaytime() / 3600;
        // Playtime is treated as seconds, and leftover seconds are dropped. For example, 7384
        // gives 2 hours and (7384 % 3600) / 60 = 3 minutes.
        long minutes = (data.getPlaytime() % 3600) / 60;
        inventory.setItem(14, createItem(Material.CLOCK,
                ChatColor.GOLD + "Playtime Statistics",
                ChatColor.GRAY + "Time Played: " + hours + "h " + minutes + "m"));

        // Back button
        inventory.setItem(26, createItem(Material.BARRIER,
                ChatColor.RED + "Back to Main Menu"));

        player.openInventory(inventory);
        openInventories.put(player.getUniqueId(), inventory);
    }

    private void handleLeaderboardClick(Player player, ItemStack clickedItem) {
        // The substring checks run in order. "Kills Leaderboard" maps to kills, "K/D Ratio
        // Leaderboard" maps to kdr, "Mining Leaderboard" maps to blocks and "Playtime Leaderboard"
        // maps to playtime. A name that matches none of them leaves type empty and nothing opens.
        String itemName = clickedItem.getItemMeta().getDisplayName();
        String type = "";

        if (itemName.contains("Kills")) {
            type = "kills";
        } else if (itemName.contains("K/D")) {
            type = "kdr";
        } else if (itemName.contains("Mining")) {
            type = "blocks";
        } else if (itemName.contains("Playtime")) {
            type = "playtime";
        }

        if (!type.isEmpty()) {
            openLeaderboardDetails(player, type);
        }
    }

    private void openLeaderboardDetails(Player player, String type) {
        // Rows fill slots 0 to 44 and the back button takes slot 53. The click handler recognises
        // this view by its "Leaderboard: " title prefix.
        Inventory inventory = Bukkit.createInventory(null, 54, "Leaderboard: " + type.toUpperCase());
        
        // Queries DatabaseManager directly, so each opening rescans the data file contents. The
        // callback returns at once, and runTask defers building and opening the menu to a later
        // tick on the server thread.
        plugin.getDatabaseManager().getTopPlayers(type, 45, new DatabaseManager.TopPlayersCallback() {
            @Override
            public void onComplete(List<LeaderboardEntry> entries) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    int slot = 0;
                    for (LeaderboardEntry entry : entries) {
                        // Players the server has no name for are shown as "Unknown".
                        String playerName = Bukkit.getOfflinePlayer(entry.getUuid()).getName();
                        if (playerName == null) playerName = "Unknown";
                        
                        String value;
                        switch (type) {
                            case "kdr":
                                value = String.format("%.2f K/D", entry.getValue());
                                break;
                            case "playtime":
                                // Playtime values are seconds. For example, 5400.0 gives 1h 30m.
                                // The default branch prints whole numbers with no decimals.
                                long hours = (long)(entry.getValue() / 3600);
                                long minutes = (long)((entry.getValue() % 3600) / 60);
                                value = String.format("%dh %dm", hours, minutes);
                                break;
                            default:
                                value = String.format("%.0f", entry.getValue());
                        }

                        ItemStack item = createItem(Material.PLAYER_HEAD,
                                ChatColor.GOLD + "#" + (slot + 1) + " " + playerName,
                                ChatColor.GRAY + "Value: " + value);
                        // Post-increment means the rank shown is slot + 1 before the move: the
                        // first entry goes in slot 0 and is labelled #1.
                        inventory.setItem(slot++, item);
                    }

                    // Back button
                    inventory.setItem(53, createItem(Material.BARRIER,
                            ChatColor.RED + "Back"));

                    player.openInventory(inventory);
                    openInventories.put(player.getUniqueId(), inventory);
                });
            }
        });
    }

    private void openAchievementMenu(Player player) {
        FileConfiguration config = plugin.getConfig();
        // The title and size come from the plugin config, with '&' colour codes translated. The
        // click handler's "Achievements" branch matches only when the resulting title is exactly
        // that text.
        String title = ChatColor.translateAlternateColorCodes('&', 
            config.getString("achievements.gui.title", "Achievements"));
        int size = config.getInt("achievements.gui.size", 54);

        Inventory inventory = Bukkit.createInventory(null, size, title);
        PlayerData data = plugin.getPlayerData(player.getUniqueId());

        // Add categories from config
        ConfigurationSection categories = config.getConfigurationSection("achievements.categories");
        if (categories != null) {
            for (String categoryKey : categories.getKeys(false)) {
                ConfigurationSection category = categories.getConfigurationSection(categoryKey);
                if (category == null) continue;

                String name = ChatColor.translateAlternateColorCodes('&', 
                    category.getString("name", categoryKey));
                Material icon;
                try {
                    // The icon name must match a Material constant exactly, for example
                    // "DIAMOND_SWORD", because enum valueOf is case-sensitive. An invalid name
                    // logs a warning and falls back to STONE.
                    icon = Material.valueOf(category.getString("icon", "STONE"));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material for achievement category " + categoryKey);
                    icon = Material.STONE;
                }
                
                // Each category places its item at its configured slot, defaulting to 0.
                // Categories that share a slot overwrite each other, and the last key processed
                // wins.
                int slot = category.getInt("slot", 0);
                String type = category.getString("type", "");
                List<Integer> milestones = category.getIntegerList("milestones");

                addAchievementCategory(inventory, slot, icon, name, data, type, 
                    milestones.stream().mapToInt(Integer::intValue).toArray());
            }
        }

        // Add back button
        ConfigurationSection backButton = config.getConfigurationSection("achievements.gui.back-button");
        if (backButton != null) {
            Material material;
            try {
                // An invalid back-button material silently falls back to BARRIER. Back navigation
                // works only while the button is a BARRIER, since clicks are matched by material.
                material = Material.valueOf(backButton.getString("material", "BARRIER"));
            } catch (IllegalArgumentException e) {
                material = Material.BARRIER;
            }
            String name = ChatColor.translateAlternateColorCodes('&', 
                backButton.getString("name", "&cBack to Main Menu"));
            int slot = backButton.getInt("slot", 53);
            inventory.setItem(slot, createItem(material, name));
        }

        player.openInventory(inventory);
        openInventories.put(player.getUniqueId(), inventory);
    }

    private void addAchievementCategory(Inventory inventory, int slot, Material icon, String name,
                                 PlayerData data, String type, int[] milestones) {
        // Only the kills and blocks types are supported. A missing, empty or unknown type places
        // no item, and an unknown type also logs a warning.
        if (type == null || type.isEmpty()) {
            return;
        }

        int value;
        switch (type.toLowerCase()) {
            case "kills":
                value = data.getKills();
                break;
            case "blocks":
                value = data.getBlocksMined();
                break;
            default:
                plugin.getLogger().warning("Invalid achievement type: " + type);
                return;
        }

        List<String> lore = new ArrayList<>();
        for (int milestone : milestones) {
            // A milestone counts as done when the value reaches it. For example, 120 kills against
            // milestones [50, 100, 250] marks the first two with a tick and the third with a
            // cross. The type is printed as written in the config.
            boolean achieved = value >= milestone;
            String prefix = achieved ? ChatColor.GREEN + "\u2714 " : ChatColor.RED + "\u2718 ";
            lore.add(prefix + ChatColor.GRAY + milestone + " " + type + 
                    " - " + (achieved ? "Completed!" : "In Progress..."));
        }

        inventory.setItem(slot, createItem(icon, ChatColor.GOLD + name, 
            lore.toArray(new String[0])));
    }

    private void openLeaderboardMenu(Player player) {
        // The display names below must keep the substrings that handleLeaderboardClick looks for.
        Inventory inventory = Bukkit.createInventory(null, 27, "Leaderboards");

        // Add leaderboard category items
        inventory.setItem(10, createItem(Material.DIAMOND_SWORD,
                ChatColor.GOLD + "Kills Leaderboard",
                ChatColor.GRAY + "Click to view top killers!"));

        inventory.setItem(12, createItem(Material.GOLDEN_SWORD,
                ChatColor.GOLD + "K/D Ratio Leaderboard",
                ChatColor.GRAY + "Click to view best K/D ratios!"));

        inventory.setItem(14, createItem(Material.DIAMOND_PICKAXE,
                ChatColor.GOLD + "Mining Leaderboard",
                ChatColor.GRAY + "Click to view top miners!"));

        inventory.setItem(16, createItem(Material.CLOCK,
                ChatColor.GOLD + "Playtime Leaderboard",
                ChatColor.GRAY + "Click to view most active players!"));

        // Back button
        inventory.setItem(26, createItem(Material.BARRIER,
                ChatColor.RED + "Back to Main Menu"));

        player.openInventory(inventory);
        openInventories.put(player.getUniqueId(), inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Only handle clicks while one of this plugin's menus is the open inventory
        Inventory openInventory = openInventories.get(player.getUniqueId());
        // Ignores clicks in any inventory that is not this player's recorded menu.
        if (openInventory == null || !openInventory.equals(event.getInventory())) return;

        // Every click inside a recorded menu is cancelled, so items cannot be moved in or out.
        event.setCancelled(true);
        ItemStack clickedItem = event.getCurrentItem();
        // Empty slots and items without metadata are ignored.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        String title = event.getView().getTitle();

        switch (title) {
            case "Player Statistics":
                handleMainMenuClick(player, clickedItem);
                break;
            case "Your Statistics":
                if (clickedItem.getType() == Material.BARRIER) {
                    openMainMenu(player);
                }
                break;
            case "Leaderboards":
                if (clickedItem.getType() == Material.BARRIER) {
                    openMainMenu(player);
                } else {
                    handleLeaderboardClick(player, clickedItem);
                }
                break;
            case "Achievements":
                if (clickedItem.getType() == Material.BARRIER) {
                    openMainMenu(player);
                }
                break;
            default:
                // Leaderboard detail views have dynamic titles, so they are matched by prefix.
                // Their back button returns to the leaderboard list rather than the main menu.
                if (title.startsWith("Leaderboard: ")) {
                    if (clickedItem.getType() == Material.BARRIER) {
                        openLeaderboardMenu(player);
                    }
                }
                break;
        }
    }

    private void handleMainMenuClick(Player player, ItemStack clickedItem) {
        String itemName = clickedItem.getItemMeta().getDisplayName();
        
        if (itemName.contains("Your Statistics")) {
            openStatsMenu(player);
        } else if (itemName.contains("Leaderboards")) {
            openLeaderboardMenu(player);
        } else if (itemName.contains("Achievements")) {
            openAchievementMenu(player);
        }
    }

    private ItemStack createItem(Material material, String name, String... lore) {
        // Lore is set only when at least one line is passed. Otherwise the item keeps its default
        // lore.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        if (lore.length > 0) {
            meta.setLore(Arrays.asList(lore));
        }
        item.setItemMeta(meta);
        return item;
    }
}
