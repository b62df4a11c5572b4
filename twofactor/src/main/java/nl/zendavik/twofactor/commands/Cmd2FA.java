/*
 * Handles the admin two-factor command for players. It turns away non-players, senders without the
 * 2fa.admin permission and players still in the shared auth-locked list, and then acts on the
 * arguments. With no arguments it prints the configured help lines. "enable <key>" stores a key
 * for the sender unless one exists, and "reset <target>" turns the target into a UUID through
 * DataManager and deletes that player's key. Replies come from config under messages.*, with &
 * colour codes translated.
 */
package nl.zendavik.twofactor.commands;

import java.util.List;
import java.util.UUID;

import nl.zendavik.twofactor.Main;
import nl.zendavik.twofactor.listener.PlayerListener;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Cmd2FA implements CommandExecutor {

    /**
     * This is the same list object as PlayerListener.authlocked, so a player unlocked by
     * DataManager.playerInputCode is seen here at once.
     */
    public List<UUID> authlocked = PlayerListener.authlocked;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Console and other non-player senders get no reply, and returning true stops Bukkit from
        // printing the usage text.
        if (!(sender instanceof Player)) {
            return true;
        }

        Player p = (Player) sender;

        if (!p.hasPermission("2fa.admin")) {
            return true;
        }

        if (authlocked.contains(p.getUniqueId())) {
            p.sendMessage(ChatColor.RED + "Please login before using this command.");
            return true;
        }

        if (args.length == 0) {
            for (String message : Main.getInstance().getConfig().getStringList("messages.help")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("enable")) {
            // A non-null stored key means 2FA is already on. The reply fills %key with the key the
            // player just typed, not the stored one.
            if (Main.getInstance().getDataManager().getKey(p.getUniqueId()) != null) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.already")
                        .replace("%key", args[1])));
                return true;
            }

            // The key is stored exactly as typed, with no format check at this point.
            Main.getInstance().getDataManager().inputSecretKey(p, args[1]);
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.enabled-2fa")));
            return true;
        }

        // args[1] is a player name for MySQL. With CONFIG it must be a UUID string, because
        // getUUIDFromName parses it.
        if (args.length == 2 && args[0].equalsIgnoreCase("reset")) {
            String insertName = args[1];
            if (Main.getInstance().getDataManager().getUUIDFromName(insertName) != null) {
                // The lookup is repeated here to get the value, so on MYSQL a reset runs this
                // query twice.
                UUID uuid = Main.getInstance().getDataManager().getUUIDFromName(insertName);
                // For CONFIG any well-formed UUID parses, so this check is what rejects a UUID
                // that has no stored key.
                if (!Main.getInstance().getDataManager().containsDatabase(uuid)) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.player-not-found")));
                    return true;
                }
                Main.getInstance().getDataManager().resetKey(uuid);
                // %uuid is filled with the typed argument, which is a name under MYSQL and a UUID
                // string under CONFIG.
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.reset-code")
                .replace("%uuid", args[1])));
                return true;
            } else {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.player-not-found")));
                return true;
            }
        }

        // Returning false makes Bukkit print the plugin.yml usage.
        return false;
    }
}
