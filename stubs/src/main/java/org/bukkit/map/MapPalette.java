// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.map;

/** The stand-in's colours: 0 is transparent (shown as white). */
public final class MapPalette {

    public static final byte WHITE = 1;
    public static final byte DARK_GRAY = 2;

    private static final int[] RGB = {0xFFFFFF, 0xFFFFFF, 0x404040};

    public static int getRGB(byte color) {
        return RGB[color];
    }
}
