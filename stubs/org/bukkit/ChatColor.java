// Stand-in for the Paper server API (org.bukkit.ChatColor).
package org.bukkit;

/**
 * Legacy colour codes: each colour prints as the section sign and its code character.
 */
public enum ChatColor {
    GREEN('a'), RED('c'), GOLD('6'), YELLOW('e'), GRAY('7'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Turns altChar followed by a code character into a real colour code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        // Unlike Bukkit, this skips x and keeps the code's case.
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }

    /** Drops every colour code, so the console shows plain text. */
    public static String stripColor(String text) {
        return text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }
}
