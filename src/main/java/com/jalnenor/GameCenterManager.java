/*
 * Startup sequence that registers the g_mod_flutter cloud module, calls
 * GameCenterNetManager.delaySendMessage, then loads the game_center module, in that order.
 */
package com.jalnenor;

import android.content.Context;

import core.cloud.CloudManager;
import core.module.ModuleLoader;

import com.jalnenor.net.GameCenterNetManager;

public class GameCenterManager {
    public static void init(Context context) {
        CloudManager.registerModules(new String[]{"g_mod_flutter"});

        GameCenterNetManager.delaySendMessage(context);

        ModuleLoader.load(new String[]{"game_center"});
    }
}
