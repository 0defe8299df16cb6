// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    @Override public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setWidth(4096);
        String body = map.isEmpty() ? "" : new Yaml(o).dump(toMap());
        return options.header == null ? body : "# " + options.header.replace("\n", "\n# ") + "\n\n" + body;
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try { root = new Yaml().load(contents); } catch (RuntimeException e) { throw new InvalidConfigurationException(e); }
        map.clear();
        // A top level that is not a map leaves the configuration empty here, while Bukkit throws
        // InvalidConfigurationException.
        if (root instanceof Map<?, ?> m) m.forEach((k, v) -> map.put(String.valueOf(k), v instanceof Map<?, ?> sub ? section(sub) : v));
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try { if (file.exists()) config.load(file); }
        catch (Exception e) { Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e); }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try { config.load(reader); }
        catch (Exception e) { Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e); }
        return config;
    }
}
