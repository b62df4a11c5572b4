/*
 * Keeps players who already have a stored key locked from join until they type a valid code in
 * chat, and sends players without a key a freshly generated one to enable. The shared authlocked
 * list ties the handlers together: onJoin adds to it, onChat removes an entry on a correct code,
 * onQuit removes it on leaving, and onMove blocks movement for anyone in it.
 */
package nl.zendavik.twofactor.listener;

import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import nl.zendavik.twofactor.Main;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    // Chat events come on their own thread, so the list is synchronized.
    static public List<UUID> authlocked = Collections.synchronizedList(new ArrayList<UUID>());

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        final Player p = e.getPlayer();
        if (!p.hasPermission("2fa.use")) {
            return;
        }
        // A null key means no secret is stored yet, so a fresh one is generated and offered;
        // nothing is saved at this point.
        if (Main.getInstance().getDataManager().getKey(p.getUniqueId()) == null) {
            final GoogleAuthenticator gauth = new GoogleAuthenticator();
            final GoogleAuthenticatorKey key = gauth.createCredentials();
            for (String s : Main.getInstance().getConfig().getStringList("messages.join-message-enter")) {
                // Each configured line has %key replaced with the new secret and gets the same
                // hover text and click action, so clicking any line runs /2fa enable with the key.
                TextComponent message = new TextComponent(ChatColor.translateAlternateColorCodes('&', s.replace("%key", key.getKey())));
                message.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.hover-message"))).create()));
                message.setClickEvent(
                        new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/2fa enable " + key.getKey()));
                p.spigot().sendMessage(message);
            }
        } else {
            // From here on, chat is read as code input and movement is blocked until onChat
            // accepts a code.
            authlocked.add(p.getUniqueId());
            for (String s : Main.getInstance().getConfig().getStringList("messages.join-message-digit")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Dropping the entry on quit means a rejoin goes through onJoin again instead of keeping a
        // stale lock.
        if (authlocked.contains(e.getPlayer().getUniqueId())) {
            authlocked.remove(e.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        final Player p = e.getPlayer();
        final String message = e.getMessage();
        if (authlocked.contains(p.getUniqueId())) {
            try {
                // Text that is not a whole number in int range, such as 12ab or 12 34, throws here
                // and ends in the catch with the incorrect-code message; 123456 parses to 123456.
                int code = Integer.parseInt(message);
                if (Main.getInstance().getDataManager().playerInputCode(p, code)) {
                    authlocked.remove(p.getUniqueId());
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.valid-key")));
                } else {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.incorrect-code")));
                }
            } catch (Exception ex) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.incorrect-code")));
            }
            // Every chat line from a locked player is cancelled, right or wrong, so codes are
            // never broadcast.
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        final Player p = e.getPlayer();
        if (authlocked.contains(p.getUniqueId())) {
            // Cancelling covers every move event, turning the head included, so the player stays
            // in place until unlocked.
            e.setCancelled(true);
        }
    }
}
