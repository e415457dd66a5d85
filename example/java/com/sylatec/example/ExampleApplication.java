package com.sylatec.example;

import android.app.Application;

import core.cloud.CloudManager;
import com.miralor.NoxSdk;
import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.cylato.recommend.cloudv5.SqcardCloudV5;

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
        NoxSdk.init(this, new ExampleNoxConfig());
        GameCenterCloudHelper.INSTANCE.Init();
        SqcardCloudV5.init(this);
        say("application created");
    }
}
