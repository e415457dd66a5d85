/*
 * Tests consent handling by sending real broadcasts to the app and then checking
 * StarkConsentSupport's flag, its listeners and its shared preferences. Each send idles the main
 * looper after broadcasting, so the receiver has run before any assertion. The two-argument send
 * builds a personalised-ad agree intent whose status is always STATUS_ENABLE. Only the data id and
 * the guide flag vary between calls.
 */
package org.galvalor.stark.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.galvalor.stark.consent.StarkConsentReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The example host initialises consent through StarkSDK.initConsent. */
@RunWith(RobolectricTestRunner.class)
public class StarkConsentSupportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so without this idle the receiver
        // would not yet have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * dataId goes in "extra_dataid" and guide in EXTRA_GUIDE; the status extra is fixed at enable.
     */
    private void send(String dataId, boolean guide) {
        Intent intent = new Intent(StarkConsentReceiver.CONSENT_ACTION_PERSONALIZED_AD_AGREE);
        intent.putExtra("extra_dataid", dataId);
        intent.putExtra(StarkConsentReceiver.EXTRA_STATUS, StarkConsentReceiver.STATUS_ENABLE);
        intent.putExtra(StarkConsentReceiver.EXTRA_GUIDE, guide);
        send(intent);
    }

    /** The consent broadcast sets personalised ads, tells listeners and is kept in prefs. */
    @Test
    public void agreeBroadcastEnablesPersonalizedAdsAndIsStored() {
        // Precondition: personalised ads start off in a fresh app.
        assertFalse(StarkConsentSupport.isPersonalizedAdEnable());
        final List<Boolean> heard = new ArrayList<>();
        StarkConsentSupport.registerPersonalizedAdReceiver(heard::add);

        send("MDS_2001", false);

        assertTrue(StarkConsentSupport.isPersonalizedAdEnable());
        // One broadcast must reach the one registered listener exactly once.
        assertEquals(1, heard.size());
        assertTrue(app.getSharedPreferences(StarkConsentSupport.SHARED_PEF_NAME, Context.MODE_PRIVATE)
                .getBoolean(StarkConsentSupport.SHARED_PEF_PERSONALIZED_KEY, false));
    }

    @Test
    public void withdrawalNeedsTheGuideFlagAndTermsNeedOutsideEurope() {
        // The flag is turned on first, so that a withdrawal can be seen turning it off.
        StarkConsentSupport.setPersonalizedAdEnable(app, true);
        send("MDS_2002", false);
        assertTrue(StarkConsentSupport.isPersonalizedAdEnable());
        // The same MDS_2002 broadcast that was ignored without the guide flag turns personalised
        // ads off when the flag is set.
        send("MDS_2002", true);
        assertFalse(StarkConsentSupport.isPersonalizedAdEnable());

        Intent terms = new Intent(StarkConsentReceiver.CONSENT_ACTION_TERMS_AGREE);
        terms.putExtra("extra_type", "1");
        terms.putExtra("extra_europe", true);
        send(terms);
        assertFalse(StarkConsentSupport.isPersonalizedAdEnable());
        // putExtra replaces the earlier "extra_europe" value, so the same terms intent is sent
        // again, now marked as outside Europe.
        terms.putExtra("extra_europe", false);
        send(terms);
        assertTrue(StarkConsentSupport.isPersonalizedAdEnable());
    }
}
