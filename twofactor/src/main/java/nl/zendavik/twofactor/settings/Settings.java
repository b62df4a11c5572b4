/*
 * Reads five boolean flags under "settings." from the plugin config once, when the enum is first
 * used. `Main`'s instance and config must therefore be loaded first, and later config changes are
 * not seen. `getState` and `isState` return the same stored value.
 */
package nl.zendavik.twofactor.settings;

import nl.zendavik.twofactor.Main;

public enum Settings {
    DENY_COMMANDS(Main.getInstance().getConfig().getBoolean("settings.deny-commands")),
    DENY_MOVEMENT(Main.getInstance().getConfig().getBoolean("settings.deny-movement")),
    DENY_INTERACTION(Main.getInstance().getConfig().getBoolean("settings.deny-interaction")),
    DENY_DAMAGE(Main.getInstance().getConfig().getBoolean("settings.deny-damage")),
    QR_MAP(Main.getInstance().getConfig().getBoolean("settings.give-qr-map"));

    private Settings(boolean state) {
        this.state = state;
    }

    private boolean state;

    public static boolean getState(Settings setting) {
        return setting.state;
    }

    public boolean isState() {
        return state;
    }
}
