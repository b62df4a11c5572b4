// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.plugin;

import java.util.Map;

/** The plugin.yml of a plugin jar. */
public class PluginDescriptionFile {

    private final Map<String, Object> values;

    public PluginDescriptionFile(Map<String, Object> values) {
        this.values = values;
    }

    public String getName() {
        return (String) values.get("name");
    }

    public String getVersion() {
        return String.valueOf(values.get("version"));
    }
}
