// Stand-in for the Paper server API (org.bukkit.entity.Player).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A player of the stand-in server; all that is shown to them prints behind their name, without
 * colour codes. Players have no permissions.
 */
public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uuid;
    private volatile boolean online;
    private boolean playedBefore;
    private Player killer;
    private Inventory openInventory;
    private String lastActionBar;

    public Player(String name) {
        this.name = name;
        // Made from the name as an offline-mode server does, so stored stats find the player after a restart.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public void setPlayedBefore(boolean playedBefore) {
        this.playedBefore = playedBefore;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public Location getLocation() {
        return new Location();
    }

    /**
     * Null until a menu is opened and kept after it closes; Bukkit always gives a view.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    /** Prints the title and each filled slot, and makes the inventory the open view. */
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        show("(menu) " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            show("  " + slot + ": " + meta.getDisplayName() + (meta.getLore() == null ? "" : " - " + String.join(" / ", meta.getLore())));
        }
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    public void showTitle(Title title) {
        show("(title) " + plain(title.title()) + " / " + plain(title.subtitle()));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("(sound) " + sound);
    }

    /** The bar is redrawn every second, so only a changed text is printed. */
    public synchronized void sendActionBar(Component message) {
        String text = plain(message);
        if (text.equals(lastActionBar)) return;
        lastActionBar = text;
        show("(action bar) " + text);
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private void show(String text) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(text));
    }
}
