/*
 * Stand-in for the maker's module loader (not served by any registry): loading a module registers
 * its plug-ins, which the JS bridge then builds for the page. The one module known here is the
 * game center's.
 */
package core.module;

import android.util.Log;

import core.plugin.PluginConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ModuleLoader {
    private static final Map<String, List<PluginConfig>> MODULES = new HashMap<>();
    private static final Map<String, PluginConfig> PLUGINS = new ConcurrentHashMap<>();

    static {
        MODULES.put("game_center", Collections.singletonList(
                new PluginConfig("GamePlugin", "com.game.plugin.GamePlugin")));
    }

    private ModuleLoader() {
    }

    public static void load(String[] modules) {
        for (String module : modules) {
            List<PluginConfig> plugins = MODULES.get(module);
            if (plugins == null) {
                Log.w("ModuleLoader", "unknown module " + module);
                continue;
            }
            for (PluginConfig plugin : plugins) {
                PLUGINS.put(plugin.name, plugin);
            }
        }
    }

    /** The loaded plug-in of that name, or null. */
    public static PluginConfig getPlugin(String name) {
        return PLUGINS.get(name);
    }
}
