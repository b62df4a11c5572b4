// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

/** A plugin loaded by the stand-in Server; its data folder is plugins/NAME in the server folder. */
public class JavaPlugin {

    private Server server;
    private PluginDescriptionFile description;
    private URLClassLoader loader;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    public void init(Server server, PluginDescriptionFile description, URLClassLoader loader, File dataFolder) {
        this.server = server;
        this.description = description;
        this.loader = loader;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Turning the plugin off calls no onDisable, which Bukkit's JavaPlugin would run here.
        if (enabled) {
            onEnable();
        }
    }

    public Server getServer() {
        return server;
    }

    public PluginLoader getPluginLoader() {
        // The plugin manager doubles as the loader, while Bukkit hands out a separate loader
        // object.
        return server.getPluginManager();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public String getName() {
        return description.getName();
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    /** The data folder's config.yml, with the jar's config.yml as defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            FileConfiguration defaults = new YamlConfiguration();
            try (InputStream in = loader.findResource("config.yml").openStream()) {
                defaults.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            config.setDefaults(defaults);
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the jar's config.yml only when the data folder has none. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = loader.findResource("config.yml").openStream()) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
