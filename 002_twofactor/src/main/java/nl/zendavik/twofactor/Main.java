package nl.zendavik.twofactor;

import nl.zendavik.twofactor.commands.CmdTwoFactor;
import nl.zendavik.twofactor.player.PlayerManager;
import nl.zendavik.twofactor.player.listener.PlayerAuthListener;
import nl.zendavik.twofactor.player.listener.PlayerHandleListener;
import nl.zendavik.twofactor.player.storage.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private static Main instance;
    public PlayerManager playerManager;
    public String storageType;

    public static Main getInstance() {
        return instance;
    }

    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        playerManager = new PlayerManager();

        storageType = getConfig().getString("storage.storage-type").toUpperCase();
        if (getConfig().getString("storage.storage-type").toUpperCase().equals("YML")) {
            playerManager.loadConfig();
        } else if (getConfig().getString("storage.storage-type").toUpperCase().equals("MYSQL")) {
            playerManager.mySQL = new MySQL();
            playerManager.mySQL.connect();
        } else {
            System.out.println("[2FA] INVALID STORAGE TYPE! SHUTTING DOWN PLUGIN");

            getPluginLoader().disablePlugin(this);
            return;
        }


        playerManager.init();


        /*
            COMMANDS
         */
        Bukkit.getPluginCommand("twofactor").setExecutor(new CmdTwoFactor());


        /*
            LISTENERS
         */
        Bukkit.getPluginManager().registerEvents(new PlayerHandleListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerAuthListener(), this);
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public String getStorageType() {
        return storageType;
    }
}
