package net.peldario;

import org.bukkit.entity.Player;

/**
 * Permission checks of the plug-in.
 */
public final class PermHelper {
    /**
     * Whether the player may teleport into the world: the node rtp.world.&lt;world&gt;.
     */
    public static boolean hasWorldRtpPermission(Player player, String worldName) {
        return player.hasPermission("rtp.world." + worldName);
    }
}
