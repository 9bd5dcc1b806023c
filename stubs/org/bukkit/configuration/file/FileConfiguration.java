// Stand-in for the Paper server API (org.bukkit.configuration.file.FileConfiguration).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A configuration kept in a file, with defaults that can be copied into its values.
 */
public abstract class FileConfiguration extends ConfigurationSection {
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public Options options() {
        return new Options();
    }

    public abstract void save(File file) throws IOException;

    /**
     * Settings of a file configuration.
     */
    public class Options {
        /** With true, each default whose path is still empty is copied into the values, so a save writes it. */
        public Options copyDefaults(boolean copy) {
            if (copy) {
                defaults.forEach((path, value) -> {
                    if (!contains(path)) set(path, value);
                });
            }
            return this;
        }
    }
}
