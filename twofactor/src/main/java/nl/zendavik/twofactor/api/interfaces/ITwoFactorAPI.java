/*
 * Contract for reading and resetting players' two-factor keys and lock list.
 */
package nl.zendavik.twofactor.api.interfaces;

import java.util.List;
import java.util.UUID;

public interface ITwoFactorAPI {
    void reset2FA(UUID uuid);
    String get2FAKey(UUID uuid);
    List<UUID> getAuthLockedPlayers();
}
