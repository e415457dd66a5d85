/*
 * Base for static native ads that wrap a network-specific ad object of type T, copying request
 * settings from the loader's parameter at construction. Content is filled through
 * NativeContentBuilder. prepare then binds the ad to a view holder: it clears old click listeners,
 * moves tagged views and calls the onPrepare and onSupplementImpressionTracker hooks. Impressions
 * and clicks are recorded behind boolean flags, which send tracking urls through TrackingSender
 * and enqueue events on EventDispatcher. destroy clears the binding, calls onDestroy, destroys the
 * loader and removes the track key from NativeAdCache2.
 */
package org.galvalor.stark.core.natives

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import org.galvalor.stark.common.Singleton
import org.galvalor.stark.common.Utils
import org.galvalor.stark.core.BaseAdParameter
import org.galvalor.stark.core.bodensee.EventDispatcher
import org.galvalor.stark.core.bodensee.NativeAdCache2
import org.galvalor.stark.core.bodensee.report.AdClickEvent
import org.galvalor.stark.core.bodensee.report.AdImpressionEvent
import org.galvalor.stark.core.task.TrackingSender
import org.galvalor.stark.openapi.NativeImage
import org.galvalor.stark.openapi.StarkAdType

/**
 * mBaseAdParameter comes from the loader's mLoadAdBase. The reporting, tracking and
 * releaseTrackKey methods cast it with a non-null cast to NativeRequestParameter, so they throw if
 * it is null or of another type.
 */
public abstract class BaseStaticNativeAd<T>(context: Context, loader: AbstractNativeAdLoader<T>, netWorkNativeAd: T) : BaseNativeAd(), ClickInterface {

    /**
     * Gates the AnalyzeLog debug lines; it starts as false.
     */
    private var debugLogging: Boolean = false

    private val logTag = "Stark.BaseStaticNativeAd"
    public val bundle: Bundle = Bundle()
    public var shouldPrepareBanner: Boolean = false
    public var shouldPrepareIcon: Boolean = false
    private var realClassName: String? = null
    public var context: Context = context
    public var placementId: String? = null
    public var abstractNativeAdLoader: AbstractNativeAdLoader<T> = loader
    public var netWorkNativeAd: T? = netWorkNativeAd
    private var checkBuild: Boolean = false
    private var realPlacementId: String? = null
    public var mNativeStaticViewHolder: NativeStaticViewHolder? = null
    public var nativeClickHandler: NativeClickHandler? = null
    public var iconImage: NativeImage? = null
    public var mainImage: NativeImage? = null
    /**
     * Set by both notifyAdClicked and notifyAdClickedForNoRecord. After the no-record variant, a
     * later notifyAdClicked reports nothing.
     */
    private var clickRecorded: Boolean = false
    /**
     * A separate guard for openRecordClick. That path can still record one click even after
     * notifyAdClicked has already recorded one.
     */
    private var clickOpenRecorded: Boolean = false
    private var impressionRecorded: Boolean = false
    /**
     * Set by destroy, after which isValidAd returns false.
     */
    private var destroyed: Boolean = false

    public fun getSingletonType(): Singleton.SingletonType {
        return Singleton.SingletonType.NONE
    }

    init {

        this.mBaseAdParameter = abstractNativeAdLoader.mLoadAdBase

        // Nullable cast: a null parameter skips the copy and leaves the base-class defaults, while
        // a non-null parameter of another type throws.
        val mBaseAdParameter = (this.mBaseAdParameter as NativeRequestParameter?)
        if (mBaseAdParameter != null) {
            this.mExpireTime = mBaseAdParameter.mEexpireTime
            this.mTimestamp = mBaseAdParameter.mTimestamp
            this.weight = mBaseAdParameter.mWeight
            this.shouldPrepareBanner = mBaseAdParameter.shouldPrepareBanner
            this.shouldPrepareIcon = mBaseAdParameter.shouldPrepareIcon
            this.sampleClassName = mBaseAdParameter.sampleClassName
            this.sourceTag = mBaseAdParameter.sourceTag
            this.SessionId = mBaseAdParameter.mSessionId
        }

        // Each ad gets its own click handler, built with the constructor's context.
        this.nativeClickHandler = NativeClickHandler(context)
    }

    public fun getRealPlacementId(): String? {

        return realPlacementId
    }

    public fun setRealPlacementId(realPlacementId: String?): Unit {

        this.realPlacementId = realPlacementId
        // Also writes into the loader's shared parameter, so anything reading mLoadAdBase sees the
        // same id.
        abstractNativeAdLoader.mLoadAdBase.realPlacementId = realPlacementId

    }

