package org.galvalor.stark.networks;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.sdk.InMobiSdk;
import com.sylatec.example.ExampleActivity;
import com.sylatec.library.R;
import com.youappi.sdk.YouAPPi;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.display.adapter.DisplayInterstitial;
import org.galvalor.stark.openapi.StarkLifecycleManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each network's ad kinds fill and show from the example host. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {

    private static void showsInterstitial(ExampleActivity host, String pid) {
        host.loadInterstitial(pid);
        await(host, "interstitial shown " + pid);
        await(host, "interstitial closed " + pid);
    }

    private static void showsReward(ExampleActivity host, String pid) {
        host.loadReward(pid);
        await(host, "reward shown " + pid);
        await(host, "reward rewarded " + pid);
        await(host, "reward closed " + pid);
    }

    /** The banner a banner adapter put into the host's ad layout. */
    private static View banner(ExampleActivity host) {
        return ((ViewGroup) host.findViewById(R.id.ad_choice)).getChildAt(0);
    }

    /** An InMobi banner is placed, counted when on screen, and clicked; an interstitial shows. */
    @Test
    public void inmobiBannerAndInterstitial() {
        ExampleActivity host = startHost();
        host.loadNative("banner_inmobi");
        await(host, "native impressed banner_inmobi");
        assertTrue(banner(host) instanceof com.inmobi.ads.InMobiBanner);
        banner(host).performClick();
        await(host, "native clicked banner_inmobi");
        assertEquals("inmobi-account-example", InMobiSdk.getAccountId());
        showsInterstitial(host, "interstitial_inmobi");
    }

    /** A YouAppi interstitial video shows with the manifest's access token. */
    @Test
    public void youappiInterstitial() {
        ExampleActivity host = startHost();
        showsInterstitial(host, "interstitial_youappi");
        assertEquals("youappi-token-example", YouAPPi.getInstance().getAccessToken());
    }

    /** A Smaato banner is placed and clicked, and destroys cleanly; an interstitial shows. */
    @Test
    public void smaatoBannerAndInterstitial() {
        ExampleActivity host = startHost();
        host.loadNative("banner_smaato");
        await(host, "native loaded banner_smaato");
        assertTrue(banner(host) instanceof com.smaato.soma.BannerView);
        banner(host).performClick();
        await(host, "native clicked banner_smaato");
        // Destroying the banner used to call back into itself until the stack overflowed.
        host.shownNative().destroy();
        assertTrue(host.shownNative().isDestroyed());
        showsInterstitial(host, "interstitial_smaato");
    }

    /** StartApp's interstitial, banner, native ad and rewarded video. */
    @Test
    public void startAppAllKinds() {
        ExampleActivity host = startHost();
        showsInterstitial(host, "interstitial_startapp");
        host.loadNative("banner_startapp");
        await(host, "native loaded banner_startapp");
        banner(host).performClick();
        await(host, "native clicked banner_startapp");
        host.loadNative("native_startapp");
        await(host, "native loaded native_startapp");
        assertEquals("StartApp native ad", host.shownNative().getTitle());
        showsReward(host, "reward_startapp");
    }

    /** AdColony's interstitial and rewarded video. */
    @Test
    public void adColonyInterstitialAndReward() {
        ExampleActivity host = startHost();
        showsInterstitial(host, "interstitial_adcolony");
        showsReward(host, "reward_adcolony");
        // Interstitials after the rewarded video, plain and wrapped, give no reward.
        host.events.clear();
        showsInterstitial(host, "interstitial_adcolony");
        host.loadInterstitialWrapper("interstitial_adcolony");
        await(host, "wrapper closed interstitial_adcolony");
        assertFalse(host.events.toString(), host.events.stream().anyMatch(e -> e.contains("rewarded")));
    }

    /** A display.io interstitial starts the SDK with the manifest key and shows. */
    @Test
    public void displayInterstitial() {
        ExampleActivity host = startHost();
        showsInterstitial(host, "interstitial_display");
    }

    /** Without the main activity, display.io fails once with CONTEXT_ERROR; the load's timeout is cancelled. */
    @Test
    public void displayWithoutActivityFailsOnce() throws Exception {
        // A fresh process: the SDK not started, no main activity recorded.
        Field initialized = io.display.sdk.d_2.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(io.display.sdk.d_2.c(), false);
        Field mainActivity = StarkLifecycleManager.class.getDeclaredField("mMainActivity");
        mainActivity.setAccessible(true);
        mainActivity.set(StarkLifecycleManager.getInstance(RuntimeEnvironment.getApplication()), null);

        final List<AdErrorCode> results = new ArrayList<>();
        InterstitialRequestParameter parameter = new InterstitialRequestParameter();
        parameter.mClassData = "{\"ad_pid\":\"dp-inter-1\"}";
        new DisplayInterstitial().loadAd(RuntimeEnvironment.getApplication(), parameter, new CustomEventInterstitialListener() {
            @Override
            public void onAdLoaded(BaseStaticInterstitialAd ad) {
                results.add(AdErrorCode.RESULT_0K);
            }

            @Override
            public void onAdFailed(AdErrorCode errorCode) {
                results.add(errorCode);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(parameter.mTimeout + 1000));
        assertEquals(Arrays.asList(AdErrorCode.CONTEXT_ERROR), results);
    }
}
