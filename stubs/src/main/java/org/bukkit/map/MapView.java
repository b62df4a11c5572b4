// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.map;

import java.util.ArrayList;
import java.util.List;

public class MapView {

    private final short id;
    private final List<MapRenderer> renderers = new ArrayList<>();

    public MapView(short id) {
        this.id = id;
    }

    public short getId() {
        return id;
    }

    public void addRenderer(MapRenderer renderer) {
        renderers.add(renderer);
    }

    public List<MapRenderer> getRenderers() {
        return renderers;
    }
}
