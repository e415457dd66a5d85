/*
 * Drives the example host activity through every network's adapters under Robolectric and checks
 * three kinds of evidence. The first is the host's own event strings, awaited with await. The
 * second is the SDK's fill reports in the analytics logger, matched by awaitFill. The third is the
 * strings AdNetworks.calls() records for what each network was asked to do. showsInterstitial,
 * showsReward and showsBanner each load a placement, wait for its last event and check the
 * per-placement sequence that eventsOf extracts. The error tests make a network fail its loads
 * with failLoads and read the mapped AdErrorCode from the fill report.
 */
package org.galvalor.stark;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.awaitThat;
import static com.sylatec.example.HostTestSupport.idleFor;
import static com.sylatec.example.HostTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;

import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdRequest;
import com.sylatec.example.ExampleActivity;
import com.sylatec.example.ExampleEventsReporter;
import com.sylatec.library.R;
import com.unity3d.ads.UnityAds;

import org.alex.analytics.AnalyticsLoggers;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;
import org.galvalor.stark.openapi.InterstitialAd;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdNetworks;
import standin.StarkServer;

/** Each network's ad kinds fill and show from the example host through its SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkAdaptersTest {

    /** The networks' state is the process's, as with the real SDKs: each test starts them afresh. */
    @Before
    @After
    public void resetNetworks() {
        // Both resets run before and after each test, so a report left by an earlier test can
        // never satisfy awaitFill, and no network keeps an earlier test's loaded ads or recorded
        // calls.
        AnalyticsLoggers.reset();
        AdNetworks.reset();
    }

    /** AdMob native (impression, click), both banners, interstitial and rewarded ad. */
    @Test
    public void admobKindsFillAndShow() {
        ExampleActivity host = startHost();
        host.loadNative("native_admob");
        // Waiting for the impression rather than the load means the native ad is already bound to
        // the layout when shownNative() is read.
        await(host, "native impressed native_admob");
        assertEquals("Headline admob-native-1", host.shownNative().getTitle());
        // The " analysed" suffix requires the fill report to carry type_s; RESULT_0K.code is the
        // result code expected for a successful fill.
        awaitFill("ab admob-native-1 " + AdErrorCode.RESULT_0K.code + " analysed");
        // Pressing the install button of the shown native layout must produce the host's click
        // event for this placement.
        host.findViewById(R.id.button_install).performClick();
        await(host, "native clicked native_admob");
        showsBanner(host, "banner_admob", com.google.android.gms.ads.AdView.class);
        // The second argument is a default tag of the form source prefix, colon, network
        // placement; the test only requires that banner_admob_default loads, not which network
        // call served it.
        host.loadNative("banner_admob_default", "abn:admob-banner-1");
        await(host, "native loaded banner_admob_default");
        showsBanner(host, "banner320_admob", com.google.android.gms.ads.AdView.class);
        showsInterstitial(host, "interstitial_admob");
        showsReward(host, "reward_admob");
        // containsAll ignores order and extra calls. Each string is network, action, ad kind (plus
        // size for banners) and the network's own placement, for example "admob load banner 320x50
        // admob-banner320-1".
        assertTrue(AdNetworks.calls().containsAll(Arrays.asList("admob load banner 300x250 admob-banner-1",
                "admob load banner 320x50 admob-banner320-1", "admob show interstitial admob-interstitial-1",
                "admob show reward admob-reward-1", "admob show native admob-native-1")));
    }

    /** AppLovin native (title and text in place, click), banner, interstitial and rewarded ad. */
    @Test
    public void applovinKindsFillAndShow() {
        ExampleActivity host = startHost();
        host.loadNative("native_applovin");
        await(host, "native loaded native_applovin");
        assertEquals("Title applovin-native-1", host.shownNative().getTitle());
        assertEquals("Text applovin-native-1", host.shownNative().getText());
        // For AppLovin the click is made on the native root view rather than the install button;
        // the recorded call shows it opening a market URL built from the network placement.
        host.findViewById(R.id.native_root_view).performClick();
        await(host, "native clicked native_applovin");
        host.loadNative("native_applovin_default", "al:applovin-native-1");
        await(host, "native loaded native_applovin_default");
        showsBanner(host, "banner_applovin", com.applovin.adview.AppLovinAdView.class);
        showsInterstitial(host, "interstitial_applovin");
        showsReward(host, "reward_applovin");
        assertTrue(AdNetworks.calls().containsAll(Arrays.asList("applovin click native market://details?id=applovin-native-1",
                "applovin show interstitial applovin-interstitial-1", "applovin show reward applovin-reward-1")));
    }

    /** Unity Ads, initialised by the host's activity, interstitial and rewarded ad. */
    @Test
    public void unityKindsFillAndShow() {
        // There is no setup here, so the expected "unity initialize" call can only come from
        // starting the host activity.
        ExampleActivity host = startHost();
        showsInterstitial(host, "interstitial_unity");
        showsReward(host, "reward_unity");
        assertTrue(AdNetworks.calls().containsAll(Arrays.asList("unity initialize 1234567",
                "unity show unity-interstitial-1", "unity show unity-reward-1")));
    }

    /** Chartboost, started with the manifest's keys, interstitial and rewarded video. */
    @Test
    public void chartboostKindsFillAndShow() {
        ExampleActivity host = startHost();
        showsInterstitial(host, "interstitial_chartboost");
        showsReward(host, "reward_chartboost");
        assertTrue(AdNetworks.calls().containsAll(Arrays.asList("chartboost start example-chartboost-key/example-chartboost-sign",
                "chartboost show interstitial chartboost-interstitial-1", "chartboost show reward chartboost-reward-1")));
    }

    /** Vungle, initialised with the manifest's app key, interstitial and rewarded ad. */
    @Test
    public void vungleKindsFillAndShow() {
        ExampleActivity host = startHost();
        showsInterstitial(host, "interstitial_vungle");
        showsReward(host, "reward_vungle");
        assertTrue(AdNetworks.calls().containsAll(Arrays.asList("vungle init example-vungle-app",
                "vungle play vungle-interstitial-1", "vungle play vungle-reward-1")));
    }

    /** Tapjoy, connected with the manifest's key, interstitial and rewarded video. */
    @Test
    public void tapjoyKindsFillAndShow() {
        ExampleActivity host = startHost();
        showsInterstitial(host, "interstitial_tapjoy");
        showsReward(host, "reward_tapjoy");
        assertTrue(AdNetworks.calls().containsAll(Arrays.asList("tapjoy connect example-tapjoy-key",
                "tapjoy show tapjoy-interstitial-1", "tapjoy show tapjoy-reward-1")));
    }

    /** Each network's load error is reported as the AdErrorCode its adapter maps it to; the host hears no fill. */
    @Test
    public void loadErrorsAreReportedAsMappedCodes() {
        ExampleActivity host = startHost();
        // failLoads takes the network name and the value that network uses to report a load error:
        // an int for AdMob, AppLovin and Vungle, an enum for Chartboost and Unity, a message
        // string for Tapjoy.
        AdNetworks.failLoads("admob", AdRequest.ERROR_CODE_INVALID_REQUEST);
        host.loadInterstitial("interstitial_admob");
        // The fill report carries the adapter's mapping, here ERROR_CODE_INVALID_REQUEST to
        // NETWORK_INVALID_REQUEST. The host's own failure event, awaited next, names
        // NETWORK_NO_FILL instead.
        awaitFill("ab admob-interstitial-1 " + AdErrorCode.NETWORK_INVALID_REQUEST.code);
        await(host, "interstitial failed interstitial_admob " + AdErrorCode.NETWORK_NO_FILL.name());
        // The asserted AppLovin mappings are -500 to NETWORK_TIMEOUT for the reward load and 12 to
        // NETWORK_INVALID_PARAMETER for the native load.
        AdNetworks.failLoads("applovin", -500);
        host.loadReward("reward_applovin");
        awaitFill("al applovin-reward-1 " + AdErrorCode.NETWORK_TIMEOUT.code);
        AdNetworks.failLoads("applovin", 12);
        host.loadNative("native_applovin");
        awaitFill("al applovin-native-1 " + AdErrorCode.NETWORK_INVALID_PARAMETER.code);
        // TOO_MANY_CONNECTIONS must become LOAD_TOO_FREQUENTLY; for Vungle the value 9 must become
        // AD_SOURCE_NOT_INIT.
        AdNetworks.failLoads("chartboost", CBError.CBImpressionError.TOO_MANY_CONNECTIONS);
        host.loadInterstitial("interstitial_chartboost");
        awaitFill("cb chartboost-interstitial-1 " + AdErrorCode.LOAD_TOO_FREQUENTLY.code);
        AdNetworks.failLoads("vungle", 9);
        host.loadReward("reward_vungle");
        awaitFill("vun vungle-reward-1 " + AdErrorCode.AD_SOURCE_NOT_INIT.code);
        // Unity's INTERNAL_ERROR and Tapjoy's message string both end up as NETWORK_NO_FILL.
        AdNetworks.failLoads("unity", UnityAds.UnityAdsError.INTERNAL_ERROR);
        host.loadReward("reward_unity");
        awaitFill("un unity-reward-1 " + AdErrorCode.NETWORK_NO_FILL.code);
        AdNetworks.failLoads("tapjoy", "no content");
        host.loadReward("reward_tapjoy");
        awaitFill("tj tapjoy-reward-1 " + AdErrorCode.NETWORK_NO_FILL.code);
    }

    /**
     * An offer without the network's placement id, and a Chartboost load in an app without meta-data
     * (so without its keys), fail with NETWORK_INVALID_PARAMETER before the network is asked.
     */
    @Test
    public void missingKeysFailBeforeTheNetworkIsAsked() throws Exception {
        ExampleActivity host = startHost();
        // The offer names the Vungle reward adapter in cName, but its cData holds only ad_type and
        // no ad_pid, so the adapter gets no network placement.
        JSONObject offer = new JSONObject().put("adId", "vrk").put("stype", "2").put("cost", "10")
                .put("cName", "org.galvalor.stark.vungle.adapter.VungleRewardAd")
                .put("cData", "{\"ad_type\":\"STARK_REWARD\"}").put("expireTime", 3600);
        // The strategy has resCode "0" and a single group (the inner array) holding the one offer,
        // so only the adapter's own key check can fail the load.
        StarkServer.get().putPlacement("reward_nokey_vungle", new JSONObject().put("strategyId", "sak")
                .put("interval", 600).put("resCode", "0").put("adorder", new JSONArray().put(new JSONArray().put(offer))));
        host.loadReward("reward_nokey_vungle");
        await(host, "reward failed reward_nokey_vungle " + AdErrorCode.NETWORK_NO_FILL.name());
        // The network placement is empty, hence the two spaces between the source and the result
        // code.
        awaitFill("vun  " + AdErrorCode.NETWORK_INVALID_PARAMETER.code);
        assertFalse(AdNetworks.calls().toString().contains("vungle load"));
        // Clearing the application's metaData removes the manifest keys that Chartboost's start
        // call used in chartboostKindsFillAndShow.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = null;
        host.loadReward("reward_chartboost");
        awaitFill("cb chartboost-reward-1 " + AdErrorCode.NETWORK_INVALID_PARAMETER.code);
        assertFalse(AdNetworks.calls().toString().contains("chartboost start"));
    }

    /** An ad its network no longer holds is not loaded, and its show asks the network for nothing. */
    @Test
    public void adTheNetworkDroppedIsNotLoadedAndShowsNothing() {
        ExampleActivity host = startHost();
        // Both listeners add to this list, and the poll below stops once it holds two ads.
        final List<Object> loaded = new ArrayList<>();
        // The ads are built directly rather than through the host, so the test keeps the objects
        // and can query isAdLoaded on them.
        InterstitialAd unity = new InterstitialAd.Builder(host, "example_unit", "interstitial_unity").build();
        unity.setAdListener(new AdLoaderWrapperListener<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loaded.add(ad);
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
            }
        });
        unity.load();
        RewardVideoAd vungle = new RewardVideoAd.Builder(host, "example_unit", "reward_vungle").build();
        vungle.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(RewardVideoAd ad) {
                loaded.add(ad);
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
            }
        });
        vungle.load();
        // Polls at most 200 times 20 ms, about 4 seconds; if either load never arrives, the
        // isAdLoaded assertions below fail.
        for (int i = 0; i < 200 && loaded.size() < 2; i++) {
            idleFor(20);
        }
        assertTrue(unity.isAdLoaded());
        assertTrue(vungle.isAdLoaded());
        // Resetting the networks drops the ads they hold, and the wrappers' isAdLoaded follows the
        // network, so both turn false.
        AdNetworks.reset();
        assertFalse(unity.isAdLoaded());
        assertFalse(vungle.isAdLoaded());
        unity.show();
        vungle.show();
        idleFor(100);
        // The reset also cleared the recorded calls, so an empty list proves neither show reached
        // its network.
        assertEquals(new ArrayList<String>(), AdNetworks.calls());
    }

    /**
     * Waits for the SDK's fill report "<source> <network placement> <result code>" among the host's
     * analytics events, with " analysed" when the network's ad was analysed.
     */
    private static void awaitFill(final String fill) {
        // awaitThat keeps idling and re-evaluating the predicate; the label only names the wait if
        // it gives up.
        awaitThat("fill report " + fill, () -> {
            for (AnalyticsLoggers.Event event : AnalyticsLoggers.events(ExampleEventsReporter.LOGGER)) {
                Bundle b = event.params;
                // Only events whose params contain fill_count_l count as fill reports. A report
                // from source "ab" for "admob-native-1" with type_s present builds "ab
                // admob-native-1 <code> analysed". A missing key turns into "null" in the string,
                // so that report never matches.
                if (b != null && b.containsKey("fill_count_l") && fill.equals(b.getString("source_id_s") + " "
                        + b.getString("placement_id_s") + " " + b.getString("result_code_s")
                        + (b.containsKey("type_s") ? " analysed" : ""))) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Keeps the host events ending in a space plus the placement and strips that suffix, so
     * "reward closed reward_unity" becomes "reward closed". The leading space keeps
     * native_applovin from matching events of native_applovin_default.
     */
    private static List<String> eventsOf(ExampleActivity host, String placementId) {
        List<String> kinds = new ArrayList<>();
        for (String event : host.events) {
            if (event.endsWith(" " + placementId)) {
                kinds.add(event.substring(0, event.length() - placementId.length() - 1));
            }
        }
        return kinds;
    }

    /**
     * Waiting for the close means the whole sequence is present. The exact equality means the
     * placement must not have been loaded earlier in the same test.
     */
    private static void showsInterstitial(ExampleActivity host, String placementId) {
        host.loadInterstitial(placementId);
        await(host, "interstitial closed " + placementId);
        assertEquals(Arrays.asList("interstitial loaded", "interstitial shown", "interstitial closed"),
                eventsOf(host, placementId));
    }

    /**
     * A rewarded ad adds "reward rewarded" between shown and closed; the order is part of the
     * check.
     */
    private static void showsReward(ExampleActivity host, String placementId) {
        host.loadReward(placementId);
        await(host, "reward closed " + placementId);
        assertEquals(Arrays.asList("reward loaded", "reward shown", "reward rewarded", "reward closed"),
                eventsOf(host, placementId));
    }

    /** A banner fills, sits in the ad layout's ad-choice slot, and a click on it reaches the host. */
    private static void showsBanner(ExampleActivity host, String placementId, Class<?> viewClass) {
        // Banners are loaded through the native path. The network's banner view must be the first
        // child of the ad_choice slot, and a click on it must reach the host.
        host.loadNative(placementId);
        await(host, "native loaded " + placementId);
        ViewGroup slot = host.findViewById(R.id.ad_choice);
        assertTrue(viewClass.isInstance(slot.getChildAt(0)));
        slot.getChildAt(0).performClick();
        await(host, "native clicked " + placementId);
    }
}
