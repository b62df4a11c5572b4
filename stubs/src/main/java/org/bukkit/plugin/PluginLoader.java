// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public interface PluginLoader {
    void disablePlugin(JavaPlugin plugin);
}
