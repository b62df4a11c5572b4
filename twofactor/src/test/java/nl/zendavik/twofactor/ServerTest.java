/*
 * Starts a server in a temporary folder with the built plugin jar, sends it console lines and
 * captures everything written to System.out. start can rewrite config.yml first, and startOn
 * chooses file or MySQL storage. run returns only the output of its own lines. The static helpers
 * read the MySQL table and compute TOTP codes for the assertions.
 */
package nl.zendavik.twofactor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.warrenstrange.googleauth.GoogleAuthenticator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the built plugin jar in a fresh folder, as the console does. */
abstract class ServerTest {

    @TempDir
    File folder;
    Server server;
    /**
     * Shared by start and run; each resets it first, so a returned string never holds output from
     * earlier calls.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeEach
    void capture() {
        console = System.out;
        // Swapped in before each test so anything printed to System.out, such as the storage error
        // in Main, lands in out; autoflush keeps it current after every line.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() throws IOException {
        if (server != null) {
            // Stops the server this test started before the next test starts its own.
            server.run("stop");
        }
        System.setOut(console);
    }

    /** Starts with the jar's config.yml, changed by each (from, to) pair when any are given. */
    String start(String... replacements) throws Exception {
        // With no pairs the folder holds no config, so the plugin writes its bundled default on
        // enable.
        if (replacements.length > 0) {
            String config = Files.readString(Path.of("src/main/resources/config.yml"));
            // Pairs are read two at a time, so an odd count fails with an index error;
            // ("storage-type: YML", "storage-type: JSON") turns the storage line into JSON.
            for (int i = 0; i < replacements.length; i += 2) {
                config = config.replace(replacements[i], replacements[i + 1]);
            }
            Files.createDirectories(folder.toPath().resolve("plugins/TwoFactor"));
            // Written before the server starts, so saveDefaultConfig finds a file and keeps these
            // values.
            Files.writeString(folder.toPath().resolve("plugins/TwoFactor/config.yml"), config);
        }
        out.reset();
        server = new Server(folder, new File(System.getProperty("plugin.jar")));
        return out.toString(StandardCharsets.UTF_8);
    }

    /** MYSQL starts both storages on an empty table of the local MariaDB; other values keep the file storages. */
    void startOn(String storage) throws Exception {
        if (storage.equals("MYSQL")) {
            // Dropped first so every MySQL test begins without old rows.
            dropTable();
            start("using: CONFIG", "using: MYSQL", "storage-type: YML", "storage-type: MYSQL");
        } else {
            start();
        }
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) throws IOException {
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/twofactor", "twofactor", "twofactor");
    }

    static void dropTable() throws SQLException {
        try (Connection connection = connect()) {
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS twofactor");
        }
    }

    static List<String> storedKeys(String name) throws SQLException {
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("SELECT secretkey FROM twofactor WHERE uuid=?")) {
            // Rows are matched by UUID, so a list with more than one entry reveals a duplicate row
            // for that player.
            statement.setString(1, uuid(name).toString());
            ResultSet results = statement.executeQuery();
            List<String> keys = new ArrayList<>();
            while (results.next()) {
                keys.add(results.getString(1));
            }
            return keys;
        }
    }

    static UUID uuid(String name) {
        return new Player(name, null).getUniqueId();
    }

    static String code(String key) {
        return String.valueOf(new GoogleAuthenticator().getTotpPassword(key));
    }

    static String wrongCode(String key) {
        // Adding 500000 modulo 1000000 always gives a different value; for example 123456 becomes
        // 623456 and 700000 becomes 200000.
        return String.valueOf((new GoogleAuthenticator().getTotpPassword(key) + 500000) % 1000000);
    }

    static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // The whole text is the failure message, so a failed match shows what was printed.
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }
}
