// Stand-in for the Paper server API (org.bukkit.event.Listener).
package org.bukkit.event;

/**
 * A class whose EventHandler methods the server calls.
 */
public interface Listener {
}
