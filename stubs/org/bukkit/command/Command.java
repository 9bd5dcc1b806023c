// Stand-in for the Paper server API (org.bukkit.command.Command).
package org.bukkit.command;

/**
 * A command by name.
 */
public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
