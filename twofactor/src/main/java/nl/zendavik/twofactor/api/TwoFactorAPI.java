/*
 * Exposes the plugin's two-factor operations to other code by passing key lookup and reset to the
 * DataManager held by Main's instance.
 */
package nl.zendavik.twofactor.api;

import java.util.List;
import java.util.UUID;

import nl.zendavik.twofactor.Main;
import nl.zendavik.twofactor.api.interfaces.ITwoFactorAPI;
import nl.zendavik.twofactor.listener.PlayerListener;

public class TwoFactorAPI implements ITwoFactorAPI {

    @Override
    public void reset2FA(UUID uuid) {
        Main.getInstance().getDataManager().resetKey(uuid);
    }

    @Override
    public String get2FAKey(UUID uuid) {
        return Main.getInstance().getDataManager().getKey(uuid);
    }

    @Override
    public List<UUID> getAuthLockedPlayers() {
        // Returns the listener's list object itself, so callers see later lock changes.
        return PlayerListener.authlocked;
    }
}
