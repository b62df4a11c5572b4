package nl.zendavik.twofactor;

import nl.zendavik.twofactor.commands.Cmd2FA;
import nl.zendavik.twofactor.database.data.DataManager;
import nl.zendavik.twofactor.database.datatype.DataType;
import nl.zendavik.twofactor.listener.PlayerListener;
import nl.zendavik.twofactor.util.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Holds the single running instance and the DataManager picked by the
 * "data.using" config value.
 */
public class Main extends JavaPlugin {

    private static Main instance;
    private DataManager dataManager;

    public void onEnable() {
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        // Set before the DataManager is built, because the line below reads the config through
        // getInstance().
        instance = this;

        try {
            // "data.using" must match a DataType constant name exactly, since valueOf is
            // case-sensitive.
            dataManager = new DataManager(DataType.valueOf(getInstance().getConfig().getString("data.using")));
        } catch (IllegalArgumentException e) {
            Logger.info("Invalid data type. Plugin has been disabled, please check your config file.", Logger.LoggerType.ERROR);
            Bukkit.getPluginManager().disablePlugin(this);
        }

        getCommand("2fa").setExecutor(new Cmd2FA());

        getConfig().options().copyDefaults(true);
        // Writes the bundled config.yml only when no file exists yet.
        saveDefaultConfig();
    }

    public static Main getInstance() {
        return instance;
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
