/*
 * Bukkit plugin entry point that, on enable, keeps a static handle to itself, builds a DataManager
 * from the "data.using" config value and a PlayerManager backed by YML or MySQL per
 * "storage.storage-type", then registers the commands and event listeners. An invalid data type or
 * storage type disables the plugin and stops setup early, so later steps never run.
 */
package nl.zendavik.twofactor;

import nl.zendavik.twofactor.commands.Cmd2FA;
import nl.zendavik.twofactor.commands.CmdTwoFactor;
import nl.zendavik.twofactor.database.MySQL;
import nl.zendavik.twofactor.database.data.DataManager;
import nl.zendavik.twofactor.database.datatype.DataType;
import nl.zendavik.twofactor.listener.PlayerListener;
import nl.zendavik.twofactor.player.PlayerManager;
import nl.zendavik.twofactor.player.listener.PlayerAuthListener;
import nl.zendavik.twofactor.player.listener.PlayerHandleListener;
import nl.zendavik.twofactor.util.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Holds the single running instance, the DataManager picked by the
 * "data.using" config value and the PlayerManager of "storage.storage-type".
 */
public class Main extends JavaPlugin {

    /**
     * Set only in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static Main instance;
    private DataManager dataManager;
    public PlayerManager playerManager;
    public String storageType;

    public static Main getInstance() {
        return instance;
    }

    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);

        try {
            // DataType.valueOf needs the exact, case-sensitive constant name; any other string
            // throws IllegalArgumentException, caught below.
            dataManager = new DataManager(DataType.valueOf(getInstance().getConfig().getString("data.using")));
        } catch (IllegalArgumentException e) {
            Logger.info("Invalid data type. Plugin has been disabled, please check your config file.", Logger.LoggerType.ERROR);
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        playerManager = new PlayerManager();

        // Uppercased, so values like "yml" or "MySql" still match the checks below.
        storageType = getConfig().getString("storage.storage-type").toUpperCase();
        if (storageType.equals("YML")) {
            playerManager.loadConfig();
        } else if (storageType.equals("MYSQL")) {
            playerManager.mySQL = new MySQL();
            playerManager.mySQL.connect();
        } else {
            System.out.println("[2FA] INVALID STORAGE TYPE! SHUTTING DOWN PLUGIN");

            getPluginLoader().disablePlugin(this);
            return;
        }


        // Reached only after one storage backend has been prepared above.
        playerManager.init();


        /*
            COMMANDS
         */
        Bukkit.getPluginCommand("twofactor").setExecutor(new CmdTwoFactor());
        getCommand("2fa").setExecutor(new Cmd2FA());


        /*
            LISTENERS
         */
        Bukkit.getPluginManager().registerEvents(new PlayerHandleListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerAuthListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public String getStorageType() {
        return storageType;
    }
}
