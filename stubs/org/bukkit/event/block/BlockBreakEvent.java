// Stand-in for the Paper server API (org.bukkit.event.block.BlockBreakEvent).
package org.bukkit.event.block;

import org.bukkit.entity.Player;

/**
 * A player has broken a block.
 */
public class BlockBreakEvent {
    /**
     * Unlike Bukkit's, this event cannot be cancelled.
     */
    private final Player player;

    public BlockBreakEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
