/*
 * Sets up the ad SDK once per process. It stores the application and its context in static fields
 * of StarkContext, then initializes the MediationManager singleton. onDestory later reaches the
 * same manager through that stored context.
 */
package org.galvalor.stark.game.openapi;

import android.app.Application;
import android.content.Context;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.core.MediationManager;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class StarkGameAdSDK {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.StarkGameAdSDK";
    private static boolean sInitialized = false;

    public static void initADSDK(Application application) {

        if (application == null) {
            throw new NullPointerException("application  can not be null!!");
        }

        // Later calls do nothing once setup has succeeded. The flag is set only after
        // MediationManager.init returns, so if init throws, the flag stays false and the next call
        // runs the whole setup again.
        if (!sInitialized) {
            Context context = application.getApplicationContext();
            StarkContext.sContext = context;
            StarkContext.sApplication = application;
            MediationManager.getInstance(context).init(application);
            sInitialized = true;
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }


    public static void onDestory() {
        // Destroys the mediation manager but leaves sInitialized true, so a later initADSDK call
        // does not initialize again.
        if (isInitialized() && StarkContext.sContext != null) {
            MediationManager.getInstance(StarkContext.sContext).destroy();
        }
    }

    public static void setStarkConsentEnable(Context context, boolean enablePersonalizedAd) {
        StarkConsentSupport.setPersonalizedAdEnable(context, enablePersonalizedAd);
    }

    public static boolean isStarkConsentEnable() {
        return StarkConsentSupport.isPersonalizedAdEnable();
    }

    public static long getLoopLoadAdIntervalTime() {
        return StarkAdCloudProp.getInstance().getLoopLoadAdIntervalTime();
    }

}
