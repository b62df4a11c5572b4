/*
 * Drives /2fa through console lines. It covers offering a key on join, storing a given key once on
 * config or MySQL storage and unlocking with a chat code. It also covers the admin and login
 * checks, resets, and the TwoFactorAPI read through reflection.
 */
package nl.zendavik.twofactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The /2fa part. */
class TwoFaTest extends ServerTest {

    /**
     * A fixed key, so the tests can compute its current codes and compare stored values.
     */
    private static final String KEY = "JBSWY3DPEHPK3PXPJBSWY3DPEHPK3PXP";

    /** Alice stores KEY and joins again, locked. */
    private String enableAndRejoin() throws Exception {
        // The second join comes after the key was stored, so Alice starts locked.
        return run("join Alice 2fa.use 2fa.admin", "chat Alice /2fa enable " + KEY, "quit Alice", "join Alice 2fa.use 2fa.admin");
    }

    @Test
    void joinOffersFreshKey() throws Exception {
        start();

        String out = run("join Alice 2fa.use");
        // The backreference makes sure the click command carries the very key shown in the text.
        String key = find(out, "secret key is (\\w+) \\[click: /2fa enable (\\1)\\] \\[hover: Click to enable");
        assertTrue(out.contains("click this message to enable it. [click: /2fa enable " + key + "]"), out);
        // Bob joins without 2fa.use and is offered nothing.
        assertFalse(run("join Bob").contains("secret key"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"CONFIG", "MYSQL"})
    void enableStoresKeyOnce(String storage) throws Exception {
        startOn(storage);

        String out = run("join Alice 2fa.use 2fa.admin", "chat Alice /2fa enable " + KEY);
        assertTrue(out.contains("has been enabled") && !out.contains("/2fa [enable"), out);
        if (storage.equals("MYSQL")) {
            // A list of exactly one entry shows that enabling wrote a single row.
            assertEquals(List.of(KEY), storedKeys("Alice"));
        } else {
            File config = new File(folder, "plugins/TwoFactor/config.yml");
            // Config storage keeps the key under authcodes followed by the player's UUID.
            assertEquals(KEY, YamlConfiguration.loadConfiguration(config).getString("authcodes." + uuid("Alice")));
        }
        // A second enable keeps the stored key and names the refused one.
        assertTrue(run("chat Alice /2fa enable OTHERKEY").contains("You already have a key, OTHERKEY was not stored."));
    }

    @ParameterizedTest
    @ValueSource(strings = {"CONFIG", "MYSQL"})
    void codeInChatUnlocks(String storage) throws Exception {
        startOn(storage);

        assertTrue(enableAndRejoin().contains("enter your 6-digit authentication code"));
        String out = run("chat Alice " + wrongCode(KEY), "chat Alice hello", "move Alice 5 64 0");
        // Splitting on the phrase counts its matches: two messages give three parts, so both the
        // wrong code and the plain "hello" are rejected.
        assertEquals(2, out.split("Incorrect code").length - 1, out);
        // While locked, chat is not broadcast and the move is undone.
        assertTrue(!out.contains("<Alice>") && out.contains("Alice is at 0.0 64.0 0.0"), out);
        out = run("chat Alice " + code(KEY), "chat Alice hello", "move Alice 5 64 0");
        assertTrue(out.contains("Correct code") && out.contains("<Alice> hello") && out.contains("Alice is at 5.0"), out);
    }

    @Test
    void commandNeedsAdminAndLogin() throws Exception {
        start();

        String out = run("join Alice 2fa.admin", "chat Alice /2fa");
        assertTrue(out.contains("/2fa enable <key> - store") && out.contains("/2fa reset <player> - delete"), out);
        run("join Bob 2fa.use");
        // Without 2fa.admin the command prints nothing at all, even for enable.
        assertEquals("", run("chat Bob /2fa", "chat Bob /2fa enable " + KEY));
        enableAndRejoin();
        assertTrue(run("chat Alice /2fa").contains("Please login before using this command."));
    }

    /** MYSQL finds the player by name, CONFIG by UUID. */
    @ParameterizedTest
    @ValueSource(strings = {"CONFIG", "MYSQL"})
    void resetDeletesKey(String storage) throws Exception {
        startOn(storage);
        run("join Alice 2fa.use 2fa.admin", "chat Alice /2fa enable " + KEY);
        // The same target string must appear in the success message checked below.
        String target = storage.equals("MYSQL") ? "Alice" : uuid("Alice").toString();

        assertTrue(run("chat Alice /2fa reset " + target).contains("The key of " + target + " has been deleted."));
        // After the reset the same key can be enabled again.
        assertTrue(run("chat Alice /2fa enable " + KEY).contains("has been enabled"));
        assertTrue(run("chat Alice /2fa reset Nobody").contains("That player has no key."));
    }

    @Test
    @SuppressWarnings("unchecked")
    void apiWorksOnRunningPlugin() throws Exception {
        start();
        enableAndRejoin();
        // Loaded through the plugin's own class loader, so the API class is the one the running
        // plugin uses.
        Class<?> type = server.getPlugin().getClass().getClassLoader().loadClass("nl.zendavik.twofactor.api.TwoFactorAPI");
        Object api = type.getConstructor().newInstance();
        Method getKey = type.getMethod("get2FAKey", UUID.class);
        // Fetched once before the quit; the later emptiness check reads this same list, so it must
        // reflect quits that happen afterwards.
        List<UUID> locked = (List<UUID>) type.getMethod("getAuthLockedPlayers").invoke(api);

        assertEquals(KEY, getKey.invoke(api, uuid("Alice")));
        assertEquals(List.of(uuid("Alice")), locked);
        run("quit Alice");
        assertTrue(locked.isEmpty());
        type.getMethod("reset2FA", UUID.class).invoke(api, uuid("Alice"));
        // reset2FA removes the key, so the lookup then returns null.
        assertNull(getKey.invoke(api, uuid("Alice")));
    }
}
