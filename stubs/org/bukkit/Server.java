// Stand-in for the Paper server (org.bukkit.Server) with a console that drives it; no game runs.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in that plugin.yml names, then turns console lines into player events and
 * commands; the thread that hands in the lines is the server's thread.
 */
public class Server {
    private final File folder;
    /** Everyone who joined since the start, by lower-case name. */
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File folder) {
        this.folder = folder;
        // Each new server replaces the static one; Bukkit itself refuses to set the server twice.
        Bukkit.setServer(this);
    }

    /** Starts a server in the folder with PlaceholderAPI listed and the plug-in enabled. */
    public static Server start(File folder) throws Exception {
        Server server = new Server(folder);
        server.addPlugin("PlaceholderAPI");
        server.loadPlugin();
        return server;
    }

    /** Reads console lines until stop or the end of input, then stops the server. */
    public static void main(String[] args) throws Exception {
        Server server = start(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.run(line);
        }
        server.stop();
    }

    /** Lists a stand-in plug-in with nothing in it under that name, such as PlaceholderAPI or Vault. */
    public JavaPlugin addPlugin(String name) {
        JavaPlugin plugin = new JavaPlugin();
        enable(plugin, name);
        return plugin;
    }

    /** Creates the main class plugin.yml names, with its commands, and enables it. */
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new PluginCommand());
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        enable(plugin, (String) description.get("name"));
        return plugin;
    }

    private void enable(JavaPlugin plugin, String name) {
        plugin.init(this, name, new File(folder, "plugins/" + name));
        pluginManager.enablePlugin(plugin);
    }

    /** Disables the plug-ins while the players are still online, then lets the background work finish. */
    public void stop() throws InterruptedException {
        pluginManager.disablePlugins();
        scheduler.shutdown();
    }

    /** Handles one console line, then the tasks it handed to the server's thread. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join":
                    Player joining = players.computeIfAbsent(words[1].toLowerCase(), key -> new Player(words[1]));
                    // A folder per player stands in for the world's player data, which outlives a restart.
                    joining.setPlayedBefore(!new File(folder, "world/playerdata/" + joining.getUniqueId()).mkdirs());
                    joining.setOnline(true);
                    pluginManager.callEvent(new PlayerJoinEvent(joining));
                    break;
                case "quit":
                    Player leaving = online(words[1]);
                    pluginManager.callEvent(new PlayerQuitEvent(leaving));
                    leaving.setOnline(false);
                    break;
                case "kill":
                    Player victim = online(words[2]);
                    victim.setKiller(online(words[1]));
                    pluginManager.callEvent(new PlayerDeathEvent(victim));
                    victim.setKiller(null);
                    break;
                case "die":
                    pluginManager.callEvent(new PlayerDeathEvent(online(words[1])));
                    break;
                case "mine":
                    for (int i = words.length > 2 ? Integer.parseInt(words[2]) : 1; i > 0; i--) {
                        pluginManager.callEvent(new BlockBreakEvent(online(words[1])));
                    }
                    break;
                case "click":
                    click(words[1], Integer.parseInt(words[2]));
                    break;
                case "as":
                    dispatch(online(words[1]), line.trim().split(" +", 3)[2]);
                    break;
                case "tab":
                    tabComplete(online(words[1]), line.stripLeading().split(" +", 3)[2]);
                    break;
                default:
                    if (!line.isBlank()) dispatch(console, line);
            }
        } catch (RuntimeException e) {
            // As on the host, a line that fails is reported and the server goes on.
            System.out.println("Could not run '" + line.trim() + "': " + e);
        }
        // Main-thread tasks run only here, after each line, not every tick as on a running server.
        scheduler.runMainTasks();
    }

    /** The event is handed back, so a caller can see whether it was cancelled. */
    public InventoryClickEvent click(String name, int slot) {
        Player player = online(name);
        InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), slot);
        pluginManager.callEvent(event);
        return event;
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private PluginCommand command(CommandSender sender, String label) {
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null || command.getExecutor() == null) {
            // This is shorter than the host's unknown-command message, which goes on to point at
            // /help.
            sender.sendMessage("Unknown command");
            return null;
        }
        return command;
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = command(sender, words[0]);
        if (command != null) {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The last word is the one completed; a line ending in a space completes a new, empty word. */
    private void tabComplete(Player player, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = command(player, words[0]);
        if (command == null) return;
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        List<String> suggestions = command.getExecutor() instanceof TabCompleter
                ? ((TabCompleter) command.getExecutor()).onTabComplete(player, command, words[0], args) : null;
        if (suggestions == null) {
            String word = args[args.length - 1].toLowerCase();
            suggestions = getOnlinePlayers().stream().map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(word)).sorted().collect(Collectors.toList());
        }
        player.sendMessage("(tab) " + String.join(", ", suggestions));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).collect(Collectors.toList());
    }

    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** Known by name for everyone who joined since the start. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        // Anyone who has not joined since this start gets a null name, even a player the real
        // server would still know.
        return () -> null;
    }

    /** Shown to every online player and the console. */
    public void broadcast(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        getOnlinePlayers().forEach(player -> player.sendMessage(text));
        console.sendMessage(text);
    }
}
