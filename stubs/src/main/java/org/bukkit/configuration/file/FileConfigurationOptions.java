// Stand-in.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private final FileConfiguration configuration;

    FileConfigurationOptions(FileConfiguration configuration) {
        this.configuration = configuration;
    }

    public FileConfigurationOptions copyDefaults(boolean value) {
        if (value) {
            // Copies the defaults at once, whereas Bukkit only sets a flag.
            configuration.copyDefaults();
        }
        return this;
    }
}
