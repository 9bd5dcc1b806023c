// Stand-in for the Paper server API (org.bukkit.command.TabCompleter).
package org.bukkit.command;

import java.util.List;

/**
 * Suggests the word being typed; null lets the server offer online player names.
 */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
