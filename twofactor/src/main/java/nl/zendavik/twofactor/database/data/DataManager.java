/*
 * Stores and reads each player's authenticator secret, either in a MySQL table or under
 * authcodes.<uuid> in the plugin config, chosen by the DataType passed to the constructor. Each
 * storage method switches on that type. The constructor creates the MySQL helper only for MYSQL,
 * so the mySQL field is null under CONFIG. Cmd2FA and TwoFactorAPI call the lookup, store and
 * reset methods. playerInputCode checks a code against the stored secret and removes the player
 * from the shared auth-locked list when the code is valid.
 */
package nl.zendavik.twofactor.database.data;

import com.warrenstrange.googleauth.GoogleAuthenticator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import nl.zendavik.twofactor.Main;
import nl.zendavik.twofactor.database.MySQL;
import nl.zendavik.twofactor.database.datatype.DataType;
import nl.zendavik.twofactor.listener.PlayerListener;
import nl.zendavik.twofactor.util.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class DataManager {

    private DataType dataType;
    private MySQL mySQL;

    /**
     * Shared with PlayerListener and Cmd2FA, so removing a UUID here unlocks that player
     * everywhere.
     */
    public List<UUID> authlocked = PlayerListener.authlocked;

    public DataManager(DataType data) {
        this.dataType = data;

        // Only MYSQL needs setup; CONFIG works on Main's loaded config directly.
        switch (data) {
            case MYSQL:
                mySQL = new MySQL();
                mySQL.connect();
                break;
        }

        Logger.info("Loaded data type: " + data.name().toUpperCase(), Logger.LoggerType.INFO);
    }

    public DataType getCurrentType() { return dataType; }

    /**
     * Returns null when no key is stored, or for a type not handled here. An SQL error is thrown as an
     * IllegalStateException.
     */
    public String getKey(UUID uuid) {
        switch (dataType) {
            case MYSQL:
                // Columns are read by name, and only the first row that matches is used.
                try (PreparedStatement statement = mySQL.getConnection().prepareStatement("SELECT * FROM " + mySQL.table + " WHERE uuid=?")) {
                    statement.setString(1, uuid.toString());

                    ResultSet results = statement.executeQuery();
                    if (results.next()) {
                        return results.getString("secretkey");
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case CONFIG:
                // Reads the string at authcodes.<uuid>, which is null when nothing is stored
                // there.
                return Main.getInstance().getConfig().getString("authcodes." + uuid.toString());
        }
        return null;
    }

    /**
     * MYSQL looks up the name stored when the key was saved. CONFIG only parses the argument, so
     * anything other than a UUID string gives null.
     */
    public UUID getUUIDFromName(String insertName) {
        switch (dataType) {
            case MYSQL:
                // Matches the name that was stored with the key when it was saved, and the first
                // matching row wins.
                String sql = "SELECT * FROM " + mySQL.table + " WHERE name=?";
                try (PreparedStatement statement = mySQL.getConnection().prepareStatement(sql)) {
                    statement.setString(1, insertName);

                    ResultSet results = statement.executeQuery();
                    if (results.next()) {
                        return UUID.fromString(results.getString("uuid"));
                    }
                } catch (SQLException e) {
                    // SQL errors are printed and the method falls through to null, whereas getKey
                    // throws.
                    e.printStackTrace();
                }
                break;
            case CONFIG:
                try {
                    // For example, "abc" throws IllegalArgumentException and gives null. A valid
                    // UUID string is returned even when no key is stored for it.
                    return UUID.fromString(insertName);
                } catch (IllegalArgumentException e) {
                    return null;
                }
        }
        return null;
    }

    public boolean containsDatabase(UUID uuid) {
        switch (dataType) {
            case MYSQL:
                String sql = "SELECT * FROM " + mySQL.table + " WHERE uuid=?";

                try (PreparedStatement statement = mySQL.getConnection().prepareStatement(sql)) {

                    statement.setString(1, uuid.toString());
                    ResultSet results = statement.executeQuery();
                    // True when at least one row exists for the UUID.
                    return results.next();
                } catch (SQLException exc) {
                    exc.printStackTrace();
                }
                break;
            case CONFIG:
                // Uses get rather than getString, so a value of any type at the path counts as
                // present.
                return Main.getInstance().getConfig().get("authcodes." + uuid.toString()) != null;
        }
        return false;
    }

    public void resetKey(UUID uuid) {
        switch (dataType) {
            case MYSQL:
                // Deletes every row that has this UUID.
                String sql = "DELETE FROM " + mySQL.table + " WHERE uuid=?";

                try (PreparedStatement statement = mySQL.getConnection().prepareStatement(sql)) {
                    statement.setString(1, uuid.toString());

                    statement.executeUpdate();

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case CONFIG:
                // Setting the path to null removes it, and saveConfig writes the file so the
                // removal lasts past a restart.
                Main.getInstance().getConfig().set("authcodes." + uuid.toString(), null);
                Main.getInstance().saveConfig();
                break;
        }
    }

    public void inputSecretKey(Player p, String key) {
        switch (dataType) {
            case MYSQL:
                try (PreparedStatement statement = mySQL.getConnection().prepareStatement("SELECT * FROM " + mySQL.table + " WHERE uuid=?");
                     PreparedStatement insert = mySQL.getConnection().prepareStatement("INSERT INTO " + mySQL.table + " (uuid,name,secretkey) VALUES (?,?,?)")) {
                    statement.setString(1, p.getUniqueId().toString());

                    ResultSet result = statement.executeQuery();

                    result.next();

                    // Binds UUID, current name and key in the order of the column list.
                    insert.setString(1, p.getUniqueId().toString());
                    insert.setString(2, p.getName());
                    insert.setString(3, key);

                    insert.executeUpdate();

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case CONFIG:
                FileConfiguration config = Main.getInstance().getConfig();
                // CONFIG never overwrites an existing key. Cmd2FA also checks getKey before it
                // calls this method.
                if (config.get("authcodes." + p.getUniqueId().toString()) == null) {
                    config.set("authcodes." + p.getUniqueId(), key);
                    Main.getInstance().saveConfig();
                }
                break;
        }
    }

    /**
     * Fetches the stored secret and lets GoogleAuthenticator check the time-based code against it.
     * Only a valid code takes the player off the lock list, and the result is returned in both
     * cases.
     */
    public boolean playerInputCode(Player p, int code) {
        String secretKey = getKey(p.getUniqueId());

        GoogleAuthenticator gAuth = new GoogleAuthenticator();
        boolean isValid = gAuth.authorize(secretKey, code);

        if (isValid)
            authlocked.remove(p.getUniqueId());

        return isValid;
    }
}
