/*
 * Checks that the plugin enables on file and MySQL storage, and that an invalid data type or
 * storage type disables it with an error line.
 */
package nl.zendavik.twofactor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class StartTest extends ServerTest {

    @ParameterizedTest
    @ValueSource(strings = {"FILES", "MYSQL"})
    void enablesOnEachStorage(String storage) throws Exception {
        startOn(storage);

        assertTrue(new File(folder, "plugins/TwoFactor/config.yml").exists());
        if (storage.equals("MYSQL")) {
            // storedKeys would throw if the table were absent, so an empty list shows the plugin
            // created it.
            assertTrue(storedKeys("Alice").isEmpty());
        } else {
            assertTrue(new File(folder, "plugins/TwoFactor/players.yml").exists());
        }
        String out = run("join Alice 2fa.admin twofactor.use", "chat Alice /2fa", "chat Alice /twofactor");
        assertTrue(out.contains("/2fa reset <player>"), out);
        assertTrue(out.contains("/twofactor enable - secure"), out);
    }

    @ParameterizedTest
    @CsvSource({"using: CONFIG, using: FILE, Invalid data type", "storage-type: YML, storage-type: JSON, INVALID STORAGE TYPE"})
    void invalidStorageDisables(String setting, String invalid, String error) throws Exception {
        String out = start(setting, invalid);

        assertTrue(out.contains(error), out);
        assertFalse(server.getPlugin().isEnabled());
        out = run("join Alice 2fa.use 2fa.admin twofactor.use", "chat Alice /2fa");
        // Once the plugin is disabled, /2fa reports that, and the join offers no secret key.
        assertTrue(out.contains("the plugin is disabled") && !out.contains("secret key"), out);
    }
}
