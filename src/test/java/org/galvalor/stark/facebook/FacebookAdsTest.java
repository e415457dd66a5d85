/*
 * Drives the native, rewarded, interstitial and wrapper ad kinds through ExampleActivity and
 * checks the event strings the host records for each: loaded, shown, impressed, clicked, rewarded
 * and closed. Each test starts a fresh host and loads a placement by name, then waits with await
 * until the named event appears in the host's log. The native tests also read the rendered views.
 * The native wrapper test starts the full-screen activity by hand from the intent the wrapper
 * sent.
 */
package org.galvalor.stark.facebook;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.idleFor;
import static com.sylatec.example.HostTestSupport.startHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sylatec.example.ExampleActivity;
import com.sylatec.library.R;

import org.galvalor.stark.core.wrapperads.InterstitialAdActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {

    /** A native ad fills through FacebookNative, shows, and reports impression and click. */
    @Test
    public void nativeAdFillsShowsAndCountsImpressionAndClick() {
        ExampleActivity host = startHost();
        host.loadNative("native_facebook");
        await(host, "native loaded native_facebook");
        await(host, "native impressed native_facebook");
        // The title, summary and button show the headline, body and call to action that the test
        // server serves for this placement. OfferUploadTest expects the same three values in the
        // uploaded offer.
        assertEquals("Stand-in headline", ((TextView) host.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("Stand-in body text", ((TextView) host.findViewById(R.id.textview_summary)).getText().toString());
        assertEquals("Install now", ((TextView) host.findViewById(R.id.button_install)).getText().toString());
        // A click on the install button is what the host reports as the ad click.
        host.findViewById(R.id.button_install).performClick();
        await(host, "native clicked native_facebook");
    }

    /** A rewarded video fills through FacebookReward, plays, rewards and closes. */
    @Test
    public void rewardedVideoFillsRewardsAndCloses() {
        ExampleActivity host = startHost();
        host.loadReward("reward_facebook");
        await(host, "reward loaded reward_facebook");
        await(host, "reward shown reward_facebook");
        await(host, "reward rewarded reward_facebook");
        await(host, "reward closed reward_facebook");
    }

    /** A plain interstitial fills through FacebookInterstitial, shows and closes. */
    @Test
    public void interstitialFillsShowsAndCloses() {
        ExampleActivity host = startHost();
        host.loadInterstitial("interstitial_facebook");
        await(host, "interstitial loaded interstitial_facebook");
        await(host, "interstitial shown interstitial_facebook");
        await(host, "interstitial closed interstitial_facebook");
    }

    /** The wrapper takes the kind the strategy names: interstitial and rewarded video. */
    @Test
    public void wrapperShowsInterstitialAndRewardKinds() {
        ExampleActivity host = startHost();
        host.loadInterstitialWrapper("wrapper_interstitial_facebook");
        await(host, "wrapper closed wrapper_interstitial_facebook");
        // The same host loads the second wrapper placement after the first has closed, so one
        // activity serves both kinds.
        host.loadInterstitialWrapper("wrapper_reward_facebook");
        await(host, "wrapper rewarded wrapper_reward_facebook");
        await(host, "wrapper closed wrapper_reward_facebook");
    }

    /** The wrapper, native kind: it shows a native ad full screen in InterstitialAdActivity. */
    @Test
    public void wrapperShowsANativeAdInTheInterstitialActivity() {
        ExampleActivity host = startHost();
        host.loadInterstitialWrapper("wrapper_native_facebook");
        await(host, "wrapper loaded wrapper_native_facebook");
        // Under Robolectric the started activity is only recorded, not launched, so the test
        // checks that the intent targets InterstitialAdActivity.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        // setup takes the activity through create, start and resume, after which the wrapper
        // reports it as shown.
        ActivityController<InterstitialAdActivity> ad = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        await(host, "wrapper shown wrapper_native_facebook");
        ad.get().findViewById(R.id.button_close).performClick();
        // The closed event is awaited only after the close click and a full pause, stop and
        // destroy of the ad activity.
        ad.pause().stop().destroy();
        await(host, "wrapper closed wrapper_native_facebook");
    }

    /** The lite banner fills as a native ad and logs its impression once shown. */
    @Test
    public void liteBannerFillsAndIsSeen() {
        ExampleActivity host = startHost();
        host.loadNative("banner_facebook");
        await(host, "native loaded banner_facebook");
        // Idles after the load before waiting for the impression, which comes only once the banner
        // is shown.
        idleFor(200);
        await(host, "native impressed banner_facebook");
    }
}
