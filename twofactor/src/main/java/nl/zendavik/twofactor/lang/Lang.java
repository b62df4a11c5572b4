/*
 * Maps each player-facing message to text read from the plugin config under a messages.* key. The
 * text is read once, when the enum is first used.
 */
package nl.zendavik.twofactor.lang;

import nl.zendavik.twofactor.Main;

public enum Lang {

    /**
     * The constants are built when Lang is first touched, so the plugin instance and its config
     * must be loaded by then. A key that is absent and has no default gives a null message.
     */
    TWO_FACTOR_JOIN(Main.getInstance().getConfig().getString("messages.twofactor-join")),
    TWO_FACTOR_VALID_KEY(Main.getInstance().getConfig().getString("messages.valid-code")),
    TWO_FACTOR_INVALID_KEY(Main.getInstance().getConfig().getString("messages.invalid-code")),
    TWO_FACTOR_HELP(Main.getInstance().getConfig().getString("messages.twofactor-help")),
    TWO_FACTOR_ALREADY_ENABLED(Main.getInstance().getConfig().getString("messages.twofactor-already-secured")),
    TWO_FACTOR_ENABLED(Main.getInstance().getConfig().getString("messages.twofactor-enabled")),
    TWO_FACTOR_NO_PERMISSION(Main.getInstance().getConfig().getString("messages.twofactor-no-permission"));

    public String message;

    Lang(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
