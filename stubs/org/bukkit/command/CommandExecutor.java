// Stand-in for the Paper server API (org.bukkit.command.CommandExecutor).
package org.bukkit.command;

/**
 * Runs a command typed by a player or the console.
 */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
