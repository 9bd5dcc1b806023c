/*
 * Each test starts the plug-in in a fresh temporary folder, with System.out redirected into a
 * buffer, then feeds console lines to the Server from the stubs folder. Those lines become joins,
 * quits, kills, block breaks, menu clicks and commands. The tests then check what was printed, the
 * plug-in's in-memory data, or the YAML files it writes under plugins/PlayerStats. The server
 * field is replaced on every stop and start, and the static helpers reach the plug-in through
 * Bukkit and PlayerStats.getInstance(), so they always see the most recently started server. Tests
 * that edit stored files stop the server first, so the save that happens on disable cannot
 * overwrite the edit.
 */
package com.example.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in on the stand-in server as the start does and drives it with console lines.
 */
class PlayerStatsTest {
    /**
     * JUnit gives each test a new empty folder, so stored data never leaks between tests, while a
     * restart inside one test reuses it and so rereads what was saved.
     */
    @TempDir
    File folder;
    private Server server;
    /**
     * Collects everything printed after start() redirects System.out, including lines addressed to
     * players, which appear with their name in brackets.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @BeforeEach
    void start() throws Exception {
        // Kept so stop() can restore the real stream after the test.
        systemOut = System.out;
        // Autoflush makes each println reach the buffer at once, so output() never misses a line.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Only PlaceholderAPI is listed and no Economy is registered, so the plug-in starts in its
        // limited mode.
        server = Server.start(folder);
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        System.setOut(systemOut);
    }

    /** Runs the console lines and gives back what they printed. */
    private String run(String... lines) {
        // Clearing first makes the returned text cover only these lines; output() reads everything
        // since the last reset, which is how the enable message from start() can still be checked.
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output();
    }

    private String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Same folder, so the restarted plug-in loads what the stopped one saved.
     */
    private void restart() throws Exception {
        server.stop();
        server = Server.start(folder);
    }

    /** Stores Alice, Bob and Carol as earlier sessions would have; Alice and Bob then join, so their names are known. */
    private void storePlayers() throws Exception {
        // Stopping first matters: disabling saves player data, and doing that after the write
        // would replace the hand-written file.
        server.stop();
        // Keys come from a Player built from each name, so this relies on a join by that name
        // giving the same UUID. Alice's playtime of 3725 seconds should show as 1h 2m (3725 / 3600
        // = 1 hour, remainder 125 s = 2 min), and Bob's 60 seconds as 0h 1m. Carol has no
        // blocks_mined or playtime keys.
        Files.writeString(data("playerdata.yml").toPath(), "players:\n"
            + "  " + new Player("Alice").getUniqueId() + ": {kills: 12, deaths: 4, blocks_mined: 150, playtime: 3725}\n"
            + "  " + new Player("Bob").getUniqueId() + ": {kills: 8, deaths: 0, blocks_mined: 20, playtime: 60}\n"
            + "  " + new Player("Carol").getUniqueId() + ": {kills: 0, deaths: 1}\n");
        server = Server.start(folder);
        run("join Alice", "join Bob");
    }

