/*
 * Wraps a Bukkit player with a lock flag and a shared secret. It sends `&`-colored messages, with
 * optional placeholder substitution. It unlocks the player when a submitted code is authorized
 * against that secret. The lock starts false, and `privateKey` must be set before `inputCode` is
 * called.
 */
package nl.zendavik.twofactor.player.type;

import com.warrenstrange.googleauth.GoogleAuthenticator;

import nl.zendavik.twofactor.lang.Lang;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class SecuredPlayer {

    public Player player;
    public boolean isLocked = false;
    public String privateKey;

    public SecuredPlayer(Player player) {
        this.player = player;
    }

    public void msg(String message) {
        this.player.sendMessage(color(message));
    }

    public void msg(Lang lang) {
        msg(lang.getMessage());
    }

    /**
     * Each `replacements[i]` is swapped for `secondReplacements[i]`. Keys without a matching value
     * are skipped through the caught exception, so keys {"%a","%b"} with values {"x"} replace only
     * "%a".
     */
    public void msg(Lang lang, String[] replacements, String[] secondReplacements) {
        String message = lang.getMessage();
        for (int i = 0; i < replacements.length; i++) {
            try {
                message = message.replace(replacements[i], secondReplacements[i]);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }


        msg(message);
    }

    private String color(String text) {
        // Converts codes such as "&c" into Bukkit's color-code character.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public boolean inputCode(int code) {
        final GoogleAuthenticator googleAuthenticator = new GoogleAuthenticator();

        // Only a successful check changes the lock, so a wrong code leaves it as it was.
        boolean success = googleAuthenticator.authorize(this.privateKey, code);

        if (success) {
            setLocked(false);
        }

        return success;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
