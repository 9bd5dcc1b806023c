package com.example.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in on the stand-in server as the start does and drives it with console lines.
 */
class PlayerStatsTest {
    @TempDir
    File folder;
    private Server server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @BeforeEach
    void start() throws Exception {
        systemOut = System.out;
        System.setOut(new PrintStream(out, true));
        server = Server.start(folder);
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        System.setOut(systemOut);
    }

    /** Runs the console lines and gives back what they printed. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString();
    }

    private void restart() throws Exception {
        server.stop();
        server = Server.start(folder);
    }

    private File data(String name) {
        return new File(folder, "plugins/PlayerStats/" + name);
    }

    private YamlConfiguration stored(String name) {
        return YamlConfiguration.loadConfiguration(data(name));
    }

    private static UUID uuid(String name) {
        return Bukkit.getPlayer(name).getUniqueId();
    }

    private static StatisticsManager stats() {
        return PlayerStats.getInstance().getStatsManager();
    }

    /** Waits up to five seconds for work on the server's background thread. */
    private static void eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void enablingWritesTheDataFilesAndRegistersTheCommand() {
        assertTrue(data("config.yml").isFile());
        assertTrue(data("playerdata.yml").isFile());
        assertTrue(run("pstats").contains("=== PlayerStats Commands ==="));
    }

    @Test
    void storedStatsSurviveQuitRestartAndJoin() throws Exception {
        run("join Alice", "join Bob", "kill Alice Bob", "mine Alice 3");
        UUID alice = uuid("Alice");
        stats().setCustomStat(alice, "fish", 4);
        run("quit Alice");
        restart();
        String shown = run("join Alice", "pstats stats Alice");
        assertTrue(shown.contains("Kills: 1") && shown.contains("Blocks Mined: 3"), shown);
        assertEquals(4, stats().getCustomStat(alice, "fish"));
    }

    @Test
    void actionBarStaysOffAfterQuitAndJoin() throws Exception {
        run("join Alice", "as Alice pstats toggle actionbar", "quit Alice", "join Alice",
            "join Bob", "as Bob pstats toggle actionbar");
        UUID alice = uuid("Alice");
        UUID bob = uuid("Bob");
        assertFalse(stats().isActionBarEnabled(alice));
        eventually(() -> stored("actionbar_states.yml").getBoolean(bob.toString()));
        assertTrue(stored("actionbar_states.yml").getBoolean(alice.toString()));
    }

    @Test
    void tabCompletion() {
        run("join Alice", "join Bob");
        assertTrue(run("tab Alice pstats ").contains("(tab) stats, top, toggle, gui, compare\n"));
        assertTrue(run("tab Alice pstats top ").contains("(tab) kills, kdr, blocks, playtime\n"));
        assertTrue(run("tab Alice pstats top p").contains("(tab) playtime\n"));
        assertTrue(run("tab Alice pstats toggle ").contains("(tab) actionbar\n"));
        assertTrue(run("tab Alice pstats stats ").contains("(tab) Alice, Bob\n"));
        CommandSender admin = new CommandSender() {
            @Override
            public void sendMessage(String message) {
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };
        TabCompleter completer = (TabCompleter) server.getPluginCommand("pstats").getExecutor();
        assertEquals(List.of("reload", "reset"), completer.onTabComplete(admin, null, "pstats", new String[] {"re"}));
    }
}
