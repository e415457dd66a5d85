/*
 * Stand-in for the maker's plug-in host framework (not served by any registry): the base of a
 * plug-in that the page calls through the JS bridge. It keeps the Context the host hands in.
 */
package com.chaos.library;

import android.content.Context;

import core.plugin.PluginConfig;

import org.json.JSONObject;

public abstract class AdActivityProvider {
    private final Context context;

    public AdActivityProvider(Context context, PluginConfig config) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Runs one action; results go through the callback. */
    public abstract String exec(String action, JSONObject args, PluginCallback callback);

    protected void destroy() {
    }

    public String getVersion() {
        return "";
    }

    /** Called by the host when the page goes away. */
    public final void release() {
        destroy();
    }
}
