// Stand-in for the Paper server API (org.bukkit.command.Command).
package org.bukkit.command;

/**
 * A command the server hands to its executor; the plug-in reads nothing from it.
 */
public class Command {
}
