/*
 * Keeps the user's personalized-ad consent flag in memory and in shared preferences, and passes
 * changes on to registered listeners. init must run first: it creates the listener list, loads the
 * stored flag (false when never saved) and starts a consent broadcast receiver through
 * StarkConsentHelper. setPersonalizedAdEnable updates memory and storage, then notifies each
 * registered listener with the new value. destroy stops the receiver and drops all listeners.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.homeplanet.prefs.SpUtils;
import org.galvalor.stark.consent.StarkConsentHelper;

public class StarkConsentSupport {
    public static final String SHARED_PEF_NAME = "stark_base_sharepref";
    public static final String SHARED_PEF_PERSONALIZED_KEY = "stark_personalized";

    private static final boolean DEBUG = false;
    private static final String TAG = "";

    private static boolean bIsPersonalizedAdEnable;
    private static StarkConsentHelper starkConsentHelper;

   /**
    * Stays null until init. Registration before that is silently ignored, while
    * setPersonalizedAdEnable still stores the value but notifies nobody.
    */
   private static List<IPersonalizedAdChangedListener> mPersonalizedAdListenerList;

    public static void init(Context context) {
        if (mPersonalizedAdListenerList == null) {
            mPersonalizedAdListenerList = new ArrayList<>();
        }
        // Overwrites any value set in memory before init with the persisted one.
        bIsPersonalizedAdEnable = SpUtils.getBoolean(context, SHARED_PEF_NAME, SHARED_PEF_PERSONALIZED_KEY, false);
        // A repeated init (the host's and the game layer's) keeps one receiver, so each broadcast
        // is handled once.
        if (starkConsentHelper != null) {
            starkConsentHelper.unregisterConsentBroadcastReceiver();
        }
        starkConsentHelper = new StarkConsentHelper(context);
        starkConsentHelper.registerConsentBroadcastReceiver();
    }

    /**
     * get is Personalized Ad Enable
     * 获取用户是否开启个人信息定制
     */
    public static boolean isPersonalizedAdEnable() {
        return bIsPersonalizedAdEnable;
    }

    public static void setPersonalizedAdEnable(Context context, boolean enable) {
        StarkConsentSupport.bIsPersonalizedAdEnable = enable;
        SpUtils.setBoolean(context, SHARED_PEF_NAME, SHARED_PEF_PERSONALIZED_KEY, enable);
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty()) {
            int size = mPersonalizedAdListenerList.size();
            // Listeners run synchronously on the caller's thread in the order they were added, and
            // each receives the value just written.
            for (int i = 0; i < size; i++) {
                IPersonalizedAdChangedListener listener = mPersonalizedAdListenerList.get(i);
                if (listener != null) {
                    listener.updatePersonalizedAdStatus(bIsPersonalizedAdEnable);
                }
            }
        }
    }

    public static void registerPersonalizedAdReceiver(IPersonalizedAdChangedListener changedListener) {
        if (mPersonalizedAdListenerList != null) {
            // contains uses equals, so registering the same listener twice keeps a single entry,
            // and that listener is notified once per change.
            if (!mPersonalizedAdListenerList.contains(changedListener)) {
                mPersonalizedAdListenerList.add(changedListener);
            }
        }
    }

    public static void unRegisterPersonalizedAdReceiver(IPersonalizedAdChangedListener changedListener) {
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty()) {
            if (mPersonalizedAdListenerList.contains(changedListener)) {
                mPersonalizedAdListenerList.remove(changedListener);
            }
        }
    }

    public static void clearAllReceiver() {
        if (mPersonalizedAdListenerList != null && !mPersonalizedAdListenerList.isEmpty()) {
            // Only empties the list and leaves it non-null, so listeners can still be registered
            // after destroy without another init.
            mPersonalizedAdListenerList.clear();
        }
    }

    /**
     * destroy Consent
     */
    public static void destroy() {
        if (starkConsentHelper != null) {
            starkConsentHelper.unregisterConsentBroadcastReceiver();
        }
        clearAllReceiver();
    }

    public interface IPersonalizedAdChangedListener{
        void updatePersonalizedAdStatus(boolean isPersonalizedAdEnable);
    }
}
