// Stand-in.
package org.bukkit.inventory;

public interface Inventory {
    InventoryHolder getHolder();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
}
