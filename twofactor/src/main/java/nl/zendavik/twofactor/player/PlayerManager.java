/*
 * Keeps an in-memory SecuredPlayer for each online player, keyed by UUID. Each entry is loaded
 * from MySQL or from players.yml, depending on the configured storage type, when the player is
 * added, and is written back when the player is removed. loadConfig must run before any YAML load
 * or save. mySQL must be assigned before MySQL storage is used.
 */
package nl.zendavik.twofactor.player;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nl.zendavik.twofactor.Main;
import nl.zendavik.twofactor.database.MySQL;
import nl.zendavik.twofactor.player.type.SecuredPlayer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerManager {

    /**
     * An entry exists from addPlayer until removePlayer. Listeners read it through get, which
     * returns null for players never added.
     */
    private final Map<UUID, SecuredPlayer> players = new HashMap<>();

    private YamlConfiguration configuration;
    /**
     * Assigned from outside this class and read only when the storage type is "MYSQL".
     */
    public MySQL mySQL;
    private File confPath;

    public PlayerManager() {
    }

    /**
     * Adds players who were already online before the join listener could see them.
     */
    public void init() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            addPlayer(p);
        }
    }

    public Map<UUID, SecuredPlayer> getPlayers() {
        return players;
    }

    /**
     * Any existing entry for the same UUID is replaced by freshly loaded data.
     */
    public void addPlayer(Player player) {
        players.put(player.getUniqueId(), loadUser(player));
    }

    public void removePlayer(Player player) {
        // Saves before removing, so the stored key reflects the state at the moment the player
        // leaves.
        savePlayer(players.get(player.getUniqueId()));
        players.remove(player.getUniqueId());
    }

    public SecuredPlayer get(Player player) {
        return players.get(player.getUniqueId());
    }

    public void loadConfig() {
        // players.yml sits in the plugin data folder. It is created empty if missing, so
        // loadConfiguration always reads a real file.
        File userPath = new File(Main.getInstance().getDataFolder() + File.separator + "players.yml");

        if (!userPath.exists()) {
            try {
                userPath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.configuration = YamlConfiguration.loadConfiguration(userPath);
        this.confPath = userPath;
    }


    /**
     * Builds a SecuredPlayer and copies the stored key into it. When no key is stored, the key is
     * simply left unset.
     */
    private SecuredPlayer loadUser(final Player player) {

        final SecuredPlayer securedPlayer = new SecuredPlayer(player);

        switch (Main.getInstance().getStorageType()) {
            case "MYSQL":

                try (PreparedStatement statement = mySQL.getConnection().prepareStatement("SELECT * FROM " + mySQL.getTable() + " WHERE uuid=?")) {
                    statement.setString(1, player.getUniqueId().toString());
                    ResultSet results = statement.executeQuery();

                    if (results.next()) {
                        securedPlayer.setPrivateKey(results.getString("secretkey"));
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    // If the query fails, the player is locked instead of being treated as having
                    // no key.
                    securedPlayer.setLocked(true);
                }


                break;
            case "YML":
            // Any storage type other than "MYSQL" falls through to YAML, which reads the path
            // players.<uuid>.privatekey.
            default:
                if (this.configuration.get("players." + player.getUniqueId().toString() + ".privatekey") != null) {
                    securedPlayer.setPrivateKey(this.configuration.getString("players." + player.getUniqueId().toString() + ".privatekey"));
                }
                break;
        }

        return securedPlayer;
    }


    private void savePlayer(SecuredPlayer securedPlayer) {
        switch (Main.getInstance().getStorageType()) {
            case "MYSQL":
                // Players without a key are never written to MySQL.
                if (securedPlayer.getPrivateKey() == null)
                    break;

                try (PreparedStatement statement = mySQL.getConnection().prepareStatement("SELECT * FROM " + mySQL.table + " WHERE uuid=?")) {
                    statement.setString(1, securedPlayer.getPlayer().getUniqueId().toString());
                    ResultSet result = statement.executeQuery();
                    // The lookup picks UPDATE for a known uuid and INSERT otherwise. Both
                    // statements bind the key first and the uuid second, so the same setString
                    // calls serve either one.
                    try (PreparedStatement write = mySQL.getConnection().prepareStatement(result.next()
                            ? "UPDATE " + mySQL.table + " SET secretkey=? WHERE uuid=?"
                            : "INSERT INTO " + mySQL.table + " (secretkey,uuid) VALUES (?,?)")) {
                        write.setString(1, securedPlayer.getPrivateKey());
                        write.setString(2, securedPlayer.getPlayer().getUniqueId().toString());

                        write.executeUpdate();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;
            case "YML":
            default:
                // The current name is stored next to the key. Setting a null key removes that
                // path. Every save rewrites the whole file.
                this.configuration.set("players." + securedPlayer.getPlayer().getUniqueId().toString() + ".username", securedPlayer.getPlayer().getName());
                this.configuration.set("players." + securedPlayer.getPlayer().getUniqueId().toString() + ".privatekey", securedPlayer.getPrivateKey());

                try {
                    this.configuration.save(this.confPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

    }
}
