package com.sylatec.example;

import android.app.Application;

import com.jalnenor.GameCenterManager;

import core.cloud.CloudManager;

/**
 * The example host game's Application: it initialises the modules as a host game would.
 */
public class ExampleApplication extends Application {

    static void say(String what) {
        System.out.println("[example] " + what);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CloudManager.init(this);
        GameCenterManager.init(this);
        say("application created");
    }
}
