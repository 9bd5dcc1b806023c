/*
 * Handles the /pstats command and its tab completion. onCommand picks a private handler by the
 * first argument, ignoring case, and shows help when there is no argument or it is unknown. The
 * handlers read statistics through the plugin's getPlayerData and pass changes to the plugin's
 * statistics, leaderboard and GUI managers, answering the sender in coloured chat. Every path
 * returns true, so Bukkit never prints the command's own usage text. Tab completion offers the
 * same subcommands and applies the same two permission checks as the help listing.
 */
package com.example.playerstats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PlayerStatsCommand implements CommandExecutor, TabCompleter {
    /**
     * Shared plugin instance, used for configuration reloads, cached player data and the
     * statistics, leaderboard, GUI and database managers.
     */
    private final PlayerStats plugin;
    
    public PlayerStatsCommand(PlayerStats plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }
        
        // Lowercasing routes "STATS" and "Stats" alike; the whole args array is passed on, so each
        // handler reads its own parameters from index 1.
        switch (args[0].toLowerCase()) {
            case "reload":
                return handleReload(sender);
                
            case "stats":
                return handleStats(sender, args);
                
            case "top":
                return handleTop(sender, args);
                
            case "toggle":
                return handleToggle(sender, args);
                
            case "reset":
                return handleReset(sender, args);
                
            case "gui":
                return handleGui(sender);
                
            case "compare":
                return handleCompare(sender, args);
                
            default:
                showHelp(sender);
                return true;
        }
    }
    
    private boolean handleReload(CommandSender sender) {
        // Permission is checked before any work, so a denied sender causes no reload.
        if (!sender.hasPermission("playerstats.reload")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
            return true;
        }
        
        plugin.loadConfig();
        sender.sendMessage(ChatColor.GREEN + "PlayerStats configuration reloaded!");
        return true;
    }
    
    private boolean handleStats(CommandSender sender, String[] args) {
        Player target;
        // A named target goes through Bukkit.getPlayer, which only finds online players; with no
        // name the sender looks up itself, which the console cannot do.
        if (args.length > 1) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found!");
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Please specify a player!");
                return true;
            }
            target = (Player) sender;
        }
        
        PlayerData data = plugin.getPlayerData(target.getUniqueId());
        
        sender.sendMessage(ChatColor.GOLD + "=== Statistics for " + target.getName() + " ===");
        sender.sendMessage(ChatColor.YELLOW + "Kills: " + ChatColor.WHITE + data.getKills());
        sender.sendMessage(ChatColor.YELLOW + "Deaths: " + ChatColor.WHITE + data.getDeaths());
        // The ratio is rounded to two decimals, for example 2.3333 shows as "2.33".
        sender.sendMessage(ChatColor.YELLOW + "K/D Ratio: " + ChatColor.WHITE + 
                         String.format("%.2f", data.getKDRatio()));
        sender.sendMessage(ChatColor.YELLOW + "Blocks Mined: " + ChatColor.WHITE + data.getBlocksMined());
        sender.sendMessage(ChatColor.YELLOW + "Playtime: " + ChatColor.WHITE + 
                         formatPlaytime(data.getPlaytime()));
        
        return true;
    }
    
    private boolean handleTop(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Please specify a statistic type!");
            return true;
        }
        
        // The type is lowercased and passed on without a check here; the leaderboard manager
        // decides which names exist, while tab completion suggests kills, kdr, blocks and
        // playtime.
        String statType = args[1].toLowerCase();
        plugin.getLeaderboardManager().displayLeaderboard(sender, statType);
        return true;
    }
    
    private boolean handleToggle(CommandSender sender, String[] args) {
        // The player check runs before the argument check, so the console gets the players-only
        // message even when no option is given.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return true;
        }
        
        Player player = (Player) sender;
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Please specify what to toggle!");
            return true;
        }
        
        // "actionbar" is the only option; the statistics manager flips the state and sends the
        // player its own confirmation.
        switch (args[1].toLowerCase()) {
            case "actionbar":
                plugin.getStatsManager().toggleActionBar(player);
                break;
                
            default:
                sender.sendMessage(ChatColor.RED + "Unknown toggle option!");
                break;
        }
        
        return true;
    }
    
    private boolean handleReset(CommandSender sender, String[] args) {
        // Checks run as permission, then argument, then online lookup; a player who is offline
        // cannot be reset through this command.
        if (!sender.hasPermission("playerstats.reset")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
            return true;
        }
        
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Please specify a player to reset!");
            return true;
        }
        
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found!");
            return true;
        }
        
        plugin.getStatsManager().resetStats(target.getUniqueId());
        sender.sendMessage(ChatColor.GREEN + "Statistics reset for " + target.getName());
        return true;
    }
    
    private boolean handleGui(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return true;
        }
        
        Player player = (Player) sender;
        plugin.getGuiManager().openMainMenu(player);
        return true;
    }
    
    private boolean handleCompare(CommandSender sender, String[] args) {
        // Extra arguments after the second name are ignored; both names must match online players.
        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /pstats compare <player1> <player2>");
            return true;
        }
        
        Player player1 = Bukkit.getPlayer(args[1]);
        Player player2 = Bukkit.getPlayer(args[2]);
        
        if (player1 == null || player2 == null) {
            sender.sendMessage(ChatColor.RED + "One or both players not found!");
            return true;
        }
        
        PlayerData data1 = plugin.getPlayerData(player1.getUniqueId());
        PlayerData data2 = plugin.getPlayerData(player2.getUniqueId());
        
        sender.sendMessage(ChatColor.GOLD + "=== Comparing " + player1.getName() + " vs " + 
                                        player2.getName() + " ===");
        // Integer counts are widened to double so one method prints every row, which makes
        // playtime show as plain seconds with two decimals instead of the hours-and-minutes form
        // used by /pstats stats.
        compareStats("Kills", data1.getKills(), data2.getKills(), sender);
        compareStats("Deaths", data1.getDeaths(), data2.getDeaths(), sender);
        compareStats("K/D Ratio", data1.getKDRatio(), data2.getKDRatio(), sender);
        compareStats("Blocks Mined", data1.getBlocksMined(), data2.getBlocksMined(), sender);
        compareStats("Playtime", data1.getPlaytime(), data2.getPlaytime(), sender);
        
        return true;
    }
    
    private void compareStats(String statName, double val1, double val2, CommandSender sender) {
        // "→" means the first value is higher, "←" the second, "=" a tie; for example 5 kills
        // against 3 prints "5.00 → 3.00".
        String winner = val1 > val2 ? "→" : val2 > val1 ? "←" : "=";
        sender.sendMessage(ChatColor.YELLOW + statName + ": " + ChatColor.WHITE + 
                         String.format("%.2f %s %.2f", val1, winner, val2));
    }
    
    private void showHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== PlayerStats Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "/pstats stats [player] " + ChatColor.WHITE + "- View statistics");
        sender.sendMessage(ChatColor.YELLOW + "/pstats top <statistic> " + ChatColor.WHITE + "- View leaderboard");
        sender.sendMessage(ChatColor.YELLOW + "/pstats toggle <option> " + ChatColor.WHITE + "- Toggle features");
        sender.sendMessage(ChatColor.YELLOW + "/pstats gui " + ChatColor.WHITE + "- Open statistics GUI");
        sender.sendMessage(ChatColor.YELLOW + "/pstats compare <player1> <player2> " + ChatColor.WHITE + "- Compare players");
        // The reload and reset lines only appear for senders holding the matching permission, the
        // same check their handlers apply.
        if (sender.hasPermission("playerstats.reload")) {
            sender.sendMessage(ChatColor.YELLOW + "/pstats reload " + ChatColor.WHITE + "- Reload configuration");
        }
        if (sender.hasPermission("playerstats.reset")) {
            sender.sendMessage(ChatColor.YELLOW + "/pstats reset <player> " + ChatColor.WHITE + "- Reset player statistics");
        }
    }
    
    private String formatPlaytime(long seconds) {
        // Integer division drops leftover seconds; for example 7384 gives 2 hours, and 7384 % 3600
        // = 184 gives 3 minutes, so "2h 3m". Hours are not rolled into days.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        return String.format("%dh %dm", hours, minutes);
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            completions.addAll(Arrays.asList("stats", "top", "toggle", "gui", "compare"));
            if (sender.hasPermission("playerstats.reload")) {
                completions.add("reload");
            }
            if (sender.hasPermission("playerstats.reset")) {
                completions.add("reset");
            }
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "stats":
                case "reset":
                case "compare":
                    // For compare this only covers the first name; with three arguments the list
                    // stays empty, so the second name gets no suggestions.
                    return null; // Return null for player name completion
                    
                case "top":
                    completions.addAll(Arrays.asList("kills", "kdr", "blocks", "playtime"));
                    break;
                    
                case "toggle":
                    completions.add("actionbar");
                    break;
            }
        }
        
        // Keeps suggestions that start with the word being typed, ignoring case; for example "to"
        // leaves "top" and "toggle", while three or more arguments return an empty list.
        return completions.stream()
                         .filter(c -> c.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                         .collect(Collectors.toList());
    }
}
