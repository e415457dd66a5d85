/*
 * A static, synchronized lookup from an ad's track key to its static native ad. Entries hold weak
 * references, so the map never keeps an ad alive. get returns null once the ad has been collected,
 * but its key stays until remove is called or put replaces it.
 */
package org.galvalor.stark.core.bodensee;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.galvalor.stark.core.natives.BaseStaticNativeAd;

/**
 * trackKey --> BaseStaticNativeAd
 */
public class NativeAdCache2 {
    private static HashMap<String, WeakReference<BaseStaticNativeAd>> adsByTrackKey = new HashMap<>(32);

    public synchronized static void put(BaseStaticNativeAd ad) {
        if (null == ad) {
            return;
        }
        // The key comes through the ad's loader chain; an ad with an empty track key is not
        // cached, and a second ad with the same key replaces the first.
        String trackKey = ad.getAbstractNativeAdLoader().getMLoadAdBase().getTrackKey();
        if (TextUtils.isEmpty(trackKey)) {
            return;
        }

        if (null == adsByTrackKey) {
            adsByTrackKey = new HashMap<>(32);
        }
        adsByTrackKey.put(trackKey, new WeakReference<>(ad));
    }

    public synchronized static void remove(String trackKey) {
        if (null == adsByTrackKey || TextUtils.isEmpty(trackKey)) {
            return;
        }
        adsByTrackKey.remove(trackKey);
    }
    
    public synchronized static BaseStaticNativeAd get(String trackKey) {
        if (TextUtils.isEmpty(trackKey) || null == adsByTrackKey) {
            return null;
        }
        WeakReference<BaseStaticNativeAd> reference = adsByTrackKey.get(trackKey);
        return null != reference ? reference.get() : null;
    }
}
