// Stand-in for the Paper server API (org.bukkit.plugin.RegisteredServiceProvider).
package org.bukkit.plugin;

/**
 * A registered provider of a service.
 */
public class RegisteredServiceProvider<T> {
    private final T provider;

    public RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() {
        return provider;
    }
}