    private void editConfig(String from, String to) throws Exception {
        // A plain text replace: if the from text is not in config.yml, nothing changes and nothing
        // fails. The file exists only after the first enable has written it.
        Path config = data("config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    private File data(String name) {
        return new File(folder, "plugins/PlayerStats/" + name);
    }

    private YamlConfiguration stored(String name) {
        return YamlConfiguration.loadConfiguration(data(name));
    }

    private static UUID uuid(String name) {
        // Bukkit.getPlayer finds only online players; for anyone offline this throws a
        // NullPointerException.
        return Bukkit.getPlayer(name).getUniqueId();
    }

    private static PlayerData player(String name) {
        // Reads the in-memory data of the plug-in instance that is currently enabled, not the
        // stored file.
        return PlayerStats.getInstance().getPlayerData(uuid(name));
    }

    private static StatisticsManager stats() {
        return PlayerStats.getInstance().getStatsManager();
    }

    /** Waits up to five seconds for work on the server's background thread. */
    private static void eventually(BooleanSupplier condition) throws InterruptedException {
        // At most 100 polls of 50 ms each, about five seconds in total.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition that is still false fails the test with
        // an assertion error.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void enablingWritesTheDataFilesAndRegistersTheCommand() {
        assertTrue(data("config.yml").isFile());
        assertTrue(data("playerdata.yml").isFile());
        // pstats with no arguments prints the help text.
        assertTrue(run("pstats").contains("=== PlayerStats Commands ==="));
    }

    @Test
    void storedStatsSurviveQuitRestartAndJoin() throws Exception {
        // kill takes the killer first, then the victim, so Alice gets the kill.
        run("join Alice", "join Bob", "kill Alice Bob", "mine Alice 3");
        UUID alice = uuid("Alice");
        stats().setCustomStat(alice, "fish", 4);
        run("quit Alice");
        // A second offline, then a moment online: time away is no playtime.
        Thread.sleep(1100);
        run("join Alice");
        Thread.sleep(200);
        run("quit Alice");
        restart();
        String shown = run("join Alice", "pstats stats Alice");
        assertTrue(shown.contains("Kills: 1") && shown.contains("Blocks Mined: 3"), shown);
        assertEquals(4, stats().getCustomStat(alice, "fish"));
        // The expected playtime is 0, so neither the second spent offline nor the short online
        // sessions add a whole second. The -1 default tells a missing key apart from 0.
        assertEquals(0, stored("playerdata.yml").getLong("players." + alice + ".playtime", -1));
    }

    @Test
    void actionBarStaysOffAfterQuitAndJoin() throws Exception {
        run("join Alice", "as Alice pstats toggle actionbar", "quit Alice", "join Alice",
            "join Bob", "as Bob pstats toggle actionbar");
        UUID alice = uuid("Alice");
        UUID bob = uuid("Bob");
        assertFalse(stats().isActionBarEnabled(alice));
        // Waited for because the file is written off the server's thread; once Bob's entry is
        // there, Alice's earlier toggle is expected to be stored too.
        eventually(() -> stored("actionbar_states.yml").getBoolean(bob.toString()));
        assertTrue(stored("actionbar_states.yml").getBoolean(alice.toString()));

        // With the bar off by default, a player who turned it on keeps it on after a rejoin.
        server.stop();
        // Edited while stopped, so the next start reads the new default.
        editConfig("enabled-by-default: true", "enabled-by-default: false");
        server = Server.start(folder);
        run("join Carol");
        assertFalse(stats().isActionBarEnabled(uuid("Carol")));
        run("as Carol pstats toggle actionbar", "quit Carol", "join Carol");
        assertTrue(stats().isActionBarEnabled(uuid("Carol")));
    }

    @Test
    void tabCompletion() {
        run("join Alice", "join Bob");
        // The trailing space makes an empty last word, so every subcommand Alice may use is
        // offered; reload and reset are left out because she lacks the admin permission.
        assertTrue(run("tab Alice pstats ").contains("(tab) stats, top, toggle, gui, compare\n"));
        assertTrue(run("tab Alice pstats top ").contains("(tab) kills, kdr, blocks, playtime\n"));
        // The prefix p leaves only playtime.
        assertTrue(run("tab Alice pstats top p").contains("(tab) playtime\n"));
        assertTrue(run("tab Alice pstats toggle ").contains("(tab) actionbar\n"));
        // Online names, sorted.
        assertTrue(run("tab Alice pstats stats ").contains("(tab) Alice, Bob\n"));
        // A sender that has every permission and discards its messages.
        CommandSender admin = new CommandSender() {
            @Override
            public void sendMessage(String message) {
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };
        // Calls the completer directly, because the console tab line needs an online Player as
        // sender.
        TabCompleter completer = (TabCompleter) server.getPluginCommand("pstats").getExecutor();
        // With permission, the prefix re matches exactly the two admin subcommands.
        assertEquals(List.of("reload", "reset"), completer.onTabComplete(admin, null, "pstats", new String[] {"re"}));
    }

    @Test
    void limitedModeWithoutVaultStopSavesAndNoPlaceholderApiDisables() throws Exception {
        assertTrue(output().contains("PlayerStats has been enabled! (Limited mode - no economy)"));
        run("join Alice", "join Bob", "kill Alice Bob");
        UUID alice = uuid("Alice");
        server.stop();
        // The kill counted before stop is on disk, so disabling saves even in limited mode.
        assertEquals(1, stored("playerdata.yml").getInt("players." + alice + ".kills"));

        // A new folder where PlaceholderAPI is not added, so the plug-in turns itself off on
        // enable.
        server = new Server(new File(folder, "bare"));
        server.loadPlugin();
        assertTrue(output().contains("PlaceholderAPI not found! Disabling plugin..."));
        // The command is listed from plugin.yml but no executor was set, so the server answers
        // Unknown command.
        assertTrue(run("pstats").contains("Unknown command"));
    }

    @Test
    void killsDeathsAndBlocksAreCountedUnlessTurnedOff() throws Exception {
        // die is a death with no killer. Bob also gets a death from being killed by Alice.
        run("join Alice", "join Bob", "kill Alice Bob", "die Alice", "mine Bob 2");
        assertEquals(1, player("Alice").getKills());
        assertEquals(1, player("Alice").getDeaths());
        assertEquals(0, player("Bob").getKills());
        assertEquals(1, player("Bob").getDeaths());
        assertEquals(2, player("Bob").getBlocksMined());

        server.stop();
        editConfig("track-pvp: true", "track-pvp: false");
        editConfig("track-blocks: true", "track-blocks: false");
        server = Server.start(folder);
        // The earlier counts are reloaded from disk.
        run("join Alice", "join Bob", "kill Alice Bob", "mine Bob 2");
        assertEquals(1, player("Alice").getKills());
        // Deaths rise from 1 to 2 even with track-pvp off, while Alice's kills and Bob's blocks
        // stay as they were.
        assertEquals(2, player("Bob").getDeaths());
        assertEquals(2, player("Bob").getBlocksMined());
    }

    @Test
    void tenthKillAwardsTheMilestoneOnce() {
        run("join Alice", "join Bob");
        // Nine kills first, so the next one is exactly the tenth.
        for (int i = 0; i < 9; i++) {
            run("kill Alice Bob");
        }
        String tenth = run("kill Alice Bob");
        assertTrue(tenth.contains("[Alice] (title) Milestone Achieved! / Killer Novice"), tenth);
        assertTrue(tenth.contains("[Alice] (sound) ENTITY_PLAYER_LEVELUP"));
        assertTrue(tenth.contains("[Bob] Alice has achieved Killer Novice!"));
        assertEquals(1, player("Alice").getAchievementCount("kills_10"));
        String eleventh = run("kill Alice Bob");
        // The eleventh kill must not award kills_10 again.
        assertFalse(eleventh.contains("Milestone") || eleventh.contains("achieved"), eleventh);
        assertEquals(1, player("Alice").getAchievementCount("kills_10"));
    }

    @Test
    void helpListsAdminCommandsOnlyWithPermission() {
        run("join Alice");
        // Alice has no admin permission, so the admin lines are hidden from her.
        String player = run("as Alice pstats");
        assertTrue(player.contains("[Alice] /pstats compare <player1> <player2> - Compare players"));
        assertFalse(player.contains("/pstats reload") || player.contains("/pstats reset"));
        // An unknown subcommand from the console prints the help with the admin lines, since the
        // console has every permission.
        String console = run("pstats nosuchword");
        assertTrue(console.contains("/pstats reload - Reload configuration"));
        assertTrue(console.contains("/pstats reset <player> - Reset player statistics"));
    }

    @Test
    void statsShowsTheNumbersAndKdRatio() {
        run("join Alice", "join Bob", "kill Alice Bob", "kill Alice Bob");
        String shown = run("pstats stats Alice");
        // Zero deaths gives the kill count itself: 2 kills and 0 deaths show 2.00.
        assertTrue(shown.contains("\nKills: 2\n") && shown.contains("\nDeaths: 0\n") && shown.contains("\nK/D Ratio: 2.00\n"), shown);
        run("kill Bob Alice", "kill Bob Alice", "kill Bob Alice");
        // After three deaths, 2 / 3 = 0.666... rounds to 0.67.
        assertTrue(run("as Alice pstats stats").contains("[Alice] K/D Ratio: 0.67"));
        assertTrue(run("pstats stats Nobody").contains("Player not found!"));
        assertTrue(run("pstats stats").contains("Please specify a player!"));
    }

    @Test
    void topRanksStoredPlayersHighestFirst() throws Exception {
        storePlayers();
        String kills = run("pstats top kills");
        assertTrue(kills.contains("=== Top 10 KILLS ===") && kills.contains("#1 Alice: 12\n") && kills.contains("#2 Bob: 8\n"), kills);
        String kdr = run("pstats top kdr");
        // Bob ranks first with 8 kills and 0 deaths (8.00), ahead of Alice with 12 / 4 = 3.00.
        assertTrue(kdr.contains("#1 Bob: 8.00 K/D\n") && kdr.contains("#2 Alice: 3.00 K/D\n"), kdr);
        String playtime = run("pstats top playtime");
        assertTrue(playtime.contains("#1 Alice: 1h 2m\n") && playtime.contains("#2 Bob: 0h 1m\n"), playtime);
        // deaths is not one of the leaderboard types.
        assertTrue(run("pstats top deaths").contains("Invalid leaderboard type!"));
    }

    @Test
    void toggleActionBarFlipsItForPlayersOnly() {
        run("join Alice");
        // The bar starts on by default, so the first toggle turns it off.
        assertTrue(run("as Alice pstats toggle actionbar").contains("[Alice] Action bar display disabled"));
        assertFalse(stats().isActionBarEnabled(uuid("Alice")));
        assertTrue(run("as Alice pstats toggle actionbar").contains("[Alice] Action bar display enabled"));
        assertTrue(stats().isActionBarEnabled(uuid("Alice")));
        assertTrue(run("pstats toggle actionbar").contains("This command can only be used by players!"));
        assertTrue(run("as Alice pstats toggle sidebar").contains("Unknown toggle option!"));
    }

    @Test
    void resetZeroesAndStoresThePlayersStats() throws Exception {
        run("join Alice", "join Bob", "kill Alice Bob");
        assertTrue(run("as Bob pstats reset Alice").contains("[Bob] You don't have permission to use this command!"));
        // The kill is still there, so the refused reset changed nothing.
        assertEquals(1, player("Alice").getKills());
        assertTrue(run("pstats reset Alice").contains("Statistics reset for Alice"));
        assertEquals(0, player("Alice").getKills());
        String kills = "players." + uuid("Alice") + ".kills";
        // The save happens off the server's thread; the -1 default below tells a missing key apart
        // from a stored 0.
        eventually(() -> stored("playerdata.yml").contains(kills));
        assertEquals(0, stored("playerdata.yml").getInt(kills, -1));
    }

    @Test
    void compareShowsWhoLeads() {
        run("join Alice", "join Bob", "kill Alice Bob");
        String shown = run("pstats compare Alice Bob");
        // The arrow points from the larger value to the smaller: 1 kill against 0 gives →, 0
        // deaths against 1 gives ←, and equal values give =.
        assertTrue(shown.contains("Kills: 1.00 \u2192 0.00"), shown);
        assertTrue(shown.contains("Deaths: 0.00 \u2190 1.00"));
        assertTrue(shown.contains("Blocks Mined: 0.00 = 0.00"));
        assertTrue(run("pstats compare Alice").contains("Usage: /pstats compare <player1> <player2>"));
    }

    @Test
    void reloadAppliesTheChangedConfig() throws Exception {
        storePlayers();
        // Edited while running, then applied by the reload; a limit of 1 drops every rank after
        // #1.
        editConfig("display-top: 10", "display-top: 1");
        assertTrue(run("as Alice pstats reload").contains("[Alice] You don't have permission to use this command!"));
        assertTrue(run("pstats reload").contains("PlayerStats configuration reloaded!"));
        String top = run("pstats top kills");
        assertTrue(top.contains("=== Top 1 KILLS ===") && top.contains("#1 Alice: 12\n") && !top.contains("#2"), top);
    }

    @Test
    void menusOpenFromClicksAndBackButtonsReturn() throws Exception {
        storePlayers();
        assertTrue(run("as Alice pstats gui").contains("[Alice] (menu) Player Statistics"));
        // Slot 11 of the main menu opens a view whose slot 10 holds the combat line; 12 kills and
        // 4 deaths give 3.00.
        assertTrue(run("click Alice 11").contains("10: Combat Statistics - Kills: 12 / Deaths: 4 / K/D Ratio: 3.00"));
        // Slot 26 leads back to the main menu, and slot 13 there opens the leaderboards.
        assertTrue(run("click Alice 26").contains("(menu) Player Statistics"));
        assertTrue(run("click Alice 13").contains("(menu) Leaderboards"));
        String[][] boards = {{"10", "KILLS", "#1 Alice - Value: 12"}, {"12", "KDR", "#1 Bob - Value: 8.00 K/D"},
            {"14", "BLOCKS", "#1 Alice - Value: 150"}, {"16", "PLAYTIME", "#1 Alice - Value: 1h 2m"}};
        for (String[] board : boards) {
            String shown = run("click Alice " + board[0]);
            assertTrue(shown.contains("(menu) Leaderboard: " + board[1]) && shown.contains("  0: " + board[2]), shown);
            // Slot 53 in a leaderboard returns to the list of leaderboards.
            assertTrue(run("click Alice 53").contains("(menu) Leaderboards"));
        }
        assertTrue(run("click Alice 26").contains("(menu) Player Statistics"));
        String achievements = run("click Alice 15");
        assertTrue(achievements.contains("(menu) Achievements"));
        // Alice's 12 kills pass the 10-kill step but not 50, and her 150 blocks pass 100 but not
        // 500.
        assertTrue(achievements.contains("\u2714 10 kills - Completed! / \u2718 50 kills - In Progress..."), achievements);
        assertTrue(achievements.contains("\u2714 100 blocks - Completed! / \u2718 500 blocks - In Progress..."));
        assertTrue(run("click Alice 53").contains("(menu) Player Statistics"));

        out.reset();
        // A click inside the plug-in's menu is cancelled even on slot 0, which opens nothing.
        assertTrue(server.click("Alice", 0).isCancelled());
        assertFalse(output().contains("(menu)"));
        Inventory chest = Bukkit.createInventory(null, 9, "Chest");
        chest.setItem(0, new ItemStack(Material.STONE));
        Bukkit.getPlayer("Alice").openInventory(chest);
        // A click in an ordinary chest is left alone.
        assertFalse(server.click("Alice", 0).isCancelled());
    }

    @Test
    void actionBarShowsKillsAndTheBalanceWithAnEconomy() throws Exception {
        run("join Alice", "join Bob", "kill Alice Bob");
        // The action bar is sent by a task, so the test waits for it. One kill and no deaths show
        // 1.00.
        eventually(() -> output().contains("[Alice] (action bar) Kills: 1 | KDR: 1.00"));

        server.stop();
        // A new folder, with Vault listed and an Economy registered before loadPlugin, so the
        // plug-in finds the economy when it is enabled.
        server = new Server(new File(folder, "economy"));
        server.addPlugin("PlaceholderAPI");
        server.addPlugin("Vault");
        server.getServicesManager().register(Economy.class, new Economy() {
            @Override
            public double getBalance(OfflinePlayer player) {
                return 12.5;
            }

            @Override
            public void depositPlayer(OfflinePlayer player, double amount) {
            }
        });
        server.loadPlugin();
        run("join Alice");
        // The balance 12.5 is printed with two decimals. Alice has no kills in this folder, so her
        // KDR shows 0.00.
        eventually(() -> output().contains("[Alice] (action bar) Balance: 12.50 | Kills: 0 | KDR: 0.00"));
    }

    @Test
    void customStatsAreKeptAndStored() throws Exception {
        run("join Alice");
        UUID alice = uuid("Alice");
        stats().setCustomStat(alice, "fish", 2);
        // 2 + 1.5 = 3.5.
        stats().incrementCustomStat(alice, "fish", 1.5);
        // A stat that does not exist yet starts from 0, so one increment gives 1.
        stats().incrementCustomStat(alice, "quests", 1);
        assertEquals(3.5, stats().getCustomStat(alice, "fish"));
        assertEquals(1, stats().getCustomStat(alice, "quests"));
        server.stop();
        // Stopping saves custom stats under custom_stats.
        assertEquals(3.5, stored("playerdata.yml").getDouble("players." + alice + ".custom_stats.fish"));
    }
}
