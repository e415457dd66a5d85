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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarkConsentSupportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StarkConsentSupport.destroy();
    }

    private void send(String action, String dataId, int status, boolean guide) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_dataid", dataId);
        intent.putExtra(StarkConsentReceiver.EXTRA_STATUS, status);
        intent.putExtra(StarkConsentReceiver.EXTRA_GUIDE, guide);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** S11: the consent broadcast sets personalised ads, tells listeners and is kept in prefs. */
    @Test
    public void agreeBroadcastEnablesPersonalizedAdsAndIsStored() {
        StarkConsentSupport.init(app);
        assertFalse(StarkConsentSupport.isPersonalizedAdEnable());
        final List<Boolean> heard = new ArrayList<>();
        StarkConsentSupport.registerPersonalizedAdReceiver(heard::add);

        send(StarkConsentReceiver.CONSENT_ACTION_PERSONALIZED_AD_AGREE, "MDS_2001", 1, false);

        assertTrue(StarkConsentSupport.isPersonalizedAdEnable());
        assertEquals(1, heard.size());
        assertTrue(app.getSharedPreferences(StarkConsentSupport.SHARED_PEF_NAME, Context.MODE_PRIVATE)
                .getBoolean(StarkConsentSupport.SHARED_PEF_PERSONALIZED_KEY, false));
    }

    @Test
    public void withdrawalNeedsTheGuideFlagAndTermsNeedOutsideEurope() {
        StarkConsentSupport.init(app);
        StarkConsentSupport.setPersonalizedAdEnable(app, true);
        send(StarkConsentReceiver.CONSENT_ACTION_PERSONALIZED_AD_AGREE, "MDS_2002", 1, false);
        assertTrue(StarkConsentSupport.isPersonalizedAdEnable());
        send(StarkConsentReceiver.CONSENT_ACTION_PERSONALIZED_AD_AGREE, "MDS_2002", 1, true);
        assertFalse(StarkConsentSupport.isPersonalizedAdEnable());

        Intent terms = new Intent(StarkConsentReceiver.CONSENT_ACTION_TERMS_AGREE);
        terms.putExtra("extra_type", "1");
        terms.putExtra("extra_europe", true);
        app.sendBroadcast(terms);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StarkConsentSupport.isPersonalizedAdEnable());
        terms.putExtra("extra_europe", false);
        app.sendBroadcast(terms);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StarkConsentSupport.isPersonalizedAdEnable());
    }
}
