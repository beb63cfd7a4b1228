/*
 * Handles /rtp and /rtpgui. onEnable loads config.yml and builds the config, message, teleport and
 * GUI managers, the GUI manager last because it takes the others and the Adventure audiences, and
 * then registers it for events. onCommand chooses between a reload, a refusal, the GUI and a
 * teleport. Every reply goes through send as a prefixed message.
 */
package net.peldario;

import net.peldario.shaded.net.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in: random teleports with /rtp, and a world-selection GUI with /rtpgui
 */
public class Main extends JavaPlugin {
    private BukkitAudiences adventure;
    private ConfigMgr configMgr;
    private MessageMgr messageMgr;
    private TeleportMgr teleportMgr;
    private GuiMgr guiMgr;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadConfig();
        adventure = BukkitAudiences.create(this);
        configMgr = new ConfigMgr(this);
        messageMgr = new MessageMgr(this);
        teleportMgr = new TeleportMgr(configMgr);
        guiMgr = new GuiMgr(this, messageMgr, teleportMgr, configMgr, adventure);
        guiMgr.loadGui();
        getServer().getPluginManager().registerEvents(guiMgr, this);
    }

    @Override
    public void onDisable() {
        // This is null when onEnable stopped before the audiences were created.
        if (adventure != null) {
            adventure.close();
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean gui = command.getName().equalsIgnoreCase("rtpgui");
        // Reload works only as /rtp reload. It is tested before the Player check, so the console
        // can reload too.
        if (!gui && args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("rtp.reload")) {
                send(sender, "no-permission");
                return true;
            }
            reloadConfig();
            messageMgr.load();
            guiMgr.reloadGui();
            send(sender, "reloaded");
        } else if (!(sender instanceof Player player)) {
            send(sender, "players-only");
        } else if (gui && !guiMgr.isRtpguiCommandEnabled()) {
            send(player, "rtpgui-disabled");
        } else if (gui || guiMgr.shouldOpenOnRtp() && guiMgr.isGuiEnabled()) {
            guiMgr.openRtpGui(player);
        } else {
            tryStartTeleport(player, player.getWorld(), null, null);
        }
        return true;
    }

    /**
     * Teleport the player to a random safe spot in the world, with the configured radius where
     * one is null, and tell them where, or that none was found.
     */
    public void tryStartTeleport(Player player, World world, Integer minRadius, Integer maxRadius) {
        // A null radius takes the configured one; /rtp passes null for both, along with the
        // player's current world.
        int min = minRadius != null ? minRadius : configMgr.getMinRadius();
        int max = maxRadius != null ? maxRadius : configMgr.getMaxRadius();
        Location spot = teleportMgr.findSafeLocation(world, min, max);
        if (spot == null) {
            send(player, "no-safe-spot", "world", world.getName());
            return;
        }

        player.teleport(spot);
        // Math.round gives whole coordinates, so 123.5 becomes 124 and -0.5 becomes 0.
        send(player, "teleported", "world", world.getName(), "x", String.valueOf(Math.round(spot.getX())),
                "y", String.valueOf(Math.round(spot.getY())), "z", String.valueOf(Math.round(spot.getZ())));
    }

    private void send(CommandSender sender, String key, String... placeholders) {
        // A key missing from messages.yml prints as the key itself, because MessageMgr falls back
        // to it.
        adventure.sender(sender).sendMessage(messageMgr.getPrefixedMessage(key, placeholders));
    }
}
