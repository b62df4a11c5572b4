/*
 * Runs /twofactor for players. It checks the twofactor.use permission and prints help when no
 * argument is given. For "enable" it creates a fresh TOTP secret, keeps it on the player's
 * SecuredPlayer and sends it in chat. When the QR_MAP setting is on, giveQRMap encodes the key's
 * otpauth URI as a QR code and hands it over drawn on a map item.
 */
package nl.zendavik.twofactor.commands;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;
import com.warrenstrange.googleauth.GoogleAuthenticatorQRGenerator;

import java.util.Collections;

import nl.zendavik.twofactor.Main;
import nl.zendavik.twofactor.lang.Lang;
import nl.zendavik.twofactor.player.type.SecuredPlayer;
import nl.zendavik.twofactor.settings.Settings;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

/**
 * Handles /twofactor. The new key is kept on the SecuredPlayer; PlayerManager saves it on quit.
 */
public class CmdTwoFactor implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Console and other non-player senders get true, so nothing is printed and Bukkit shows no
        // usage text.
        if (!(sender instanceof Player)) {
            return true;
        }

        // Fetched before the permission check because even the refusal is sent through
        // SecuredPlayer.msg.
        SecuredPlayer securedPlayer = Main.getInstance().getPlayerManager().get((Player) sender);

        if (!sender.hasPermission("twofactor.use")) {
            securedPlayer.msg(Lang.TWO_FACTOR_NO_PERMISSION);
            return true;
        }

        if (args.length == 0) {
            securedPlayer.msg(Lang.TWO_FACTOR_HELP);
            return true;
        }

        if (args[0].equalsIgnoreCase("enable")) {
            // A non-null key means the account is already secured, so the old key stays and no new
            // one is made.
            if (securedPlayer.getPrivateKey() != null) {
                securedPlayer.msg(Lang.TWO_FACTOR_ALREADY_ENABLED);
                return true;
            }

            // createCredentials draws a new random secret on each call; getKey gives its Base32
            // text, which both the stored key and the chat message use.
            GoogleAuthenticatorKey key = new GoogleAuthenticator().createCredentials();
            securedPlayer.setPrivateKey(key.getKey());
            securedPlayer.msg(Lang.TWO_FACTOR_ENABLED, new String[]{"%key"}, new String[]{key.getKey()});

            if (Settings.getState(Settings.QR_MAP)) {
                giveQRMap(securedPlayer.getPlayer(), key);
            }
            return true;
        }

        // Any other first argument returns false, which makes Bukkit print the command's usage
        // text.
        return false;
    }

    /**
     * Gives a map, with the lore "QR-Code", that shows the QR code of the key's otpauth URI.
     */
    private void giveQRMap(Player player, GoogleAuthenticatorKey key) {
        BitMatrix matrix;
        try {
            // The URI names the plugin as issuer and the player as account; 128 by 128 matches a
            // map canvas, so each matrix cell becomes one map pixel.
            matrix = new QRCodeWriter().encode(GoogleAuthenticatorQRGenerator.getOtpAuthTotpURL(Main.getInstance().getName(), player.getName(), key),
                    BarcodeFormat.QR_CODE, 128, 128);
        } catch (WriterException e) {
            e.printStackTrace();
            // If encoding fails the player gets no map, but the key set above stays in place.
            return;
        }

        MapView view = Bukkit.createMap(player.getWorld());
        view.addRenderer(new MapRenderer() {
            @Override
            public void render(MapView map, MapCanvas canvas, Player viewer) {
                for (int x = 0; x < 128; x++) {
                    for (int y = 0; y < 128; y++) {
                        // Set cells are drawn dark gray and the rest white, and the whole canvas
                        // is redrawn on every render call.
                        canvas.setPixel(x, y, matrix.get(x, y) ? MapPalette.DARK_GRAY : MapPalette.WHITE);
                    }
                }
            }
        });

        // The third argument is the item's damage value, which for a map item selects the view
        // just created.
        ItemStack item = new ItemStack(Material.MAP, 1, view.getId());
        ItemMeta meta = item.getItemMeta();
        meta.setLore(Collections.singletonList("QR-Code"));
        item.setItemMeta(meta);
        player.getInventory().addItem(item);
    }
}
