// Stand-in for the Paper server API (org.bukkit.command.PluginCommand).
package org.bukkit.command;

/**
 * A command declared in plugin.yml, run by the executor the plug-in sets.
 */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
