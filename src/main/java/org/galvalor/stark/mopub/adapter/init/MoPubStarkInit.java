package org.galvalor.stark.mopub.adapter.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Starts the MoPub SDK once for the Stark adapters and tells the waiting loaders, with the
 * activity, a second after it has finished.
 */
public class MoPubStarkInit extends Observable {
    /** True once loads may go out: a second after this class started MoPub, or at once if another part did. */
    public static volatile boolean isInitAfterOneMinute;
    private static volatile MoPubStarkInit instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    private MoPubStarkInit() {
    }

    public static MoPubStarkInit getInstance() {
        if (instance == null) {
            synchronized (MoPubStarkInit.class) {
                if (instance == null) {
                    instance = new MoPubStarkInit();
                }
            }
        }
        // MoPub started by another part (the game layer) sends no notice here, so its loads pass at once.
        if (!instance.started && MoPub.isSdkInitialized()) {
            isInitAfterOneMinute = true;
        }
        return instance;
    }

    public void init(final Activity activity, String unitId) {
        if (started || MoPub.isSdkInitialized() || activity == null || TextUtils.isEmpty(unitId)) {
            return;
        }
        started = true;
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(unitId).build();
        MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isInitAfterOneMinute = true;
                        setChanged();
                        notifyObservers(activity);
                    }
                }, 1000);
            }
        });
    }

    public void addObservers(Observer observer) {
        addObserver(observer);
    }
}
