// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.PlayerInventory;

/** A player of an offline-mode server: the UUID comes from the name. Messages go to the console. */
public class Player implements Entity {

    private final String name;
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory();
    private List<String> permissions = new ArrayList<>();
    private Location location = new Location(0, 64, 0);

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the names given on the join line count; unlike Bukkit, neither operator status nor
        // permission defaults apply.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        // Prints to standard output without colour codes, where Bukkit delivers the message to the
        // player's client.
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(BaseComponent component) {
            String text = component.toPlainText();
            if (component.getClickEvent() != null) {
                text += " [click: " + component.getClickEvent().getValue() + "]";
            }
            if (component.getHoverEvent() != null) {
                text += " [hover: " + TextComponent.toPlainText(component.getHoverEvent().getValue()) + "]";
            }
            Player.this.sendMessage(text);
        }
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
