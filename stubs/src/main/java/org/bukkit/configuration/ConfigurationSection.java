// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * Declares only part of Bukkit's ConfigurationSection; members such as getValues, createSection
 * and isConfigurationSection are absent here.
 */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    boolean isSet(String path);
    Object get(String path);
    Object get(String path, Object def);
    void set(String path, Object value);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    long getLong(String path);
    long getLong(String path, long def);
    double getDouble(String path);
    double getDouble(String path, double def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    List<?> getList(String path);
    List<?> getList(String path, List<?> def);
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
}
