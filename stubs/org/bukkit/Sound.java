// Stand-in for the Paper server API (org.bukkit.Sound).
package org.bukkit;

/**
 * The sounds the milestone rewards play.
 */
public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_DEATH, ENTITY_ENDER_DRAGON_DEATH
}
