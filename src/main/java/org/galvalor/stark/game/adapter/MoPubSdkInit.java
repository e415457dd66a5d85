/*
 * Starts the MoPub SDK through a lazily built singleton and tells registered observers, passing
 * the activity, when ads may be requested. Both paths set StarkGameConfig.isInitAfterOneMinute
 * before notifying. When the SDK initializes here, the notice comes 1000 ms after MoPub reports
 * finishing, on the main thread; when it was already initialized, observers are notified
 * synchronously inside init, so they must be added before init is called.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.Observable;
import java.util.Observer;

import org.galvalor.stark.game.common.StarkGameConfig;

/**
 * Initializes the MoPub SDK once and notifies observers with the activity
 * shortly after initialization has finished.
 */
public class MoPubSdkInit extends Observable {
    public static final String TAG = "Stark.Game.MoPubSdkInit";
    public static final boolean DEBUG = false;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MoPubSdkInit instance = null;
    /**
     * Bound to the main looper, so the delayed notice runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MoPubSdkInit() {
    }

    public static MoPubSdkInit getInstance() {
        if (instance == null) {
            synchronized (MoPubSdkInit.class) {
                if (instance == null) {
                    instance = new MoPubSdkInit();
                }
            }
        }
        return instance;
    }

    public void init(final Activity activity, String unitId) {
        // If the SDK was already initialized elsewhere (the Stark path's MoPub init), no notice
        // comes from there: the flag is set and the observers are told here, once.
        if (MoPub.isSdkInitialized()) {
            // When the flag is already true, nothing is sent again and the call just returns.
            if (!StarkGameConfig.isInitAfterOneMinute) {
                StarkGameConfig.isInitAfterOneMinute = true;
                setChanged();
                notifyObservers(activity);
            }
            return;
        }
        // Checked only after the initialized test, so on that earlier path a null activity is
        // still passed to observers.
        if (activity == null || TextUtils.isEmpty(unitId)) {
            return;
        }

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(unitId).build();
        MoPub.initializeSdk(activity, sdkConfiguration,
                new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        // Observers run 1000 ms after MoPub reports it finished, and the activity
                        // is held by this runnable until then.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                StarkGameConfig.isInitAfterOneMinute = true;
                                // setChanged is needed before each notifyObservers, which sends
                                // nothing otherwise and clears the changed state after sending.
                                setChanged();
                                notifyObservers(activity);
                            }
                        }, 1000);
                    }
                });

    }

    /**
     * Observable ignores an observer that is already registered and rejects null with a
     * NullPointerException.
     */
    public void addObservers(Observer observer) {
        addObserver(observer);
    }
}
