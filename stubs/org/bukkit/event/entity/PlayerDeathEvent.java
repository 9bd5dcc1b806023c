// Stand-in for the Paper server API (org.bukkit.event.entity.PlayerDeathEvent).
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/**
 * A player has died; their killer, if a player, is given by getKiller.
 */
public class PlayerDeathEvent {
    private final Player player;

    public PlayerDeathEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }
}
