/*
 * Runs the plug-in end to end. start builds a StandInServer over a temp root, loads the plug-in
 * from the test class path and runs a script of lines. run feeds later lines, and edit changes a
 * saved file and sends /rtp reload before its lines. Each step checks that the printed text holds
 * the given parts, and the server is disabled after every test.
 */
package net.peldario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class MainTest {
    @TempDir
    Path root;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    // Runs the lines, split at ';', and checks the output.
    private String run(String lines, String... parts) {
        for (String line : lines.split(";")) {
            server.run(line);
        }
        String printed = output.toString(StandardCharsets.UTF_8);
        // The buffer is reset so that each check sees only what its own lines printed.
        output.reset();
        for (String part : parts) {
            assertTrue(printed.contains(part), printed);
        }
        return printed;
    }

    private String start(String lines, String... parts) throws Exception {
        server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8));
        // The data folder becomes plugins/ plus the plugin.yml name, which file expects to be RTP.
        server.load(getClass().getClassLoader(), root.toFile());
        return run(lines, parts);
    }

    private Path file(String name) {
        return root.resolve("plugins/RTP/" + name);
    }

    private void edit(String name, String from, String to, String lines, String part) throws Exception {
        // If the from text is absent, the file stays as it was, so only the later part check
        // catches it.
        Files.writeString(file(name), Files.readString(file(name)).replace(from, to));
        run("/rtp reload;" + lines, part);
    }

    private int heads(String gui) {
        // Counts the head icons whose texture line begins with the prefix: n matches split the
        // text into n + 1 pieces.
        return gui.split("PLAYER_HEAD\n *texture: eyJ0").length - 1;
    }

    @AfterEach
    void stop() {
        server.disable();
    }

    @Test
    void startSavesConfigsWithHeadIcons() throws Exception {
        start("", "Enabled RTP");
        // The saved default gui.yml must hold three such head icons.
        assertEquals(3, heads(Files.readString(file("gui.yml"))));
    }

    @Test
    void rtpguiShowsLoadedWorldsAndObeysSwitches() throws Exception {
        start("unload world_the_end;join Steve;Steve /rtpgui", "opens \"§2Random Teleport\" (27 slots)",
                "11: PLAYER_HEAD \"§aOverworld\" [§7Click to teleport] skin http://textures.minecraft.net/texture/7f34",
                "15: GRAY_STAINED_GLASS_PANE");
        // Eight rows are expected to show as 54 slots, which is six rows of nine.
        edit("gui.yml", "rows: 3", "rows: 8", "Steve /rtpgui", "(54 slots)");
        edit("gui.yml", "enabled: true", "enabled: false", "Steve /rtpgui", "menu is disabled");
        edit("config.yml", "command: true", "command: false", "Steve /rtpgui", "/rtpgui is disabled");
    }

    @Test
    void clickTeleportsOnlyWithPermissionAndWorld() throws Exception {
        String printed = start("join Steve;perm Steve rtp.world.world_nether;Steve /rtpgui;Steve click 13",
                "closes", "click 13 cancelled", "Teleported in world_nether");
        // The line reads "teleported to world_nether x y z", so spot holds x, y and z at indexes
        // 0, 1 and 2.
        String[] spot = printed.split("teleported to world_nether ")[1].split("[ \n]");
        double distance = Math.hypot(Double.parseDouble(spot[0]), Double.parseDouble(spot[2]));
        // The flat worlds top out at 64, so y is 65.00. The distance from 0,0 must lie between 100
        // and 1000.
        assertTrue(distance >= 100 && distance <= 1000 && spot[1].equals("65.00"), printed);
        run("Steve /rtpgui;Steve click 11", "closes", "may not go to world.", "click 11 cancelled");
        // With the GUI closed, the click lands in the player's own inventory, which prints only
        // that the click was allowed.
        assertEquals("[Steve] click 11 allowed\n", run("Steve click 11"));
        run("Steve /rtpgui;unload world_nether;Steve click 13", "World world_nether is not loaded");
    }

    @Test
    void rtpTeleportsInOwnWorldUnlessGuiOrConsoleOrLava() throws Exception {
        start("join Steve;Steve /rtp;/rtp", "teleported to world ", "[CONSOLE] §7[§6RTP§7]§r §cOnly players");
        edit("config.yml", "on-rtp: false", "on-rtp: true", "Steve /rtp", "opens");
        // The lava overworld is set before Alex joins, so Alex starts there and every attempt
        // meets lava.
        edit("config.yml", "on-rtp: true", "on-rtp: false", "world world LAVA;join Alex;Alex /rtp", "No safe spot");
    }

    @Test
    void reloadNeedsPermissionAndReadsMessages() throws Exception {
        start("join Steve;Steve /rtp reload", "You lack the permission.");
        // The new file has no prefix key, so the message prints with no prefix.
        Files.writeString(file("messages.yml"), "reloaded: Fresh.");
        run("perm Steve rtp.reload;Steve /rtp reload", "[Steve] Fresh.");
    }

    @Test
    void userGuiKeepsValuesGainsKeysAndMigratesIcons() throws Exception {
        Files.createDirectories(file(""));
        Files.writeString(file("gui.yml"), """
                gui:
                  title: <red>Mine
                  worlds:
                    world: {slot: 10, material: grass_block, texture: x}
                    world_nether: {slot: 12, material: STONE}
                  fillers: {bad: {material: NOPE, slots: [1]}, good: {slots: [0]}}
                """);
        String shown = start("join Steve;Steve /rtpgui", "opens \"§cMine\"", "0: GRAY_STAINED_GLASS_PANE", "10: PLAYER_HEAD");
        String gui = Files.readString(file("gui.yml"));
        // The view must lack slot 1, whose filler names no real material. The rewritten file must
        // hold two head icons, rows: 3 and the STONE icon.
        assertTrue(!shown.contains(" 1: ") && heads(gui) == 2 && gui.contains("rows: 3") && gui.contains("STONE"), gui);
    }
}
