// Stand-in for the Paper server API (org.bukkit.plugin.PluginManager).
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lists the plug-ins by name, enables and disables them, and passes each event to the
 * EventHandler methods that take its type.
 */
public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final Set<JavaPlugin> enabled = new LinkedHashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        enabled.add(plugin);
        plugin.onEnable();
    }

    /** Calls onDisable once and drops the plug-in's listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!enabled.remove(plugin)) return;
        plugin.onDisable();
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public void disablePlugins() {
        new ArrayList<>(enabled).forEach(this::disablePlugin);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found here; Bukkit also registers private EventHandler methods
        // declared in the listener class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** As on the host, an error in one handler is reported and the others still run. */
    public void callEvent(Object event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName() + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
