/*
 * Shows an ironSource banner pinned to the bottom of the main activity and reports its load, fill,
 * click and show events to the game's listeners and to GameAlexLogger. initWithActivity starts the
 * SDK with the app key from the manifest metadata, creates the banner layout, adds it to the
 * activity's content and attaches the callbacks; loadAd then requests a banner for that layout.
 * The loaded callback sets isBannerAdLoaded, which gates later loads, isAdReady and showing.
 * showAd needs the activity stored by onMainActivityCreate, and onMainActivityDestroy releases the
 * layout.
 */
package org.galvalor.stark.game.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AppkeyUtils;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.game.utils.ViewUtil;

@SuppressLint(value={"LongLogTag"})
public class IronsourceBannerAd
        extends BaseBannerMediation {
    public static final boolean DEBUG = false;
    // Manifest meta-data key read for the ironSource app key; with no value there,
    // initWithActivity returns before touching the SDK.
    private static final String APP_KEY = "com.ironsource.sdk.appKey";
    public static final String TAG = "Stark.Game.IronsourceBannerAd";
    private AdLoadListener adLoadListener;
    // Elapsed-realtime stamps in milliseconds: loadAd sets the request stamp, and each outcome
    // stamp is paired with it so logAdFill gets the time the request took.
    private long bannerAdFailTime;
    private long bannerAdLoadTime;
    private long bannerAdLoadedTime;
    private GameBannerEventAdListener bannerEventListener;
    private boolean isBannerAdLoaded = false;
    // Set only by onMainActivityCreate; showAd dereferences it, so that call must come first.
    private WeakReference<Activity> mActivityReference;
    // The banner view; null before initWithActivity gets past its checks and after
    // onMainActivityDestroy.
    private IronSourceBannerLayout mIronSourceBannerLayout;

    public void setAdEventListener(GameBannerEventAdListener gameBannerEventListener) {
        bannerEventListener = gameBannerEventListener;
    }

    // Does nothing: all setup needs an Activity and happens in initWithActivity.
    public void init(Context context) {
    }

    public void initWithActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // The key is looked up on the application context; a null or empty result leaves the SDK
        // uninitialised and any earlier layout in place.
        String appKey = AppkeyUtils.getMetaData(activity.getApplicationContext(), APP_KEY);
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        // ironSource is started for the banner ad unit only.
        IronSource.init(activity, appKey, IronSource.AD_UNIT.BANNER);

        // A new layout replaces the previous one, which is taken off the screen and destroyed; the
        // new one is not loaded yet.
        if (mIronSourceBannerLayout != null) {
            if (mIronSourceBannerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) mIronSourceBannerLayout.getParent()).removeView(mIronSourceBannerLayout);
            }
            IronSource.destroyBanner(mIronSourceBannerLayout);
        }
        isBannerAdLoaded = false;
        mIronSourceBannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);

        // Full width, own height, anchored to the bottom centre, so addContentView lays the banner
        // as a strip across the bottom alongside the existing content.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

        activity.addContentView(mIronSourceBannerLayout, flp);
        if (mIronSourceBannerLayout != null) {
            // The callbacks read the listener fields when each event arrives, so listeners set
            // after this call are still used.
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdClicked() {
                    if (bannerEventListener != null) {
                        bannerEventListener.onAdClicked();
                    }
                    GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.BANNER);
                }

                @Override
                public void onBannerAdLeftApplication() {
                }

                @Override
                public void onBannerAdLoaded() {
                    // Set true here and cleared only when a new layout is made, so after a
                    // successful load, loadAd stops requesting banners for this layout.
                    isBannerAdLoaded = true;
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadSuccess();
                    }
                    // The fill log reports code "200" and the time since the loadAd stamp; for
                    // example a request stamped at 10000 ms and a load at 10350 ms gives
                    // getTakeTime(10000, 10350).
                    bannerAdLoadedTime = SystemClock.elapsedRealtime();
                    GameAlexLogger.logAdFill(
                            MediationSource.IRONSOURCE,
                            AdType.BANNER,
                            "200",
                            TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdLoadedTime));

                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    // A failed load leaves isBannerAdLoaded as it was, so loadAd can request
                    // again; the listener gets the error's text while the log gets its numeric
                    // code.
                    if (adLoadListener != null) {
                        adLoadListener.onAdFail(ironSourceError.toString());
                    }
                    bannerAdFailTime = SystemClock.elapsedRealtime();
                    GameAlexLogger.logAdFill(
                            MediationSource.IRONSOURCE,
                            AdType.BANNER,
                            String.valueOf(ironSourceError.getErrorCode()),
                            TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdFailTime));

                }

                @Override
                public void onBannerAdScreenDismissed() {
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // The impression is reported when the ad screen is presented, not when the
                    // banner loads.
                    if (bannerEventListener != null) {
                        bannerEventListener.onAdImpressed();
                    }
                    GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.BANNER);
                }
            });
        }
    }

    public void loadAd(Activity activity) {
        // Once a banner has loaded, calls return without a request until initWithActivity creates
        // a new layout.
        if (isBannerAdLoaded) {
            return;
        }
        IronSource.loadBanner(mIronSourceBannerLayout);
        GameAlexLogger.logAdLoad(MediationSource.IRONSOURCE, AdType.BANNER);
        // The stamp is taken after loadBanner returns and is the start point for both fill-time
        // measurements.
        bannerAdLoadTime = SystemClock.elapsedRealtime();
    }

    public boolean showAd(String placeId) {
        // Throws a NullPointerException if onMainActivityCreate has not run yet.
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return false;
        }
        // Returns true whenever the activity is still alive, even when showBannerAd leaves the
        // banner unchanged because no ad has loaded.
        showBannerAd(activity, placeId);
        return true;
    }

    public void hideBannerAd() {
        hideAd();
    }

    // True from the first successful load on the current layout; onMainActivityDestroy does not
    // clear it.
    public boolean isAdReady() {
        return isBannerAdLoaded;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        adLoadListener = adLoaderListener;
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // A weak reference, so this object does not keep a destroyed activity alive.
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void onMainActivityResume(Activity activity) {
    }

    @Override
    public void onMainActivityPause(Activity activity) {
    }

    @Override
    public void onMainActivityStart(Activity activity) {
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        // The layout is destroyed and dropped but not removed from its parent, and
        // isBannerAdLoaded keeps its value, so isAdReady may still answer true with no layout;
        // showBannerAd checks for null.
        if (mIronSourceBannerLayout != null) {
            IronSource.destroyBanner(mIronSourceBannerLayout);
        }
        mIronSourceBannerLayout = null;
    }

    private void showBannerAd(Activity activity, String placeId) {
        // Only a loaded banner is made visible; otherwise the call returns with the view
        // unchanged.
        if (!isAdReady()) {
            return;
        }
        if (mIronSourceBannerLayout != null) {
            if (isAdReady()) {
                ViewUtil.setVisibilityOnMain(mIronSourceBannerLayout, View.VISIBLE);
            }
        }
    }

    private void hideAd() {
        if (mIronSourceBannerLayout != null) {
            // GONE rather than INVISIBLE, so the hidden banner no longer takes space at the bottom
            // of the screen.
            ViewUtil.setVisibilityOnMain(mIronSourceBannerLayout, View.GONE);
        }
    }
}
