/*
 * Drives an ad SDK from one launcher activity and records every ad outcome as a line of text.
 * onCreate replaces the content with a bare FrameLayout and hands the activity and the adapter
 * class names to StarkSDK. Each lifecycle callback then forwards to the matching StarkSDK call.
 * Each of the four load methods builds an ad for one placement with a 5000 source timeout and best
 * waiting time, and attaches a load listener. On success that listener attaches an event listener
 * and shows the ad; a native ad is instead inflated into the FrameLayout. Every callback goes
 * through note, which appends to the public events list and prints, so a caller can wait for a
 * given string.
 */
package com.sylatec.example;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miralor.NoxResources;
import com.miralor.UpdateChecker;
import com.miralor.data.NoxInfo;
import com.sylatec.library.R;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;
import org.galvalor.stark.openapi.InterstitialAd;
import org.galvalor.stark.openapi.InterstitialAdOptions;
import org.galvalor.stark.openapi.InterstitialEventListener;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdLisener;
import org.galvalor.stark.openapi.InterstitialWrapperAdOptions;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeEventListener;
import org.galvalor.stark.openapi.NativeViewBinder;
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoEventListener;
import org.galvalor.stark.openapi.StarkSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jalnenor.MainActivity;

/**
 * The example host game's launcher activity: it forwards its lifecycle to the SDK and makes the
 * host game's ad calls, noting each outcome in {@link #events}.
 */
public class ExampleActivity extends Activity {
    /**
     * Every ad built in this class uses this one unit id; only the placement id differs from call
     * to call.
     */
    private static final String UNIT_ID = "example_unit";

    /** What the ads did, in order: "native loaded <pid>", "reward rewarded <pid>", ... */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The host game's calls to the game-ad layer. */
    public final ExampleGameAds gameAds = new ExampleGameAds(this);
    /**
     * Set in onCreate, so showNative must not run before onCreate; each native ad shown clears
     * whatever the container held.
     */
    private FrameLayout adContainer;
    /**
     * The last native ad bound by showNative; it stays set until the next one replaces it, even
     * after a later failed load.
     */
    private NativeAd shownNative;

