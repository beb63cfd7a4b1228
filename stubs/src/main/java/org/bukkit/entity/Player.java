// Stand-in.
package org.bukkit.entity;

import org.bukkit.*;

public interface Player extends HumanEntity, OfflinePlayer {
    World getWorld();

    boolean teleport(Location location);
}
