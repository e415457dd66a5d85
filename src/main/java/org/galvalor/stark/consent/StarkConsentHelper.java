/*
 * Keeps one StarkConsentReceiver tied to the application context, registers it for the three
 * consent actions, and unregisters it later. Registration has to come before unregistration. Both
 * methods catch and discard any exception, so they return normally whether or not the call worked.
 */
package org.galvalor.stark.consent;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class StarkConsentHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "";

    private StarkConsentReceiver mStarkConsentReceiver;
    private Context mContext;

    public StarkConsentHelper(Context context) {
        // Only the application context is kept, so the helper never holds an Activity. The same
        // context object is used both to register and to unregister.
        mContext = context.getApplicationContext();
        mStarkConsentReceiver = new StarkConsentReceiver();
    }

    public void registerConsentBroadcastReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(StarkConsentReceiver.CONSENT_ACTION_PERSONALIZED_AD_AGREE);
            filter.addAction(StarkConsentReceiver.CONSENT_ACTION_PERSONALIZED_AD_DISAGREE);
            filter.addAction(StarkConsentReceiver.CONSENT_ACTION_TERMS_AGREE);
            // From API 33 on, the receiver is registered as not exported, so other apps cannot
            // deliver these actions to it. Older versions use the overload that takes only the
            // receiver and the filter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mStarkConsentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mStarkConsentReceiver, filter);
            }
        } catch (Exception e) {
        }
    }

    public void unregisterConsentBroadcastReceiver() {
        try {
            mContext.unregisterReceiver(mStarkConsentReceiver);
        } catch (Exception e) {
        }
    }

}
