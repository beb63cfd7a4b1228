package net.peldario;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads config.yml on each call, so a reload takes effect at once.
 */
public class ConfigMgr {
    private final JavaPlugin plugin;

    public ConfigMgr(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Whether the /rtpgui command may be used. */
    public boolean isRtpguiCommandEnabled() {
        return plugin.getConfig().getBoolean("rtpgui-command", true);
    }

    /** Whether /rtp opens the GUI instead of teleporting. */
    public boolean isOpenOnRtp() {
        return plugin.getConfig().getBoolean("open-gui-on-rtp", false);
    }

    /** The least distance from 0,0 of a random teleport. */
    public int getMinRadius() {
        return plugin.getConfig().getInt("teleport.min-radius", 100);
    }

    /** The greatest distance from 0,0 of a random teleport. */
    public int getMaxRadius() {
        return plugin.getConfig().getInt("teleport.max-radius", 1000);
    }

    /** How many spots a teleport tries before it gives up. */
    public int getAttempts() {
        return plugin.getConfig().getInt("teleport.attempts", 10);
    }
}
