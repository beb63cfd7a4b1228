package net.peldario;

import java.io.File;

import net.peldario.shaded.net.kyori.adventure.text.Component;
import net.peldario.shaded.net.kyori.adventure.text.minimessage.MiniMessage;
import net.peldario.shaded.net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.peldario.shaded.net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.peldario.shaded.net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads messages.yml and turns MiniMessage text into components and § text.
 */
public class MessageMgr {
    private final JavaPlugin plugin;
    private FileConfiguration messages;

    public MessageMgr(JavaPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Load or reload messages.yml, copied out of the jar when missing.
     */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * The prefix and the message; placeholders are pairs of a tag name and its plain text.
     */
    public Component getPrefixedMessage(String key, String... placeholders) {
        TagResolver.Builder resolvers = TagResolver.builder();
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            resolvers.resolver(Placeholder.unparsed(placeholders[i], placeholders[i + 1]));
        }
        String text = messages.getString("prefix", "") + messages.getString(key, key);
        return MiniMessage.miniMessage().deserialize(text, resolvers.build());
    }

    /**
     * Parse MiniMessage markup, or § text, which MiniMessage rejects.
     */
    public Component parse(String raw) {
        if (raw.indexOf(LegacyComponentSerializer.SECTION_CHAR) >= 0) {
            return LegacyComponentSerializer.legacySection().deserialize(raw);
        }
        return MiniMessage.miniMessage().deserialize(raw);
    }

    /**
     * The § text of MiniMessage markup or of § text.
     */
    public String getLegacyText(String raw) {
        return LegacyComponentSerializer.legacySection().serialize(parse(raw));
    }
}
