/* Stand-in for the maker's plug-in host framework (not served by any registry): where a plug-in sends its results. */
package com.chaos.library;

public interface PluginCallback {
    void sendResult(PluginResult result);
}
