// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.map;

import org.bukkit.entity.Player;

public abstract class MapRenderer {
    public abstract void render(MapView map, MapCanvas canvas, Player player);
}
