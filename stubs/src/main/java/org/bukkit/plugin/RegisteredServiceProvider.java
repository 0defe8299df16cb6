// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.plugin;

/** Public, as in Bukkit: MeldaNix calls getProvider by reflection. */
public class RegisteredServiceProvider<T> {
    private final Plugin plugin;
    private final T provider;

    /**
     * Unlike Bukkit, the service class and priority are dropped, so there is no getService or
     * getPriority.
     */
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) { this.plugin = plugin; this.provider = provider; }

    public Plugin getPlugin() { return plugin; }
    public T getProvider() { return provider; }
}
