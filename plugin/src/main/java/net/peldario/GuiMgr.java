/*
 * Builds a world-selection menu from gui.yml, opens it for players, and turns clicks on its world
 * icons into random-teleport requests. loadGui must run before the menu can open, because
 * guiEnabled stays false until then. It merges the bundled defaults into gui.yml, moves old block
 * icons to textured heads, and caches the enabled flag, title and filler items that openRtpGui and
 * onInventoryClick read. Each menu is tagged with a private holder type so the click handler
 * ignores other inventories. Names, lore and head textures use reflectively found newer APIs when
 * the server has them, and otherwise fall back to legacy strings and older profile classes.
 */
package net.peldario;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.peldario.shaded.net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.peldario.shaded.net.kyori.adventure.text.Component;
import net.peldario.shaded.net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Manages the RTP GUI system
 */
public class GuiMgr implements Listener {
    /**
     * These reflective lookups run once, at class load. A null result means the server lacks that
     * component-based method, and the matching helper below then uses the legacy String API
     * instead.
     */
    private static final Method CREATE_COMPONENT_INVENTORY = findCreateComponentInventory();
    private static final Method ITEM_META_DISPLAY_NAME = findItemMetaDisplayName();
    private static final Method ITEM_META_LORE = findItemMetaLore();
    /**
     * The three Base64 texture values are only written into the matching default world sections by
     * migrateDefaultHeadIcons. At open time they are read back from the config, not from these
     * constants.
     */
    private static final String GRASS_HEAD_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2YzNDc2ZDc0Yjk1Mzc2NmI3ZjJkZDk1NzYzMWM3NmZkNWU1NGVjNWM2M2MyYWQxZTc1YmU5OTk1MzE0YzY5OCJ9fX0=";
    private static final String NETHERRACK_HEAD_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGJmZDdlMDlkY2FkNGM2MTI0NzQ0N2M3N2QyNDZkMjIwZWE5MWQ5OGNhYWJlZDUxNjlkYzViODEzN2ZlYzkifX19";
    private static final String END_STONE_HEAD_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTlmMjFmNWQ4ODMzMTZmZDY1YTkzNjZmMzJhMzMwMTMxODJlMzM4MWRlYzIxYzE3Yzc4MzU1ZDliZjRmMCJ9fX0=";

    private final JavaPlugin plugin;
    private final MessageMgr messageMgr;
    private final ConfigMgr configMgr;
    private final BukkitAudiences adventure;
    
    // GUI configuration
    private FileConfiguration guiConfig;
    /**
     * This stays false until loadGui runs, so openRtpGui and onInventoryClick treat the menu as
     * disabled before the first load.
     */
    private boolean guiEnabled;
    /**
     * This title is only used by the component-based inventory path. The legacy fallback re-reads
     * gui.title from the config instead.
     */
    private Component guiTitle;
    /**
     * The map is keyed by the filler's section name under gui.fillers. Because it is a HashMap,
     * the order in which fillers claim shared empty slots is not defined.
     */
    private final Map<String, FillerConfig> fillers = new HashMap<>();
    
    /**
     * Configuration for the filler items
     */
    private static class FillerConfig {
        private Material material;
        private String name;
        /**
         * The slot list is empty when the section has no slots entry, so such a filler places
         * nothing.
         */
        private List<Integer> slots;
    }
    
    /**
     * This holder acts as a marker: onInventoryClick recognises the menu by checking the holder
     * type with instanceof. Its getInventory is never used for that check, so returning null does
     * not affect click handling.
     */
    private static class GuiInventoryHolder implements InventoryHolder {
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
    
