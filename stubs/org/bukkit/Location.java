// Stand-in for the Paper server API (org.bukkit.Location).
package org.bukkit;

/**
 * A place in a world; the stand-in has no world, so it carries nothing.
 */
public class Location {
}
