// Stand-in.
package org.bukkit;

/**
 * Holds only seven constants, unlike Bukkit's full list of blocks and items.
 */
public enum Material {
    GRASS_BLOCK, NETHERRACK, END_STONE, WATER, LAVA, PLAYER_HEAD, GRAY_STAINED_GLASS_PANE
}
