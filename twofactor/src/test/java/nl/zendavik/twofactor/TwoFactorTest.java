/*
 * Drives /twofactor: permission and help, enabling with a key and a QR map, and unlocking by chat
 * code. It also covers each deny setting while locked and saving on quit to YAML or MySQL. The
 * last test shows how a MySQL row and a failed lookup behave on join.
 */
package nl.zendavik.twofactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;
import com.warrenstrange.googleauth.GoogleAuthenticatorQRGenerator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The /twofactor part. */
class TwoFactorTest extends ServerTest {

    /** Alice secures her account and joins again, locked; returns her key. */
    private String enableAndRejoin() throws Exception {
        // The key is read from the enable message, then a quit and rejoin leave Alice locked.
        String key = find(run("join Alice twofactor.use", "chat Alice /twofactor enable"), "secret key: (\\w+)");
        run("quit Alice", "join Alice twofactor.use");
        return key;
    }

    @Test
    void helpNeedsPermission() throws Exception {
        start();

        // The name in brackets shows which player received the message.
        assertTrue(run("join Bob", "chat Bob /twofactor").contains("[Bob] You don't have permission"));
        assertTrue(run("join Alice twofactor.use", "chat Alice /twofactor").contains("[Alice] /twofactor enable - secure"));
    }

    @Test
    void enableGivesKeyAndQrMap() throws Exception {
        start();

        // Enabling twice checks that the second call is refused.
        String out = run("join Alice twofactor.use", "chat Alice /twofactor enable", "chat Alice /twofactor enable");
        String key = find(out, "now secured. Your secret key: (\\w+)");
        assertTrue(out.contains("Your account is already secured."), out);
        // The map lands in the first inventory slot and carries the lore set by the command.
        assertEquals(List.of("QR-Code"), Bukkit.getOnlinePlayers().iterator().next().getInventory().getContents()[0].getItemMeta().getLore());

        // The console map line writes the rendered map to an image file and prints its path under
        // the test folder.
        BufferedImage image = ImageIO.read(new File(folder, find(run("map Alice"), "written to (\\S+)")));
        // One ARGB int per pixel, row by row, as RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, 128, 128, null, 0, 128);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(128, 128, pixels)))).getText();
        // Decoding must give back the otpauth URI for issuer TwoFactor and account Alice with the
        // printed key.
        assertEquals(GoogleAuthenticatorQRGenerator.getOtpAuthTotpURL("TwoFactor", "Alice", new GoogleAuthenticatorKey.Builder(key).build()), decoded);
    }

    @Test
    void codeInChatUnlocks() throws Exception {
        start();
        String key = enableAndRejoin();

        String out = run("chat Alice " + wrongCode(key), "chat Alice hello");
        // Both the wrong code and "hello" count as invalid codes, and neither reaches chat.
        assertEquals(2, out.split("Invalid code").length - 1, out);
        assertFalse(out.contains("<Alice>"), out);
        out = run("chat Alice " + code(key), "chat Alice hello");
        assertTrue(out.contains("Valid code") && out.contains("<Alice> hello"), out);
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void denySettingsWhileLocked(boolean deny) throws Exception {
        // Every deny line is set to the parameter, so true expects each action blocked and false
        // expects each one let through.
        start("deny-commands: true", "deny-commands: " + deny, "deny-movement: true", "deny-movement: " + deny,
                "deny-interaction: true", "deny-interaction: " + deny, "deny-damage: true", "deny-damage: " + deny);
        enableAndRejoin();

        String out = run("move Alice 5 64 0", "interact Alice", "damage Alice", "chat Alice /twofactor");
        // A blocked move leaves Alice at 0 64 0; with deny false she reaches x 5.
        assertEquals(deny, out.contains("Alice is at 0.0 64.0 0.0"), out);
        assertEquals(deny, out.contains("interaction cancelled"), out);
        assertEquals(deny, out.contains("damage cancelled"), out);
        // The help text appears only when commands are allowed while locked.
        assertEquals(deny, !out.contains("/twofactor enable - secure"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"YML", "MYSQL"})
    void quitSavesKeyAndTakesMap(String storage) throws Exception {
        startOn(storage);
        // A first visit without a key, so enabling later happens for a player who has already quit
        // once.
        run("join Alice twofactor.use", "quit Alice");

        String key = enableAndRejoin();
        // An empty result shows Alice holds no map after rejoining.
        assertTrue(run("map Alice").isEmpty());
        if (storage.equals("MYSQL")) {
            assertEquals(List.of(key), storedKeys("Alice"));
        } else {
            YamlConfiguration players = YamlConfiguration.loadConfiguration(new File(folder, "plugins/TwoFactor/players.yml"));
            // YAML keeps each player under players.<uuid>, with username and privatekey beneath
            // it.
            assertEquals("Alice", players.getString("players." + uuid("Alice") + ".username"));
            assertEquals(key, players.getString("players." + uuid("Alice") + ".privatekey"));
        }
        // After one more quit and join, the saved key still locks the account.
        assertTrue(run("quit Alice", "join Alice twofactor.use").contains("This account is secured"));
    }

    /** A row that /2fa stored takes the /twofactor key on quit; a failed lookup on join locks. */
    @Test
    void mySQLQuitUpdatesRowAndFailedLoadLocks() throws Exception {
        startOn("MYSQL");
        // The /2fa row is written first, with the fixed key.
        run("join Alice twofactor.use 2fa.admin", "chat Alice /2fa enable JBSWY3DPEHPK3PXPJBSWY3DPEHPK3PXP");

        // On quit, the key from /twofactor replaces the row's key instead of adding a second row.
        String key = find(run("chat Alice /twofactor enable", "quit Alice"), "secret key: (\\w+)");
        assertEquals(List.of(key), storedKeys("Alice"));
        dropTable();
        // With the table dropped, the key lookup on join fails, and the held position shows Alice
        // is locked anyway.
        String out = run("join Alice twofactor.use", "move Alice 5 64 0");
        assertTrue(out.contains("Alice is at 0.0 64.0 0.0"), out);
    }
}
