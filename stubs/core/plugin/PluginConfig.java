/* Stand-in for the maker's plug-in host framework (not served by any registry): a plug-in's name for the page and its class. */
package core.plugin;

public class PluginConfig {
    public final String name;
    public final String className;

    public PluginConfig(String name, String className) {
        this.name = name;
        this.className = className;
    }
}
