// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {

    private List<String> lore;

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }
}
