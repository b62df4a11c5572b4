/*
 * Keeps the PlayerManager cache in step with player sessions. Join adds an entry at LOWEST
 * priority so later join handlers find it. Quit strips the QR-code maps, then saves and removes
 * the entry.
 */
package nl.zendavik.twofactor.player.listener;

import nl.zendavik.twofactor.Main;
import nl.zendavik.twofactor.player.type.SecuredPlayer;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerHandleListener implements Listener {

    /**
     * LOWEST priority runs first among join handlers.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent e) {
        Main.getInstance().getPlayerManager().addPlayer(e.getPlayer());
    }

    /**
     * HIGHEST priority runs after the other quit handlers, which can still read the entry.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent e) {
        SecuredPlayer securedPlayer = Main.getInstance().getPlayerManager().get(e.getPlayer());

        if (securedPlayer == null)
            return;

        // Remove any QR-code maps before the player leaves
        if (securedPlayer.getPlayer().getInventory().contains(Material.MAP)) {
            // Only maps with lore are checked; the lore must contain a line exactly equal to
            // "QR-Code".
            for (ItemStack item : securedPlayer.getPlayer().getInventory().getContents()) {
                if (item == null)
                    continue;
                if (!item.hasItemMeta())
                    continue;
                if (item.getItemMeta().getLore() == null)
                    continue;
                if (!item.getItemMeta().getLore().contains("QR-Code"))
                    continue;

                // remove takes out every stack in the inventory that matches this item.
                securedPlayer.getPlayer().getInventory().remove(item);
            }
        }

        // Saves the key and drops the cached entry.
        Main.getInstance().getPlayerManager().removePlayer(e.getPlayer());

    }
}
