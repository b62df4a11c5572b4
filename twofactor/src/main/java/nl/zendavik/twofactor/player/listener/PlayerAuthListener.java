/*
 * Enforces the two-factor lock. On join, a player with the twofactor.use permission and a stored
 * key is locked and prompted. While the player is locked, chat is taken as the code, and movement,
 * interaction, damage and commands are blocked according to the Settings toggles. Every handler
 * skips players who have no manager entry or lack the permission.
 */
package nl.zendavik.twofactor.player.listener;

import nl.zendavik.twofactor.Main;
import nl.zendavik.twofactor.lang.Lang;
import nl.zendavik.twofactor.player.type.SecuredPlayer;
import nl.zendavik.twofactor.settings.Settings;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerAuthListener implements Listener {


    public PlayerAuthListener() {
    }


    /**
     * HIGH priority runs after the LOWEST join handler that creates the manager entry, so get
     * finds it here.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent e) {

        SecuredPlayer securedPlayer = Main.getInstance().getPlayerManager().get(e.getPlayer());

        if (securedPlayer == null)
            return;

        if (!e.getPlayer().hasPermission("twofactor.use"))
            return;

        // Only a non-empty key locks the player; everyone else joins unlocked.
        if (!(securedPlayer.getPrivateKey() != null && securedPlayer.getPrivateKey().length() > 0))
            return;

        securedPlayer.setLocked(true);
        securedPlayer.msg(Lang.TWO_FACTOR_JOIN);

    }


    /**
     * Runs asynchronously. The message is parsed as an int and passed to inputCode, so "012345"
     * arrives as 12345 and "abc" counts as invalid.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {

        SecuredPlayer securedPlayer = Main.getInstance().getPlayerManager().get(e.getPlayer());

        if (securedPlayer == null)
            return;

        if (!e.getPlayer().hasPermission("twofactor.use"))
            return;

        if (!securedPlayer.isLocked)
            return;

        String inputCode = e.getMessage();

        try {
            if (securedPlayer.inputCode(Integer.parseInt(inputCode))) {
                securedPlayer.msg(Lang.TWO_FACTOR_VALID_KEY);
            } else {
                securedPlayer.msg(Lang.TWO_FACTOR_INVALID_KEY);
            }
        } catch(NumberFormatException exc) {
                securedPlayer.msg(Lang.TWO_FACTOR_INVALID_KEY);
        }

        // Every chat message from a locked player is cancelled, valid or not, so a code is never
        // broadcast.
        e.setCancelled(true);

    }

    @EventHandler
    public void onMoveWhileLocked(PlayerMoveEvent event) {

        SecuredPlayer securedPlayer = Main.getInstance().getPlayerManager().get(event.getPlayer());

        // Only block coordinates are compared. Looking around, or moving from x 10.2 to 10.8,
        // stays in block 10 and is allowed.
        if (event.getFrom().getBlockX() != event.getTo().getBlockX() || event.getFrom().getBlockY() != event.getTo().getBlockY() || event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {

            if (securedPlayer == null)
                return;

            if (!event.getPlayer().hasPermission("twofactor.use"))
                return;

            if (Settings.getState(Settings.DENY_MOVEMENT)) {
                // A locked player is sent back to the position before the step.
                if (securedPlayer.isLocked())
                    event.getPlayer().teleport(event.getFrom());
            }
        }
    }

    @EventHandler
    public void onInteractWhileLocked(PlayerInteractEvent e) {

        SecuredPlayer securedPlayer = Main.getInstance().getPlayerManager().get(e.getPlayer());

        if (securedPlayer == null)
            return;

        if (!e.getPlayer().hasPermission("twofactor.use"))
            return;

        if (Settings.getState(Settings.DENY_INTERACTION)) {
            // The lock state is passed straight in, so for an unlocked player the event is set to
            // not cancelled.
            e.setCancelled(securedPlayer.isLocked());
        }
    }

    @EventHandler
    public void onDamageWhileLocked(EntityDamageEvent e) {

        // Only players can have manager entries, so damage to other entities is ignored.
        if (e.getEntity() instanceof Player) {
            SecuredPlayer securedPlayer = Main.getInstance().getPlayerManager().get((Player) e.getEntity());

            if (securedPlayer == null)
                return;

            if (!e.getEntity().hasPermission("twofactor.use"))
                return;

            if (Settings.getState(Settings.DENY_DAMAGE)) {
                e.setCancelled(securedPlayer.isLocked());
            }
        }
    }

    @EventHandler
    public void onCommandWhileLocked(PlayerCommandPreprocessEvent e) {
        SecuredPlayer securedPlayer = Main.getInstance().getPlayerManager().get(e.getPlayer());

        if (securedPlayer == null)
            return;

        if (!e.getPlayer().hasPermission("twofactor.use"))
            return;

        // Blocks every command, including any used to enter the code, while the player is locked
        // and the toggle is on.
        if (Settings.getState(Settings.DENY_COMMANDS)) {
            e.setCancelled(securedPlayer.isLocked());
        }
    }
}
