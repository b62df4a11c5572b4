// Stand-in for the Bukkit server API (not served by any registry): only what the plugin calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class PlayerInventory {

    private final List<ItemStack> items = new ArrayList<>();

    public void addItem(ItemStack... stacks) {
        items.addAll(List.of(stacks));
    }

    public boolean contains(Material material) {
        return items.stream().anyMatch(item -> item.getType() == material);
    }

    public ItemStack[] getContents() {
        return items.toArray(new ItemStack[0]);
    }

    public void remove(ItemStack item) {
        items.removeIf(item::equals);
    }
}
