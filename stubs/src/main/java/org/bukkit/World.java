// Stand-in.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Block getHighestBlockAt(int x, int z);
}
