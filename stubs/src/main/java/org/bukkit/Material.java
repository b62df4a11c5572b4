// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit;

public enum Material {
    MAP
}
