// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.map;

/** The 128 x 128 pixels of a map, each a MapPalette colour. */
public class MapCanvas {

    private final byte[] pixels = new byte[128 * 128];

    public void setPixel(int x, int y, byte color) {
        pixels[y * 128 + x] = color;
    }

    public byte getPixel(int x, int y) {
        return pixels[y * 128 + x];
    }
}
