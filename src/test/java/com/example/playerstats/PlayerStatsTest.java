package com.example.playerstats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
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

    private File data(String name) {
        return new File(folder, "plugins/PlayerStats/" + name);
    }

    @Test
    void enablingWritesTheDataFilesAndRegistersTheCommand() {
        assertTrue(data("config.yml").isFile());
        assertTrue(data("playerdata.yml").isFile());
        assertTrue(run("pstats").contains("=== PlayerStats Commands ==="));
    }
}