    public override fun prepare(nativeViewHolder: org.galvalor.stark.core.natives.NativeStaticViewHolder, nextView: MutableList<out View?>?): Unit {


        // Captured before the holder is replaced, so the listener on the previously bound view can
        // still be cleared.
        val previousView = mNativeStaticViewHolder?.mainView
        mNativeStaticViewHolder = nativeViewHolder;

        if (nativeClickHandler != null) {
            // Removes the listener from the previous binding and from the view being bound before
            // subclasses attach new ones.
            if (previousView != null && previousView !== nativeViewHolder.mainView) {
                nativeClickHandler!!.clearOnClickListener(previousView)
            }
            nativeClickHandler!!.clearOnClickListener(nativeViewHolder.mainView);
        }
        // Runs before onPrepare, so subclasses bind against the rearranged hierarchy.
        rearrangeTaggedViews(nativeViewHolder);
        onPrepare(nativeViewHolder, nextView);
        onSupplementImpressionTracker(nativeViewHolder, nextView);
    }

    /**
     * Hook for subclasses to add extra impression tracker views; does nothing by default.
     */
    public open fun onSupplementImpressionTracker(nativeViewHolder: org.galvalor.stark.core.natives.NativeStaticViewHolder, nextView: MutableList<out View?>?): Unit { }
    public open fun onClear(view: View?): Unit { }
    protected abstract fun onPrepare(nativeViewHolder: org.galvalor.stark.core.natives.NativeStaticViewHolder, nextView: MutableList<out View?>?): Unit
    protected abstract fun onDestroy(): Unit


    public override fun isExpired(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // Counts as expired if the clock reads earlier than the timestamp or the age exceeds
        // mExpireTime. With timestamp 1000 and expiry 500, the ad is still valid at 1500 (age 500)
        // and expired at 1600 (age 600).
        return currentTimeMillis < this.mTimestamp || currentTimeMillis - this.mTimestamp > this.mExpireTime
    }
    public fun getUnitId(): String {
        val mBaseAdParameter = this.mBaseAdParameter as NativeRequestParameter?

        if (mBaseAdParameter != null) {
            // "UNKNOWN" covers both a missing parameter and a null field; the next two getters
            // follow the same rule.
            return mBaseAdParameter.mUnitId ?: "UNKNOWN"
        }
        return "UNKNOWN"
    }

    public fun getAdPositionId(): String {
        val mBaseAdParameter = this.mBaseAdParameter as NativeRequestParameter?

        if (mBaseAdParameter != null) {
            return mBaseAdParameter.mAdPositionId ?: "UNKNOWN"
        }
        return "UNKNOWN"
    }

    public fun getOfferClass(): String {
        val mBaseAdParameter = this.mBaseAdParameter as NativeRequestParameter?

        if (mBaseAdParameter != null) {
            return mBaseAdParameter.mClassName ?: "UNKNOWN"
        }
        return "UNKNOWN"
    }

    public fun isRecordedClicked(): Boolean {

        return clickRecorded
    }

    public fun isRecordedImpression(): Boolean {

        return impressionRecorded
    }

    public fun isDestroyed(): Boolean {

        return destroyed
    }

    public override fun notifyAdClicked(): Unit {

        if (!clickRecorded) {
            clickRecorded = true;
            recordClick();
        }
        // The superclass is notified on every call; only the recording is guarded by the flag.
        super.notifyAdClicked();
    }

    public fun notifyAdClickedForNoRecord(): Unit {

        if (!clickRecorded) {
            // Marks the click so notifyAdClicked will not record it later, without sending
            // tracking urls or a click event.
            clickRecorded = true;
        }
        super.notifyAdClicked();
    }

    public override fun notifyAdImpressed(): Unit {

        if (!impressionRecorded) {
            impressionRecorded = true;
            reportImpression();
        }
        super.notifyAdImpressed();
    }

    public override fun handleClick(view: View?): Unit {

    }

    public fun openRecordClick(): Unit {
        if (!clickOpenRecorded) {
            clickOpenRecorded = true;
            // Uses the same recordClick as notifyAdClicked, so a click can be reported twice, once
            // through each path.
            recordClick();
        }
    }

    public override fun clear(view: View?): Unit {
        if (nativeClickHandler != null) {
            // destroy passes null here, so the handler receives a null view in that case.
            nativeClickHandler!!.clearOnClickListener(view);
        }
        mNativeStaticViewHolder = null;
        onClear(view);

    }

    public override fun destroy(): Unit {

        // Set first, so isValidAd is already false while the teardown steps below run.
        destroyed = true;

        clear(null);

        onDestroy();

        // Destroys the loader shared through mLoadAdBase, so the loader must not be reused after
        // this ad is destroyed.
        abstractNativeAdLoader.destroy();

        releaseTrackKey();
    }

