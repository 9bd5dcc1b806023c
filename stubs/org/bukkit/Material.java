// Stand-in for the Paper server API (org.bukkit.Material).
package org.bukkit;

/**
 * The item types the plug-in's menus use.
 */
public enum Material {
    BOOK, LADDER, GOLD_BLOCK, DIAMOND_SWORD, GOLDEN_SWORD, DIAMOND_PICKAXE, CLOCK, BARRIER, PLAYER_HEAD, STONE
}
