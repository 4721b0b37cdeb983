/*
 * Stand-in for Bukkit's FileConfiguration: a configuration read from a YAML file with SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration(File file) throws IOException {
        super(new Yaml().<Map<?, ?>>load(Files.readString(file.toPath())));
    }
}
