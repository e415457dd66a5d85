/*
 * Native ad adapter that loads an offer for a placement and turns it into a displayable native ad.
 * loadAd creates a loader whose onStarkAdLoad fetches the placement on a background thread, then
 * on the UI thread picks the first unexpired offer and passes it to succeed, or calls fail with an
 * error code. onStarkAdSucceed wraps an offer in AthenaStaticNativeAd, which fills its content and
 * tracking lists from the offer, wires click listeners and an impression tracker onto the view
 * holder, and reports impressions. The request parameter held in mBaseAdParameter is shared state:
 * fillFromAd writes its tracking lists, and each click rewrites its click-tracking URLs.
 */
package org.galvalor.stark.athena.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.tools.athene.AdCampaign;
import com.tools.athene.AdJumpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.galvalor.stark.athena.AthenaAnalyzer;
import org.galvalor.stark.athena.convert.AthenaAdBuilder;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.offer.OfferManager;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;
import org.galvalor.stark.core.strategy.model.NativeElement;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class AthenaNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "";
    private static final boolean DEBUG = false;

    @Override
    public void init(Context context) {
        super.init(context);
        // Stores AthenaAnalyzer under the key "AthenaNative" in the shared canAnalyzeCache so
        // analysis code can find the class for this network.
        BaseAnalyze.canAnalyzeCache.put("AthenaNative", AthenaAnalyzer.class);
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter adParameter, CustomEventNativeListener customEventNative) throws
            JSONException {
        // A new loader is built for every request, so no loading state carries over between calls.
        new AthenaNativeAdLoader(context, adParameter, customEventNative).load();
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getSourceParseTag() {
        return "ath";
    }

    @Override
    public String getSourceTag() {
        return "ath";
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    static class AthenaNativeAdLoader extends AbstractNativeAdLoader {

        private NativeRequestParameter requestParam;
        private Context context;

        AthenaNativeAdLoader(Context context, NativeRequestParameter adRequestParam, CustomEventNativeListener customEventNative) {
            super(context, adRequestParam, customEventNative);
            this.requestParam = adRequestParam;
            this.context = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public void onStarkAdLoad() {
            Task.call(new Callable<AdPlacementInfo>() {
                @Override
                public AdPlacementInfo call() {
                    // The final flag is the negation of isOfferObj, and the call runs on
                    // Task.BACKGROUND_EXECUTOR, so it never blocks the UI thread.
                    return OfferManager.getInstance().loadAdPlacement(context, requestParam.mAdPositionId, requestParam.mSessionId, !requestParam.isOfferObj);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<AdPlacementInfo, Object>() {
                @Override
                public Object then(Task<AdPlacementInfo> task) {
                    AdPlacementInfo adPlacementInfo = task.getResult();
                    // A faulted bolts task has no result either, so an exception thrown by
                    // loadAdPlacement also ends here as UPDATE_OFFER_FAIL.
                    if (adPlacementInfo == null) {
                        fail(AdErrorCode.UPDATE_OFFER_FAIL);
                        return null;
                    }
                    // An invalid placement reports its own error code when it has one, otherwise
                    // the generic invalid code.
                    if (!adPlacementInfo.isValid(true)) {
                        if (adPlacementInfo.error != null) {
                            fail(adPlacementInfo.error.getErrorCode());
                        } else {
                            fail(AdErrorCode.UPDATE_OFFER_FAIL_INVALID);
                        }
                        return null;
                    }

                    // Channels are scanned in order and the first non-null, unexpired offer wins;
                    // with channels [[expired A], [], [B, C]], B is passed to succeed and C is
                    // never looked at.
                    List<List<AdOffer>> normalOfferAllChannel = adPlacementInfo.getAllChannelOffers();
                    for (List<AdOffer> adOffers : normalOfferAllChannel) {
                        if (adOffers != null && adOffers.size() != 0) {
                            for (AdOffer adOffer : adOffers) {
                                if (adOffer != null && adOffer.isExpired() == false) {
                                    succeed(adOffer);
                                    return null;
                                }
                            }
                        }
                    }
                    //所有渠道数据都过期
                    if (adPlacementInfo.error != null) {
                        fail(adPlacementInfo.error.getErrorCode());
                    } else {
                        // Also reached when every channel list is null or empty, so a placement
                        // with no offers at all reports the expired code.
                        fail(AdErrorCode.UPDATE_OFFER_FAIL_EXPIRED);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public BaseStaticNativeAd onStarkAdSucceed(Object ad) {
            // Offers delivered through succeed are AdOffer instances, so this cast holds for this
            // loader.
            return createNativeAd((AdOffer) ad);
        }

        public BaseStaticNativeAd<AdOffer> createNativeAd(AdOffer ad) {
            AthenaStaticNativeAd nativeAd = new AthenaStaticNativeAd(context, this, ad);
            return nativeAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }
    }

    /**
     * Native ad backed by one AdOffer; it owns the impression tracker and reads and rewrites the
     * tracking lists on the shared request parameter.
     */
    public static class AthenaStaticNativeAd extends BaseStaticNativeAd implements ImpressionInterface {

        /**
         * Created lazily on the first impression setup, rooted at the main view, and cleared in
         * onDestroy.
         */
        private ImpressionTracker impressionTracker;
        private AdOffer offer;
        /**
         * Captured once from the offer in the constructor and used both for impression reports and
         * in the campaign built on click.
         */
        private String adId;
        private String adPositionId;

        @Override
        public void setContentNative(Object nativeObject) {
            AdOffer athenaAd = (AdOffer) nativeObject;
            fillFromAd(athenaAd);
        }

        public AdOffer getOffer() {
            return offer;
        }

        public String getAdId() {
            return adId;
        }

        public String getIconUrl() {
            // Returns an empty string rather than null when no offer is set.
            return offer == null ? "" : offer.getIconUrl();
        }

        AthenaStaticNativeAd(Context context, AbstractNativeAdLoader<AdOffer> loader, AdOffer adData) {
            super(context, loader, adData);
            offer = adData;
            // Taken from the loader's request so that impression reports name the placement that
            // loaded this ad.
            adPositionId = loader.getMLoadAdBase().mAdPositionId;
            adId = adData.getId();
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeViewHolder, List clickableViews) {
            //点击
            List<View> viewList = nativeViewHolder.getViews();
            // The main view is appended to the list from getViews, so it receives the same click
            // listener as the holder's other views.
            if (nativeViewHolder.getMainView() != null) {
                viewList.add(nativeViewHolder.getMainView());
            }
            if (viewList.size() != 0) {
                // One listener is shared by all views; each click builds an AdCampaign, which also
                // opens the ad, then tags the click trackings, all before notifyAdClicked runs.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AdCampaign adCampaign = AthenaAdBuilder.createAdRequest(getContext(), AthenaStaticNativeAd.this);
                        markDeepLinkInClickTrackings(getContext(), adCampaign);
                        notifyAdClicked();
                    }
                };
                for (View view : viewList) {
                    view.setOnClickListener(listener);
                }
            }

            // Click listeners are already set at this point; image and icon binding need the main
            // view and stop here without it.
            if (nativeViewHolder.getMainView() == null) {
                return;
            }
            String mainUrl = getMainImageUrl();
            if (!TextUtils.isEmpty(mainUrl)) {
                // A media view takes priority over the plain main image view; with neither, no
                // main image is loaded.
                if (nativeViewHolder.getMediaView() != null) {
                    nativeViewHolder.getMediaView().addMediaView(nativeViewHolder, mainUrl);
                } else {
                    if (nativeViewHolder.getMainImageView() != null) {
                        NativeImageHelper.loadImage(nativeViewHolder.getMainImageView(), mainUrl);
                    }
                }
            }

            if (nativeViewHolder.getAdIconView() != null) {
                nativeViewHolder.getAdIconView().addAIconView(nativeViewHolder, getIconImageUrl());
            }

        }

        /**
         * Applies only to campaigns whose action is 4; it appends "&isdeeplink=1" to every
         * click-tracking URL if the market can be opened for the campaign, otherwise
         * "&isdeeplink=0".
         */
        private void markDeepLinkInClickTrackings(final Context context, final AdCampaign adCampaign) {
            if (adCampaign == null) {
                return;
            }
            //检测是否需要深度跳转
            boolean isNeedDeep = (4 == adCampaign.getAction());
            if (!isNeedDeep) {
                return;
            }
            String deepLinkSuffix;
            boolean isCanOpenMarket = AdJumpHandler.canOpenMarket(context, adCampaign);
            if (isCanOpenMarket) {
                deepLinkSuffix = "&isdeeplink=1";
            } else {
                deepLinkSuffix = "&isdeeplink=0";
            }

            // With no click trackings on the request there is nothing to tag.
            if (((NativeRequestParameter) mBaseAdParameter).clickTracking == null
                    || ((NativeRequestParameter) mBaseAdParameter).clickTracking.size() == 0) {
                return;
            }
            ArrayList<String> updateClickList = new ArrayList<>();

            for (String click : ((NativeRequestParameter) mBaseAdParameter).clickTracking) {
                String baseClick = click;
                // Any marker left by an earlier click is removed first so markers never stack;
                // both markers are 13 characters long, so "t?a=b&isdeeplink=0" becomes
                // "t?a=b&isdeeplink=1" when the market can be opened.
                if (baseClick.endsWith("&isdeeplink=1") || baseClick.endsWith("&isdeeplink=0")) {
                    baseClick = baseClick.substring(0, baseClick.length() - deepLinkSuffix.length());
                }
                updateClickList.add(baseClick + deepLinkSuffix);
            }

            // The loop adds exactly one entry per original URL, so the request's list is replaced
            // with the tagged copy once the loop finishes.
            if (updateClickList.size() == ((NativeRequestParameter) mBaseAdParameter).clickTracking.size()) {
                ((NativeRequestParameter) mBaseAdParameter).clickTracking = updateClickList;
            }
        }

        @Override
        public boolean isValidAd() {
            // Expiry comes from the offer itself, so an ad becomes invalid as soon as its offer
            // expires, even if it was never destroyed.
            return !isExpired() && !isDestroyed();
        }


        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder nativeViewHolder, List clickableViews) {
            super.onSupplementImpressionTracker(nativeViewHolder, clickableViews);
            if (nativeViewHolder.getMainView() == null) {
                return;
            }
            // One tracker per ad, reused on later calls; each call registers just one view, picked
            // by priority: media view, then main image, then title, then main view.
            if (impressionTracker == null) {
                impressionTracker = new ImpressionTracker(nativeViewHolder.getMainView());
            }
            //按优先级选择一个 view 添加曝光监听
            if (nativeViewHolder.getMediaView() != null) {
                impressionTracker.addView(nativeViewHolder.getMediaView(), this);
            } else if (nativeViewHolder.getMainImageView() != null) {
                impressionTracker.addView(nativeViewHolder.getMainImageView(), this);
            } else if (nativeViewHolder.getTitleView() != null) {
                impressionTracker.addView(nativeViewHolder.getTitleView(), this);
            } else {
                impressionTracker.addView(nativeViewHolder.getMainView(), this);
            }

        }

        @Override
        public void recordImpression(View view) {
            // The impression is notified on the calling thread, and the server report runs on the
            // background executor using the position and ad id captured when the ad was
            // constructed.
            notifyAdImpressed();
            Task.call(new Callable<Object>() {
                @Override
                public Void call() {
                    OfferManager.getInstance().reportImpression(getContext(), adPositionId, adId);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public void setImpressionRecorded() {
        }

        @Override
        public boolean isExpired() {
            return offer.isExpired();
        }

        @Override
        protected void onDestroy() {
            // The tracker exists only if impression setup ran with a main view, hence the null
            // check.
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
        }


        /**
         * Fills the ad's display content from one resource element of the offer and copies the
         * offer's impression, click and no-fill tracking lists onto the request parameter; null,
         * empty or missing input leaves everything unchanged.
         */
        public void fillFromAd(AdOffer adData) {
            if (adData == null) {
                return;
            }
            List<NativeElement> resCodeList = adData.getResCodes();
            if (resCodeList == null || resCodeList.size() == 0) {
                return;
            }
            Random random = new Random();
            // A fresh Random picks one element uniformly, so with three elements nextInt(3) yields
            // 0, 1 or 2 and the content can differ on each call.
            NativeElement resCode = resCodeList.get(random.nextInt(resCodeList.size()));
            if (resCode == null) {
                return;
            }
            NativeContentBuilder.Companion.Builder(this)
                    .setText(resCode.getText())
                    .setCallToAction(resCode.getCallToAction())
                    .setTitle(resCode.getTitle())
                    .setIconImageUrl(resCode.getIconUrl())
                    .setMainImageUrl(resCode.getMainImageUrl())
                    .setBanner(false)
                    .setNative(true)
                    .build();
            // mAdId is the base class's id field and is separate from the adId field set in the
            // constructor, though both come from the offer id.
            mAdId = adData.getId();
            List<String> impressionTrackings = adData.getImpressionTrackings();
            // Each tracking list replaces the request's value only when it is non-empty, so an
            // empty list on the offer keeps whatever the request already held.
            if (impressionTrackings != null && !impressionTrackings.isEmpty()) {
                ((NativeRequestParameter) mBaseAdParameter).impressionTacking = impressionTrackings;
            }
            List<String> clickTrackings = adData.getClickTrackings();
            if (clickTrackings != null && !clickTrackings.isEmpty()) {
                ((NativeRequestParameter) mBaseAdParameter).clickTracking = clickTrackings;
            }
            List<String> noFills = adData.getNoFillTrackings();
            if (noFills != null && !noFills.isEmpty()) {
                ((NativeRequestParameter) mBaseAdParameter).noFillingTacking = noFills;
            }
        }

    }
}