    private static Method findCreateComponentInventory() {
        try {
            return Bukkit.class.getMethod("createInventory", InventoryHolder.class, int.class, Component.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Method findItemMetaDisplayName() {
        try {
            return ItemMeta.class.getMethod("displayName", Component.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Method findItemMetaLore() {
        try {
            return ItemMeta.class.getMethod("lore", List.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Constructor for GuiMgr
     * 
     * @param plugin Main plugin instance
     * @param messageMgr Message manager for translations
     * @param teleportMgr Teleport manager for random teleportation
     */
    public GuiMgr(JavaPlugin plugin, MessageMgr messageMgr, TeleportMgr teleportMgr, ConfigMgr configMgr, BukkitAudiences adventure) {
        this.plugin = plugin;
        this.messageMgr = messageMgr;
        this.configMgr = configMgr;
        this.adventure = adventure;
    }
    
    /**
     * Load or reload the GUI configuration
     */
    public void loadGui() {
        // Create directory if it doesn't exist
        if (!plugin.getDataFolder().exists()) {
            // The folder must exist before saveResource or save can write gui.yml into it.
            plugin.getDataFolder().mkdirs();
        }
        
        // Create or load gui.yml
        File guiFile = new File(plugin.getDataFolder(), "gui.yml");
        if (!guiFile.exists()) {
            // Passing false keeps an existing file from being overwritten, although this branch
            // only runs when the file is absent.
            plugin.saveResource("gui.yml", false);
        }

        guiConfig = YamlConfiguration.loadConfiguration(guiFile);
        InputStream defaultsStream = plugin.getResource("gui.yml");
        if (defaultsStream != null) {
            // The bundled gui.yml serves as the defaults layer. Any keys missing from the user's
            // file are then copied in when it is saved.
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultsStream, StandardCharsets.UTF_8));
            guiConfig.setDefaults(defaults);
            guiConfig.options().copyDefaults(true);
            // Migration runs before the save, so the rewritten head icons reach disk in the same
            // write. When the jar has no bundled gui.yml, neither migration nor saving happens.
            migrateDefaultHeadIcons(guiConfig);
            try {
                guiConfig.save(guiFile);
            } catch (Exception e) {
                // A failed save is only logged. The in-memory config, including the defaults and
                // migrations, is still used for this session.
                plugin.getLogger().warning("Failed to save updated gui.yml defaults: " + e.getMessage());
            }
        }
        
        // Load GUI settings
        guiEnabled = guiConfig.getBoolean("gui.enabled", true);
        guiTitle = component(guiConfig.getString("gui.title", "<green>Simple RTP"));
        
        // Load fillers
        fillers.clear();
        // Fillers are cleared first, so on reload a removed fillers section leaves no stale
        // fillers behind.
        ConfigurationSection fillersSection = guiConfig.getConfigurationSection("gui.fillers");
        if (fillersSection == null) {
            return;
        }

        for (String key : fillersSection.getKeys(false)) {
            ConfigurationSection fillerSection = fillersSection.getConfigurationSection(key);
            if (fillerSection == null) {
                continue;
            }

            try {
                FillerConfig filler = new FillerConfig();
                // The material name is upper-cased before lookup, so "gray_stained_glass_pane" is
                // accepted. An unknown name makes valueOf throw, and the catch below skips only
                // that filler.
                filler.material = Material.valueOf(fillerSection.getString("material", "GRAY_STAINED_GLASS_PANE").toUpperCase());
                filler.name = fillerSection.getString("name", "<reset>");
                filler.slots = fillerSection.getIntegerList("slots");
                fillers.put(key, filler);
            } catch (IllegalArgumentException ignored) {
                // Only this one filler is dropped. Earlier and later fillers still load.
                plugin.getLogger().warning("Invalid filler material in gui.yml for " + key);
            }
        }
    }

    private void migrateDefaultHeadIcons(FileConfiguration config) {
        migrateDefaultHeadIcon(config, "world", "GRASS_BLOCK", GRASS_HEAD_TEXTURE);
        migrateDefaultHeadIcon(config, "world_nether", "NETHERRACK", NETHERRACK_HEAD_TEXTURE);
        migrateDefaultHeadIcon(config, "world_the_end", "END_STONE", END_STONE_HEAD_TEXTURE);
    }

    /**
     * Only existing world sections are touched. A section is switched to a textured player head
     * when its material matches the old block name, ignoring case, or when its texture is blank
     * and its material is unset or a player head.
     */
    private void migrateDefaultHeadIcon(FileConfiguration config, String worldName, String oldMaterial, String texture) {
        // Sections are matched by world name. A server whose worlds have other names keeps its
        // configured icons untouched.
        String path = "gui.worlds." + worldName;
        if (!config.isConfigurationSection(path)) {
            return;
        }

        String material = config.getString(path + ".material", "");
        // Example: material "grass_block" under gui.worlds.world matches "GRASS_BLOCK" ignoring
        // case, so the icon is replaced whatever texture it has.
        boolean usesOldDefaultBlock = material.equalsIgnoreCase(oldMaterial);
        // Example: material "PLAYER_HEAD" with no texture counts as missing, and so does an unset
        // material with a blank texture. Material "DIAMOND" with a blank texture does not count,
        // and is left as configured.
        boolean missingTexture = (material.isEmpty() || material.equalsIgnoreCase("PLAYER_HEAD"))
                && config.getString(path + ".texture", "").isBlank();
        if (!usesOldDefaultBlock && !missingTexture) {
            return;
        }

        config.set(path + ".material", "PLAYER_HEAD");
        config.set(path + ".texture", texture);
    }
    
    /**
     * Reload the GUI configuration
     */
    public void reloadGui() {
        // A reload repeats the full load, including merging defaults, migrating and saving
        // gui.yml.
        loadGui();
    }
    
    /**
     * Open the RTP GUI for a player
     * 
     * @param player Player to open the GUI for
     */
    public void openRtpGui(Player player) {
        // guiConfig is only null before the first load. That case shows the same disabled message
        // as a config with gui.enabled set to false.
        if (!guiEnabled || guiConfig == null) {
            sendMessage(player, messageMgr.getPrefixedMessage("gui-disabled"));
            return;
        }

        // Rows are clamped to between 1 and 6. For example, 0 becomes 1 (9 slots), 8 becomes 6 (54
        // slots), and the default 3 gives 27 slots.
        int rows = Math.max(1, Math.min(6, guiConfig.getInt("gui.rows", 3)));
        int size = rows * 9;
        Inventory inventory = createGuiInventory(size);

        ConfigurationSection worldsSection = guiConfig.getConfigurationSection("gui.worlds");
        if (worldsSection != null) {
            for (String worldName : worldsSection.getKeys(false)) {
                ConfigurationSection worldSection = worldsSection.getConfigurationSection(worldName);
                if (worldSection == null) {
                    continue;
                }

                // Worlds that are not loaded get no icon. The click handler looks them up again
                // and reports when they are missing.
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    continue;
                }

                int slot = worldSection.getInt("slot", -1);
                // Slots outside the inventory are skipped instead of passed to setItem. For
                // example, slot 27 is dropped in a 3-row, 27-slot menu.
                if (slot < 0 || slot >= size) {
                    continue;
                }

                Material material;
                try {
                    // An unknown material name falls back to GRASS_BLOCK rather than skipping the
                    // world.
                    material = Material.valueOf(worldSection.getString("material", "GRASS_BLOCK").toUpperCase());
                } catch (IllegalArgumentException ignored) {
                    material = Material.GRASS_BLOCK;
                }

                ItemStack item = new ItemStack(material);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    setDisplayName(meta, component(worldSection.getString("name", "<green>" + worldName)));
                    List<Component> lore = new ArrayList<>();
                    for (String line : worldSection.getStringList("lore")) {
                        lore.add(component(line));
                    }
                    setLore(meta, lore);
                    // A texture is applied only when the item really is a player head. A texture
                    // key on any other material is ignored.
                    if (meta instanceof SkullMeta skullMeta && material == Material.PLAYER_HEAD) {
                        applyHeadTexture(skullMeta, worldSection.getString("texture", ""));
                    }
                    item.setItemMeta(meta);
                }

                // World icons are placed before fillers. If two world sections share a slot, the
                // one iterated later overwrites the earlier icon.
                inventory.setItem(slot, item);
            }
        }

        // Fillers only take slots that are still empty, so they never cover world icons or a slot
        // already filled by another filler.
        for (FillerConfig filler : fillers.values()) {
            ItemStack item = new ItemStack(filler.material);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                setDisplayName(meta, component(filler.name));
                item.setItemMeta(meta);
            }

            for (Integer slot : filler.slots) {
                if (slot >= 0 && slot < size && inventory.getItem(slot) == null) {
                    // Each slot gets its own clone, so every slot holds a separate stack built
                    // from the shared template.
                    inventory.setItem(slot, item.clone());
                }
            }
        }

        player.openInventory(inventory);
    }
    
    /**
     * Handle inventory click events for the RTP GUI
     * 
     * @param event InventoryClickEvent
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Before loadGui has run, guiEnabled is false, so guiConfig below is never read while
        // still null.
        if (!guiEnabled || event.getView() == null) {
            return;
        }

        if (!(event.getInventory().getHolder() instanceof GuiInventoryHolder)) {
            return;
        }

        // The click is cancelled before the player check, so no clicker can move items in or out
        // of the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ConfigurationSection worldsSection = guiConfig.getConfigurationSection("gui.worlds");
        if (worldsSection == null) {
            return;
        }

        for (String worldName : worldsSection.getKeys(false)) {
            ConfigurationSection worldSection = worldsSection.getConfigurationSection(worldName);
            // Raw slots at or above the top inventory's size belong to the player's own inventory.
            // Those clicks never match a world, even when a configured slot number happens to
            // equal them.
            if (worldSection == null || worldSection.getInt("slot", -1) != event.getRawSlot()
                    || event.getRawSlot() >= event.getInventory().getSize()) {
                continue;
            }

            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                // The menu stays open here, so the player can pick another world.
                sendMessage(player, messageMgr.getPrefixedMessage("world-not-found", "world", worldName));
                return;
            }

            if (!PermHelper.hasWorldRtpPermission(player, worldName)) {
                player.closeInventory();
                sendMessage(player, messageMgr.getPrefixedMessage("world-no-permission", "world", worldName));
                return;
            }

            // The menu is closed before teleporting. The cast requires the plugin instance to be
            // Main, which holds the teleport start logic.
            player.closeInventory();
            ((Main) plugin).tryStartTeleport(player, world, null, null);
            return;
        }
    }
    
    /**
     * Check if GUI is enabled
     * 
     * @return true if GUI is enabled
     */
    public boolean isGuiEnabled() {
        return guiEnabled;
    }
    
    /**
     * Check if RTPGUI command is enabled
     * 
     * @return true if RTPGUI command is enabled
     */
    public boolean isRtpguiCommandEnabled() {
        return configMgr.isRtpguiCommandEnabled();
    }
    
    /**
     * Check if GUI should open on regular RTP command
     * 
     * @return true if GUI should open on regular RTP command
     */
    public boolean shouldOpenOnRtp() {
        return configMgr.isOpenOnRtp();
    }

    private Component component(String raw) {
        return messageMgr.parse(raw);
    }

    private String legacy(String raw) {
        return messageMgr.getLegacyText(raw);
    }

    private Inventory createGuiInventory(int size) {
        GuiInventoryHolder holder = new GuiInventoryHolder();
        if (CREATE_COMPONENT_INVENTORY != null) {
            try {
                // Any reflective failure, such as an argument mismatch or an exception inside the
                // call, falls through to the String-title overload.
                return (Inventory) CREATE_COMPONENT_INVENTORY.invoke(null, holder, size, guiTitle);
            } catch (Exception ignored) {
            }
        }

        // The title is taken from the config again and converted to legacy text. guiTitle is not
        // used on this path.
        return Bukkit.createInventory(holder, size, legacy(guiConfig.getString("gui.title", "<green>Simple RTP")));
    }

    private void setDisplayName(ItemMeta meta, Component name) {
        if (ITEM_META_DISPLAY_NAME != null) {
            try {
                ITEM_META_DISPLAY_NAME.invoke(meta, name);
                return;
            } catch (Exception ignored) {
            }
        }

        // The component is serialized to section-coded text and then passed through MessageMgr's
        // legacy conversion before being set as a plain String.
        meta.setDisplayName(messageMgr.getLegacyText(legacy(name)));
    }

    private void setLore(ItemMeta meta, List<Component> lore) {
        if (ITEM_META_LORE != null) {
            try {
                // The Component list is passed as is. The legacy path below converts each line the
                // same way setDisplayName does.
                ITEM_META_LORE.invoke(meta, lore);
                return;
            } catch (Exception ignored) {
            }
        }

        List<String> legacyLore = new ArrayList<>();
        for (Component line : lore) {
            legacyLore.add(messageMgr.getLegacyText(legacy(line)));
        }
        meta.setLore(legacyLore);
    }

    private void applyHeadTexture(SkullMeta meta, String texture) {
        // A blank or missing texture leaves the head with its default skin.
        if (texture == null || texture.isBlank()) {
            return;
        }

        try {
            // A false return, or any exception from the profile API path, falls through to the
            // authlib path. Only a failure there is logged.
            if (applyBukkitProfileTexture(meta, texture)) {
                return;
            }
        } catch (Exception ignored) {
        }

        try {
            applyGameProfileTexture(meta, texture);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to apply GUI head texture: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private boolean applyBukkitProfileTexture(SkullMeta meta, String texture) throws Exception {
        String textureUrl = readTextureUrl(texture);
        if (textureUrl == null || textureUrl.isBlank()) {
            return false;
        }

        // Each call creates a new profile with a random UUID and a fixed name, so heads share no
        // identity across slots or openings.
        Method createProfile = Bukkit.class.getMethod("createProfile", UUID.class, String.class);
        Object profile = createProfile.invoke(null, UUID.randomUUID(), "SimpleRTP");
        Object textures = profile.getClass().getMethod("getTextures").invoke(profile);
        textures.getClass().getMethod("setSkin", URL.class).invoke(textures, new URL(textureUrl));
        // The textures object is written back to the profile so the skin change takes effect on
        // it.
        applyProfileTextures(profile, textures);

        // Methods are found by name and parameter compatibility, not by exact signature, so any
        // setOwnerProfile overload that accepts this profile's runtime class is used.
        for (Method method : meta.getClass().getMethods()) {
            if (method.getName().equals("setOwnerProfile") && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(profile.getClass())) {
                method.invoke(meta, profile);
                return true;
            }
        }

        // When no suitable setter exists, the false result makes the caller try the authlib path.
        return false;
    }

    private void applyProfileTextures(Object profile, Object textures) throws Exception {
        // When the profile has no setTextures method taking this textures object, nothing is
        // written and no error is raised.
        for (Method method : profile.getClass().getMethods()) {
            if (method.getName().equals("setTextures") && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(textures.getClass())) {
                method.invoke(profile, textures);
                return;
            }
        }
    }

    private void applyGameProfileTexture(SkullMeta meta, String texture) throws Exception {
        // Class.forName throws when authlib is absent. applyHeadTexture catches this and logs it.
        Class<?> profileClass = Class.forName("com.mojang.authlib.GameProfile");
        Class<?> propertyClass = Class.forName("com.mojang.authlib.properties.Property");

        Object profile = profileClass.getConstructor(UUID.class, String.class).newInstance(UUID.randomUUID(), "SimpleRTP");
        // This path stores the raw Base64 value as the "textures" property, whereas the profile
        // API path uses only the URL decoded from it.
        Object property = propertyClass.getConstructor(String.class, String.class).newInstance("textures", texture);
        Object properties = profileClass.getMethod("getProperties").invoke(profile);
        properties.getClass().getMethod("put", Object.class, Object.class).invoke(properties, "textures", property);

        // getDeclaredMethods sees only methods declared on the meta's own runtime class, not
        // inherited ones. setAccessible lets a private setProfile be called.
        for (Method method : meta.getClass().getDeclaredMethods()) {
            if (method.getName().equals("setProfile") && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(profileClass)) {
                method.setAccessible(true);
                method.invoke(meta, profile);
                return;
            }
        }

        // When no setProfile matches, the private profile field is set directly. A
        // NoSuchFieldException here reaches the caller's log.
        Field profileField = meta.getClass().getDeclaredField("profile");
        profileField.setAccessible(true);
        profileField.set(meta, profile);
    }

    private String readTextureUrl(String texture) {
        try {
            // Invalid Base64 makes decode throw IllegalArgumentException, which the catch below
            // turns into null.
            String decoded = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
            String marker = "\"url\":\"";
            int start = decoded.indexOf(marker);
            if (start < 0) {
                return null;
            }

            start += marker.length();
            // Example: decoded text {"url":"abc"} finds the marker, moves start past it, and ends
            // at the next quote, returning "abc". An empty value, as in {"url":""}, gives end
            // equal to start and returns null.
            int end = decoded.indexOf('"', start);
            if (end <= start) {
                return null;
            }

            return decoded.substring(start, end);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private String legacy(Component component) {
        // This produces section-sign colour codes. The String overload of legacy instead delegates
        // to MessageMgr.
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    private void sendMessage(Player player, Component component) {
        // Messages go through the Adventure audience wrapper, so Components reach the player on
        // servers without a native Component API.
        adventure.player(player).sendMessage(component);
    }
}
