// Stand-in of a Bukkit server: it loads one plug-in, runs input lines and prints what players see.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.function.Consumer;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.*;

/** The server is its own console and plug-in manager. Its worlds are flat, at height 64. */
public class StandInServer implements Server, PluginManager, ConsoleCommandSender {
    private final PrintStream out;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final List<Consumer<Event>> handlers = new ArrayList<>();
    private JavaPlugin plugin;

    private record Surface(Material getType, int getY) implements Block {
    }

    private record StandInWorld(String getName, Material surface) implements World {
        /**
         * Every column gives a block of the world's surface material at y 64, whatever x and z
         * are, unlike Bukkit, which reads the loaded terrain.
         */
        public Block getHighestBlockAt(int x, int z) {
            return new Surface(surface, 64);
        }
    }

    private record StandInInventory(InventoryHolder getHolder, String title, ItemStack[] items) implements Inventory {
        public ItemStack getItem(int index) {
            return items[index];
        }

        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        public int getSize() {
            return items.length;
        }
    }

    public StandInServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
        run("world world GRASS_BLOCK");
        run("world world_nether NETHERRACK");
        run("world world_the_end END_STONE");
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        URL jar = new File(args[0]).toURI().toURL();
        server.load(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()), new File("."));
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(server::run);
        server.disable();
    }

    /** Loads and enables the plug-in whose plugin.yml the loader holds. */
    public void load(ClassLoader loader, File root) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getName()));
        plugin.onEnable();
        out.println("Enabled " + description.getName());
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Runs one input line: join, perm, world, unload, a click or a command. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join" -> {
                StandInPlayer player = new StandInPlayer(words[1]);
                players.put(words[1], player);
                callEvent(new PlayerJoinEvent(player));
            }
            case "perm" -> players.get(words[1]).permissions.add(words[2]);
            case "world" -> worlds.put(words[1], new StandInWorld(words[1], Material.valueOf(words[2])));
            case "unload" -> worlds.remove(words[1]);
            case "" -> { }
            default -> {
                if (words[0].startsWith("/")) {
                    command(this, words, 0);
                } else if (words[1].equals("click")) {
                    click(players.get(words[0]), Integer.parseInt(words[2]));
                } else {
                    command(players.get(words[0]), words, 1);
                }
            }
        }
    }

    private void command(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        if (!plugin.getDescription().getCommands().containsKey(label)) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        plugin.onCommand(sender, new Command(label) { }, label, Arrays.copyOfRange(words, at + 1, words.length));
    }

    private void click(StandInPlayer player, int slot) {
        Inventory top = player.open;
        InventoryClickEvent event = new InventoryClickEvent(() -> top, player, slot);
        callEvent(event);
        out.println("[" + player.name + "] click " + slot + (event.isCancelled() ? " cancelled" : " allowed"));
    }

    private void callEvent(Event event) {
        handlers.forEach(handler -> handler.accept(event));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
                registerEvent(type, listener, null, (target, event) -> {
                    try {
                        method.invoke(target, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }, plugin, false);
            }
        }
    }

    /**
     * Priority and ignoreCancelled are ignored, so handlers run in registration order and still
     * see cancelled events. Bukkit instead orders handlers by priority and skips cancelled events
     * for ignoreCancelled handlers.
     */
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(fired -> {
            if (event.isInstance(fired)) {
                executor.execute(listener, fired);
            }
        });
    }

    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted, unlike Bukkit, which rejects a size that is not a multiple of
        // nine.
        return new StandInInventory(owner, title, new ItemStack[size]);
    }

    /**
     * The id and name are ignored, unlike Bukkit, which stores both in the profile it returns.
     */
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        PlayerProfile profile = bag(PlayerProfile.class);
        profile.setTextures(bag(PlayerTextures.class));
        return profile;
    }

    public void sendMessage(String message) {
        out.println("[CONSOLE] " + message);
    }

    public String getName() {
        return "CONSOLE";
    }

    public boolean hasPermission(String name) {
        return true;
    }

    private class StandInPlayer implements Player {
        private final String name;
        private final UUID uniqueId = UUID.randomUUID();
        private final Set<String> permissions = new HashSet<>();
        private final Inventory own = createInventory(null, 36, "Inventory");
        private Inventory open = own;
        private World world = worlds.get("world");

        StandInPlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return uniqueId;
        }

        /**
         * Only nodes granted by a perm line count, unlike Bukkit, where a node's default declared
         * in plugin.yml can also grant it.
         */
        public boolean hasPermission(String node) {
            return permissions.contains(node);
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        public World getWorld() {
            return world;
        }

        public boolean teleport(Location to) {
            world = to.getWorld();
            out.printf(Locale.ROOT, "[%s] teleported to %s %.2f %.2f %.2f%n", name, to.getWorld().getName(), to.getX(), to.getY(), to.getZ());
            return true;
        }

        public InventoryView openInventory(Inventory inventory) {
            open = inventory;
            StandInInventory shown = (StandInInventory) inventory;
            out.println("[" + name + "] opens \"" + shown.title + "\" (" + shown.items.length + " slots)");
            for (int slot = 0; slot < shown.items.length; slot++) {
                ItemStack item = shown.items[slot];
                if (item != null) {
                    SkullMeta meta = (SkullMeta) item.getItemMeta();
                    PlayerProfile profile = meta.getOwnerProfile();
                    out.println("  " + slot + ": " + item.getType() + " \"" + meta.getDisplayName() + "\" " + meta.getLore()
                            + (profile != null ? " skin " + profile.getTextures().getSkin() : ""));
                }
            }
            return () -> inventory;
        }

        /**
         * Fires no close event, unlike Bukkit, whose closeInventory raises an InventoryCloseEvent.
         */
        public void closeInventory() {
            if (open != own) {
                out.println("[" + name + "] closes the inventory");
            }
            open = own;
        }
    }

    /** An item meta, player profile or textures: its getters read what its setters set. */
    public static <T> T bag(Class<T> type) {
        Map<String, Object> properties = new HashMap<>();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().startsWith("set")
                        ? properties.put(method.getName().substring(3), args[0])
                        : properties.get(method.getName().substring(3))));
    }
}