    /**
     * The single funnel for every ad outcome, called from the SDK's callbacks. The list is a
     * CopyOnWriteArrayList, so reading it on another thread while callbacks append does not throw
     * ConcurrentModificationException.
     */
    private void note(String event) {
        events.add(event);
        ExampleApplication.say(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adContainer = new FrameLayout(this);
        setContentView(adContainer);
        // The SDK gets the activity and the adapter names before its onCreate is forwarded.
        // toArray hands it a fresh array, so later changes to AD_SOURCES do not reach this call.
        StarkSDK.initActivity(this, ExampleApplication.AD_SOURCES.toArray(new String[0]));
        StarkSDK.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        StarkSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        StarkSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarkSDK.onResume(this);
        ExampleApplication.say("launcher activity resumed");
    }

    @Override
    protected void onPause() {
        // Teardown callbacks tell the SDK before calling super, the reverse of onStart, onRestart
        // and onResume, which call super first.
        StarkSDK.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        StarkSDK.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        StarkSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The SDK hears the back press first; super is then called unconditionally, so the
        // activity's default back handling still runs.
        StarkSDK.onBackPressed(this);
        super.onBackPressed();
    }

    /** Loads a native ad and shows it in the activity's ad layout. */
    public void loadNative(String placementId) {
        loadNative(placementId, null);
    }

    /** As loadNative, with a default strategy ("tag:id,...") for when the server gives none. */
    public void loadNative(final String placementId, String defaultStrategy) {
        // placementId is final so the anonymous listeners can capture it. For example,
        // loadNative("p1") ends in either "native loaded p1" or "native failed p1 " followed by
        // the error code's enum name.
        NativeAdLoader loader = new NativeAdLoader.Builder(this, UNIT_ID, placementId)
                .withNativeOptions(new NativeAdOptions.Builder().setSourceTimeout(5000).setBestWaitingTime(5000)
                        .setDefaultStrategy(defaultStrategy).build())
                .build();
        loader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                note("native loaded " + placementId);
                // The ad is shown inside the load callback, so a failed load leaves any earlier
                // native view on screen.
                showNative(placementId, ad);
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                note("native failed " + placementId + " " + errorCode.name());
            }
        });
        loader.load();
    }

    private void showNative(final String placementId, NativeAd ad) {
        // The impression and click listener is attached before prepare binds the views further
        // down.
        ad.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed() {
                note("native impressed " + placementId);
            }

            @Override
            public void onAdClicked() {
                note("native clicked " + placementId);
            }
        });
        // Clears any earlier ad view so that the container holds only one native ad at a time.
        adContainer.removeAllViews();
        // attachToRoot is false, so inflate uses the container only for layout params and the view
        // is added on the next line.
        View adView = LayoutInflater.from(this).inflate(R.layout.stark_native_interstitial_layout, adContainer, false);
        adContainer.addView(adView);
        ((TextView) adView.findViewById(R.id.textview_title)).setText(ad.getTitle());
        ((TextView) adView.findViewById(R.id.textview_summary)).setText(ad.getText());
        // When the ad has no call to action (null or empty), the button keeps the text its layout
        // gives it.
        if (!TextUtils.isEmpty(ad.getCallToAction())) {
            ((Button) adView.findViewById(R.id.button_install)).setText(ad.getCallToAction());
        }
        // prepare gets the inflated view's root plus the ids of the title, text, icon, media,
        // button and ad-choice views, the same ids filled in just above.
        ad.prepare(new NativeViewBinder.Builder(adView.findViewById(R.id.native_root_view))
                .titleId(R.id.textview_title)
                .textId(R.id.textview_summary)
                .iconImageId(R.id.imageView_icon)
                .mediaViewId(R.id.imageView_mediaview_banner)
                .callToActionId(R.id.button_install)
                .adChoiceViewGroupId(R.id.ad_choice)
                .build());
        // Assigned only after prepare returns, so shownNative() returns null until the first
        // native ad has been bound.
        shownNative = ad;
    }

    /** The native ad on screen, if any. */
    public NativeAd shownNative() {
        return shownNative;
    }

    /** Loads a rewarded video and plays it once loaded. */
    public void loadReward(final String placementId) {
        // Same 5000 source timeout and best waiting time as the other loaders.
        final RewardVideoAd ad = new RewardVideoAd.Builder(this, UNIT_ID, placementId)
                .withRewardOptions(new RewardAdOptions.Builder().setSourceTimeout(5000).setBestWaitingTime(5000).build())
                .build();
        ad.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(RewardVideoAd loaded) {
                note("reward loaded " + placementId);
                // The event listener goes on the loaded instance the callback receives. show is
                // then called at once, so the video plays as soon as it loads, with no readiness
                // check.
                loaded.setRewardAdEventListener(new RewardVideoEventListener() {
                    @Override
                    public void onRewarded(RewardTerm rewardTerm) {
                        // The RewardTerm is not read; only the fact that a reward was granted is
                        // noted.
                        note("reward rewarded " + placementId);
                    }

                    @Override
                    public void onAdImpressed() {
                        note("reward shown " + placementId);
                    }

                    @Override
                    public void onAdClicked() {
                        note("reward clicked " + placementId);
                    }

                    @Override
                    public void onAdClosed() {
                        note("reward closed " + placementId);
                    }
                });
                loaded.show();
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                note("reward failed " + placementId + " " + errorCode.name());
            }
        });
        ad.load();
    }

    /** Loads an interstitial of whatever kind the strategy names, and shows it once loaded. */
    public void loadInterstitialWrapper(final String placementId) {
        // This kind's load callback receives an InterstitialWrapperAd, and its event listener also
        // has onRewarded, unlike the plain interstitial below.
        InterstitialWrapperAd ad = new InterstitialWrapperAd.Builder(this, UNIT_ID, placementId)
                .withInterstitialOptions(new InterstitialWrapperAdOptions.Builder().setSourceTimeout(5000).setBestWaitingTime(5000).build())
                .build();
        ad.setAdListener(new InterstitialWrapperAdLisener() {
            @Override
            public void onAdLoaded(InterstitialWrapperAd loaded) {
                note("wrapper loaded " + placementId);
                loaded.setEventListener(new InterstitialWrapperEventListener() {
                    @Override
                    public void onRewarded(RewardTerm rewardTerm) {
                        note("wrapper rewarded " + placementId);
                    }

                    @Override
                    public void onAdImpressed() {
                        note("wrapper shown " + placementId);
                    }

                    @Override
                    public void onAdClicked() {
                        note("wrapper clicked " + placementId);
                    }

                    @Override
                    public void onAdClosed() {
                        note("wrapper closed " + placementId);
                    }
                });
                loaded.show();
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                note("wrapper failed " + placementId + " " + errorCode.name());
            }
        });
        ad.load();
    }

    /** Loads a plain interstitial and shows it once loaded. */
    public void loadInterstitial(final String placementId) {
        InterstitialAd ad = new InterstitialAd.Builder(this, UNIT_ID, placementId)
                .withInterstitialOptions(new InterstitialAdOptions.Builder().setSourceTimeout(5000).setBestWaitingTime(5000).build())
                .build();
        // The plain interstitial uses the generic AdLoaderWrapperListener typed to InterstitialAd,
        // and its event listener has no reward callback.
        ad.setAdListener(new AdLoaderWrapperListener<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd loaded) {
                note("interstitial loaded " + placementId);
                loaded.setEventListener(new InterstitialEventListener() {
                    @Override
                    public void onAdImpressed() {
                        note("interstitial shown " + placementId);
                    }

                    @Override
                    public void onAdClicked() {
                        note("interstitial clicked " + placementId);
                    }

                    @Override
                    public void onAdClosed() {
                        note("interstitial closed " + placementId);
                    }
                });
                loaded.show();
            }

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                note("interstitial failed " + placementId + " " + errorCode.name());
            }
        });
        ad.load();
    }

    /** Hands an update's NoxInfo to an UpdateChecker; when it is ready, the install is offered. */
    public void onUpdateInfo(NoxInfo info) {
        // An anonymous UpdateChecker with the tag "example" is built and run on the given info in
        // one expression; onReadyToInstall is its only override.
        new UpdateChecker(this, "example") {
            @Override
            public void onReadyToInstall(NoxInfo ready) {
                ExampleApplication.say("update offered: " + ready.packageName + " " + ready.versionCode);
                // Inside the anonymous subclass, context is UpdateChecker's own field and not a
                // reference taken from this activity.
                Toast.makeText(context, NoxResources.StringRes.app_update_normal_install_title, Toast.LENGTH_LONG).show();
            }
        }.runCheck(info);
    }

    /** Opens the H5 game center on a tab, as the game's game-center button does. */
    public void openGameCenter(int tab) {
        // The tab number is passed through unchanged; no range check is made here.
        MainActivity.startThisActivity(this, tab, "example");
        ExampleApplication.say("game center opened on tab " + tab);
    }
}
