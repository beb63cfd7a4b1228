package net.peldario;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Finds random safe spots to teleport to.
 */
public class TeleportMgr {
    private final ConfigMgr configMgr;

    public TeleportMgr(ConfigMgr configMgr) {
        this.configMgr = configMgr;
    }

    /**
     * A random spot whose distance from 0,0 lies between the radii, one block above the highest
     * block there; null when each of the configured attempts met water or lava.
     */
    public Location findSafeLocation(World world, int minRadius, int maxRadius) {
        for (int attempt = 0; attempt < configMgr.getAttempts(); attempt++) {
            double angle = ThreadLocalRandom.current().nextDouble(2 * Math.PI);
            double distance = minRadius + ThreadLocalRandom.current().nextDouble() * (maxRadius - minRadius);
            double x = Math.cos(angle) * distance;
            double z = Math.sin(angle) * distance;
            Block top = world.getHighestBlockAt((int) Math.floor(x), (int) Math.floor(z));
            if (top.getType() != Material.WATER && top.getType() != Material.LAVA) {
                return new Location(world, x, top.getY() + 1, z);
            }
        }
        return null;
    }
}