    private fun reportImpression(): Unit {
        if (debugLogging) {
            Log.d("AnalyzeLog ", "recordImp")
        }
        trackImpressionUrls();

        // The event's ad type is the 300x250 banner type when isBanner is set, and the native type
        // otherwise.
        EventDispatcher.enqueue(this.context, AdImpressionEvent((mBaseAdParameter as NativeRequestParameter).trackKey).fillFromNativeAd(this).setAdType(if (isBanner) StarkAdType.TYPE_BANNER_300X250 else StarkAdType.TYPE_NATIVE));
    }

    private fun recordClick(): Unit {
        if (debugLogging) {
            Log.d("AnalyzeLog ", "recordClick")
        }
        trackClickUrls();

        // Unlike the impression event, the click event also carries the offer resource filled from
        // this ad.
        EventDispatcher.enqueue(this.context, AdClickEvent((mBaseAdParameter as NativeRequestParameter).trackKey).fillFromNativeAd(this).fillOfferResource(this).setAdType(if (isBanner) StarkAdType.TYPE_BANNER_300X250 else StarkAdType.TYPE_NATIVE));


    }

    private fun releaseTrackKey(): Unit {

        NativeAdCache2.remove((mBaseAdParameter as NativeRequestParameter).trackKey);
    }

    public override fun isValidAd(): Boolean {

        return !isExpired() && !isDestroyed();
    }

    public override fun toString(): String {
        // Builds a multi-line dump: the loader parameter and base state first, then the values of
        // this class's query methods.
        var result = this.abstractNativeAdLoader.mLoadAdBase.toString() + super.toString();

        result += "\n  method ------";
        result += "\n isRecordedImpression = " + isRecordedImpression()
        result += "\n isRecordedClicked = " + isRecordedClicked()
        result += "\n isDestroyed = " + isDestroyed()
        result += "\n isExpired = " + isExpired()
        result += "\n PlacementId = " + placementId
        result += "\n getWeight = " + getWeight()
        result += "\n getUnitId = " + getUnitId()
        result += "\n getAdPositionId = " + getAdPositionId()
        result += "\n getOfferClass = " + getOfferClass()

        return result
    }

    private fun trackImpressionUrls(): Unit {
        if (debugLogging) {
            Log.d("AnalyzeLog ", "trackingImpression");
            Log.d("AnalyzeLog ", "mBaseAdParameter.impressionTacking = " + (mBaseAdParameter as NativeRequestParameter).impressionTacking);
        }
        // Urls are sent only when the list is non-null and non-empty.
        if ((mBaseAdParameter as NativeRequestParameter).impressionTacking != null) {
            val impressionTacking = (mBaseAdParameter as NativeRequestParameter).impressionTacking as ArrayList<String>
            if (!impressionTacking.isEmpty()) {
                TrackingSender.sendTrackingUrl(impressionTacking, context, null, TrackingSender.impressionType());
            }
        }
    }

    private fun trackClickUrls(): Unit {
        if (debugLogging) {
            Log.d("AnalyzeLog ", "trackingClick")
        }
        if ((mBaseAdParameter as NativeRequestParameter).clickTracking != null) {
            val clickTracking = (mBaseAdParameter as NativeRequestParameter).clickTracking as ArrayList<String>
            if (!clickTracking.isEmpty()) {
                TrackingSender.sendTrackingUrl(clickTracking, context, null, TrackingSender.clickType());
            }
        }

    }

    /**
     * Looks for a view tagged "8002" in the main view. If found, it removes that view, sets its
     * tag to -1 and puts its descendant tagged "9002" at the removed view's index. For children
     * [A, W, B], where W is tagged "8002" and holds G tagged "9002", the result is [A, G, B]. Any
     * exception, such as the wrapper not being a ViewGroup, is swallowed and the layout is left as
     * it was at that point.
     */
    private fun rearrangeTaggedViews(nativeViewHolder: NativeStaticViewHolder): Unit {
        try {
            val mainView = nativeViewHolder.mainView;

            if (mainView != null && mainView is ViewGroup) {
                val viewGroup = mainView

                val mainViewChildDummyView = viewGroup.findViewWithTag<View>("8002")
                if (mainViewChildDummyView != null) {
                    val index = viewGroup.indexOfChild(mainViewChildDummyView)
                    viewGroup.removeView(mainViewChildDummyView)
                    // The Int tag no longer equals the String "8002", so a repeat prepare on the
                    // same holder does not pick up the detached wrapper again.
                    mainViewChildDummyView.tag = -1

                    val grandsonDummyView = mainViewChildDummyView.findViewWithTag<View>("9002")
                    if (grandsonDummyView != null) {
                        (mainViewChildDummyView as ViewGroup).removeView(grandsonDummyView);

                        viewGroup.addView(grandsonDummyView, index);
                    }
                }
            }

        } catch (e: Exception) {

        }

    }

