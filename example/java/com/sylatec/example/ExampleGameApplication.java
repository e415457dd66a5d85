package com.sylatec.example;

import android.app.Application;

import java.util.Collections;

import core.cloud.CloudManager;
import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.game.openapi.StarkGameAdSDK;
import standin.StarkServer;

/**
 * The second example host: a game whose only ad code is the game-ad layer. It starts the cloud
 * config and the layer; the layer's Stark ads start the SDK themselves (StarkSdkInit.checkInit),
 * with the ad server's address from stark_config_url.prop in the files folder.
 */
public class ExampleGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ExampleApplication.trackAnalytics();
        CloudManager.init(this);

        // The ad server is a stand-in on this machine, answering from the host's placement table.
        StarkServer server = StarkServer.start(ExampleApplication.readAsset(this, "stark_placements.json"));
        ExampleApplication.writeFile(this, StarkUrlConfigProp.PROP_FILE,
                "stark.strategy.url=" + server.baseUrl() + StarkServer.STRATEGY_PATH + "\n"
                        + "stark.athene.url=" + server.baseUrl() + StarkServer.OFFER_PATH + "\n");
        // The game's cloud delivers the layer's value (its keys are blank): "1" selects the Stark mediation.
        CloudManager.update("g_trade_game_ad_sdk", Collections.singletonMap("", "1"));
        ExampleApplication.say("game application created, ad server " + server.baseUrl());

        StarkGameAdSDK.initADSDK(this);
    }
}