    /**
     * Subclasses receive the network ad object here to fill the ad's content.
     */
    abstract fun setContentNative(contentAd: T?): Unit






    /**
     * Writes content straight into the wrapped ad. build throws unless setNative, setBanner or
     * setDelay was called first.
     */
    public class NativeContentBuilder(nativeAd: BaseStaticNativeAd<*>) {
        public var baseStaticNativeAd: BaseStaticNativeAd<*> = nativeAd
        private var typeAssigned: Boolean = false
        private val logTag = "Stark.NativeContentBuilder"

        companion object {
            public fun Builder(baseStaticNativeAd: BaseStaticNativeAd<*>): NativeContentBuilder {
                return NativeContentBuilder(baseStaticNativeAd)
            }
        }

        public fun setMainImageUrl(mainImageUrl: String?): NativeContentBuilder {
            baseStaticNativeAd.setMainImageUrl(mainImageUrl)
            // Stores the url and also a NativeImage built from it, even when the url is null.
            baseStaticNativeAd.mainImage = NativeImage(mainImageUrl)
            return this
        }

        public fun setIconImageUrl(iconImageUrl: String?): NativeContentBuilder {
            baseStaticNativeAd.setIconImageUrl(iconImageUrl)
            baseStaticNativeAd.iconImage = NativeImage(iconImageUrl)
            return this
        }

        public fun setCallToAction(callToAction: String?): NativeContentBuilder {
            baseStaticNativeAd.setCallToAction(callToAction)
            return this
        }

        public fun setTitle(title: String?): NativeContentBuilder {
            baseStaticNativeAd.setTitle(title)
            return this
        }

        public fun setText(text: String?): NativeContentBuilder {
            baseStaticNativeAd.setText(text)
            return this
        }

        public fun setStarRating(starRating: Double?): NativeContentBuilder {
            baseStaticNativeAd.setStarRating(starRating)
            return this
        }

        public fun setNative(native: Boolean): NativeContentBuilder {
            baseStaticNativeAd.setNative(native)
            typeAssigned = true
            return this
        }

        public fun setInstallOffer(installOffer: Boolean): NativeContentBuilder {
            baseStaticNativeAd.setInstallOffer(installOffer)
            return this
        }

        public fun setAD_ID(AD_ID: String): NativeContentBuilder {
            baseStaticNativeAd.mAdId = AD_ID
            return this
        }

        public fun setBanner(banner: Boolean): NativeContentBuilder {
            baseStaticNativeAd.setBanner(banner)
            typeAssigned = true
            return this
        }

        /**
         * Marks the ad type as assigned without setting it to native or banner.
         */
        public fun setDelay(): NativeContentBuilder {
            typeAssigned = true
            return this
        }

        public fun build(): Unit {
            // Set before the type check, so checkBuild stays true, and the offer id stays updated,
            // even when build throws.
            baseStaticNativeAd.setCheckBuild(true)

            // derive the offer resource id from the ad's texts and image urls
            updateOfferResourceId()
            if (typeAssigned == false) {
                throw Exception("\nAd type assignment is incomplete")
            }
            if (!baseStaticNativeAd.isNative) {
                return
            }
        }

        private fun updateOfferResourceId(): Unit {
            val str = StringBuffer()
            // Joins title, text, icon url, main url and call to action with nulls treated as empty
            // and no separator. Title "A" with text "B" and title "AB" with no text therefore give
            // the same id.
            var offerResourceId: String = str.append(baseStaticNativeAd.title ?: "").append(baseStaticNativeAd.text ?: "").append(baseStaticNativeAd.iconImageUrl ?: "").append(baseStaticNativeAd.mainImageUrl ?: "").append(baseStaticNativeAd.callToAction ?: "").toString()

            // The joined string is hashed with Utils.getMd5, so identical content always yields
            // the same offer resource id.
            baseStaticNativeAd.setOfferResourceId(Utils.getMd5(offerResourceId))
        }

    }

    public fun getRealClassName(): String? {

        return realClassName
    }

    public fun setRealClassName(realClassName: String?): Unit {

        this.realClassName = realClassName;
        // Writes through to the loader's shared parameter, the same as setRealPlacementId.
        abstractNativeAdLoader.mLoadAdBase.realClassName = realClassName
    }

    public fun isCheckBuild(): Boolean {

        return checkBuild;
    }

    public fun setCheckBuild(checkBuild: Boolean): Unit {

        // Set to true by NativeContentBuilder.build.
        this.checkBuild = checkBuild;
    }
}
