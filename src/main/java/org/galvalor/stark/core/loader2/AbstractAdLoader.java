/*
 * Runs one ad request for a placement from guard checks to a single callback. load() checks the
 * placement, SDK state and remote switch, then StrategyLoader fetches the placement strategy off
 * the main thread. On success the placement goes to the GroupAdLoaderWorker that the subclass
 * built in the constructor, and the raw ad that comes back is turned into the subclass's ad type
 * by wrapAd. Each path calls the listener at most once and then clears it. Two timings are sent
 * through EventDispatcher: the strategy phase from loadStartMs and the fill phase from
 * wrapperStartMs.
 */
package org.galvalor.stark.core.loader2;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.common.StarkControl;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.report.StrategyReport;
import org.galvalor.stark.core.bodensee.report.UnitFillReport;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * 广告Loder(真正读广告的对象入口, 包装容器)
 */
public abstract class AbstractAdLoader<AdOption extends AdOptions, WrapperAd extends BaseWrapperAd> implements AdBaseLoaderApi {
    /*业务入参*/
    protected Context context;
    protected String appId;
    protected String placementId;
    protected AdOption adOptions;
    protected AdLoaderWrapperListener adListener;


    /*参数*/
    protected AdRequestInfo requestInfo;

    /*请求策略辅助类*/
    private StrategyLoader strategyLoader;
    /*处理原始广告 ，读取分系列广告组*/
    private GroupAdLoaderWorker chainWorker;

    /*上报时长参数*/
    private long loadStartMs;        // 广告初始请求时长记录
    /**
     * Both timestamps come from SystemClock.elapsedRealtime, so the reported durations do not
     * depend on the wall clock.
     */
    private long wrapperStartMs;     // 单个源的时长记录

    /**
     * Order matters: requestInfo must be built before createLoader, which receives it.
     * applyLoadConfig and createLoader are both called from this constructor, before any subclass
     * field initializers have run.
     */
    public AbstractAdLoader(Context context, String appId, String placementId, AdOption adOptions) {
        this.context = context;
        StarkGlobalParameter.setStarkContext(context);
        this.appId = appId;
        this.placementId = placementId;
        this.adOptions = adOptions;
        this.strategyLoader = new StrategyLoader(context);
        //通过 AdOptions 构建请求配置参数
        buildRequestConfig();
        //构建处理对象
        this.chainWorker = createLoader(context, adOptions, requestInfo);
    }

    /**
     *  请求参数 ：
     *  便于跟踪,封装成AdRequestInfo
     */
    private void buildRequestConfig() {
        // The same AdRequestInfo instance is handed to createLoader and its workers. They write
        // session, strategy, group and request-type fields into it, and reportWrapperResult reads
        // those fields back.
        requestInfo = new AdRequestInfo();
        requestInfo.unitId = this.appId;
        requestInfo.adPositionId = this.placementId;
        requestInfo.isMuted = adOptions.isMuted();

        // Zero means the option was not set, so the remote per-placement timeout fills it in. For
        // example, a value of 0 takes the remote value, while 3000 is kept as 3000.
        long bestWaitingTime = adOptions.getBestWaitingTime();
        if (bestWaitingTime == 0) {
            bestWaitingTime = StarkRemoteConfig.getSourceRequestTimeout(placementId); // 如果为0 ， 远程控制填写
        }
        requestInfo.bestWaitingTime = bestWaitingTime;

        long adSourceTimeout = adOptions.getSourceTimeout();
        if (adSourceTimeout == 0) {
            // Both the waiting time and the source timeout fall back to the same remote getter.
            adSourceTimeout = StarkRemoteConfig.getSourceRequestTimeout(placementId); // 超时时间
        }
        requestInfo.timeout = adSourceTimeout;

        // The subclass hook runs after the defaults are written, so it can override any of them.
        applyLoadConfig(requestInfo);
    }

    @Override
    public void setAdListener(AdLoaderWrapperListener listener) {
        this.adListener = listener;
    }

    /**
     * The guards run in a fixed order: empty placement, SDK not initialized, Stark switched off,
     * already loading. Only the second and third are reported as strategy results.
     */
    @Override
    public void load() {
        // The start time is taken before the checks, unless a request is already running, so
        // reports for early failures still carry a takeTime.
        if (!isLoading()) {
            recordStartTime();
        }
        // TextUtils.isEmpty also treats a null placement as empty. This path fails the listener
        // without sending a report.
        if (TextUtils.isEmpty(placementId)) {
            if (adListener != null) {
                adListener.onAdFail(AdErrorCode.UNSPECIFIED);
                adListener = null;
            }
            return;
        }

        // Stark初始化判断
        if (!StarkSDK.isIsInitialized()) {
            if (adListener != null) {
                adListener.onAdFail(AdErrorCode.STARK_SDK_NOT_INIT);
                adListener = null;
            }
            reportLoadResult(null, AdErrorCode.STARK_SDK_NOT_INIT);
            return;
        }

        // Stark开关判断
        if (!StarkSDK.isStarkDebug() && !StarkControl.isStarkEnable(appId, placementId, getAdType())) {
            // Reached only outside debug mode, when the remote switch is off for this app,
            // placement and ad type.
            if (adListener != null) {
                adListener.onAdFail(AdErrorCode.STARK_CLOSED);
                adListener = null;
            }
            reportLoadResult(null, AdErrorCode.STARK_CLOSED);
            return;
        }

        // 正在加载中，无视请求
        if (isLoading()) {
            // Because this check comes after the guards, a repeat call while busy can still fail
            // on the guards. Otherwise it is ignored and the running request keeps its listener.
            return;
        }

        requestStrategy();
    }

    private void requestStrategy() {
        // A new callback replaces the previous one on every request. StrategyLoader invokes it
        // from its UI-thread continuation.
        strategyLoader.setCallback(new StrategyLoader.StrategyCallback() {
            @Override
            public void onFailed(AdErrorCode code) {
                // The failure is reported before the listener is told.
                reportLoadResult(null, code);
                if (adListener != null) {
                    adListener.onAdFail(code);
                    adListener = null;
                }
            }

            @Override
            public void onLoaded(AdLoadResult result) {
                if (result != null && result.placement != null) {
                    AdPlacementInfo placement = result.placement;
                    // The strategy result is reported as OK before the workers start. The strategy
                    // type is copied into requestInfo so the later fill report carries it.
                    reportLoadResult(result, AdErrorCode.RESULT_0K);
                    requestInfo.strategyType = placement.getStrategyType();
                    startWorkers(placement);
                } else {
                    // A missing result or placement goes through the same failure path as a fetch
                    // error, which both reports and notifies.
                    onFailed(AdErrorCode.UPDATE_STRATEGY_FAIL);
                }
            }
        });
        String defaultStrategy = adOptions.getDefaultStrategy();   //默认读的策略
        strategyLoader.requestStrategy(placementId, adOptions.getDefaultStrategy());
    }

    private void startWorkers(AdPlacementInfo placement) {
        // The listener is set before loadStrategy because the worker can fail synchronously, for
        // example on a placement with no groups.
        chainWorker.setListener(new AdLoadListener2() {
            @Override
            public void onAdLoaded(BaseStaticaAdsWrapper ad) {
                // wrapAd may return null. That case is treated as no fill.
                WrapperAd adWrapper = wrapAd(ad);
                if (adWrapper != null) {
                    handleWrapperAd(adWrapper);
                } else {
                    notifyAdFailed(AdErrorCode.NETWORK_NO_FILL);
                }
            }

            @Override
            public void onAdFailed(AdErrorCode adErrorCode) {
                notifyAdFailed(adErrorCode);
            }
        });
        // Fill timing starts here, so it excludes the time spent fetching the strategy.
        recordWrapperStart();
        chainWorker.loadStrategy(placement);
    }

    /**
     * This is a subclass hook; by default it passes the ad straight through. The cast relies on
     * the ad having come from wrapAd.
     */
    protected void handleWrapperAd(BaseWrapperAd ad) {
        notifyAdLoaded((WrapperAd) ad);
    }

    protected void notifyAdLoaded(WrapperAd ad) {
        // The fill result is reported before the listener is called, for both the success and
        // failure notifications.
        reportWrapperResult(AdErrorCode.RESULT_0K);
        if (adListener != null) {
            adListener.onAdLoaded(ad);
            adListener = null;
        }
    }

    protected void notifyAdFailed(AdErrorCode adErrorCode) {
        reportWrapperResult(adErrorCode);
        if (adListener != null) {
            adListener.onAdFail(adErrorCode);
            adListener = null;
        }
    }

    @Override
    public boolean isLoading() {
        // Busy while either the strategy fetch or the group worker is running.
        return strategyLoader.isRequesting() || chainWorker.isLoading();
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so no outcome reaches the caller after destroy.
        adListener = null;
        // LOADER_CANCEL is reported only for a phase that is actually running. Both helpers are
        // then reset, so later results find no callback or listener.
        if (strategyLoader.isRequesting()) {
            reportLoadResult(null, AdErrorCode.LOADER_CANCEL);
        }
        strategyLoader.reset();
        if (chainWorker.isLoading()) {
            reportWrapperResult(AdErrorCode.LOADER_CANCEL);
        }
        chainWorker.cancel();
    }


    /**
     * 上报工具方法 = begin =
     */
    private void recordStartTime() {
        loadStartMs = SystemClock.elapsedRealtime();
    }

    private void reportLoadResult(AdLoadResult result, AdErrorCode configCode) {
        StrategyReport.SessionInfo info = new StrategyReport.SessionInfo();
        info.unitId = this.appId;
        info.adPositionId = this.placementId;
        // Elapsed time since load() recorded its start. For example, a start of 1000 and a current
        // reading of 1350 give a takeTime of 350 ms.
        info.takeTime = SystemClock.elapsedRealtime() - this.loadStartMs;
        if (result != null) {
            if (result.placement != null) {
                info.sessionId = result.placement.getSessionId();
                info.strategyType = result.placement.getStrategyType();
            }
            // With a result, both codes come from the strategy result.
            info.configResultCode = result.fallbackErrorCode.code;
            info.resultCode = result.errorCode.code;
        } else {
            // Without a result, the result code is fixed to UPDATE_STRATEGY_FAIL, and the passed
            // reason (for example STARK_CLOSED) becomes the config code.
            info.resultCode = AdErrorCode.UPDATE_STRATEGY_FAIL.code;
            info.configResultCode = configCode.code;
        }
        StrategyReport report = new StrategyReport();
        report.withSession(info);
        EventDispatcher.enqueue(this.context, report);
    }

    protected void recordWrapperStart() {
        this.wrapperStartMs = SystemClock.elapsedRealtime();
    }

    protected void reportWrapperResult(AdErrorCode code) {
        UnitFillReport report = new UnitFillReport();
        long takeTime = SystemClock.elapsedRealtime() - this.wrapperStartMs;
        // withUnit carries requestInfo, including the fields the group worker wrote, such as the
        // 1-based group number and the request type.
        report.withUnit(this.requestInfo)
                .withTakeTime(takeTime)
                .withErrorCode(code);
        EventDispatcher.enqueue(this.context, report);
    }
    /**
     * 上报工具方法 = end =
     */


    /*抽象方法============== begin ===================*/

    public abstract StarkAdType getAdType();

    /**
     * 处理实例
     */
    public abstract GroupAdLoaderWorker createLoader(Context context, AdOption adOptions, AdRequestInfo requestInfo);


    /**
     * 包装成标准WrapperAd
     */
    public abstract WrapperAd wrapAd(BaseStaticaAdsWrapper adsWrapper);

    /**
     * 构建请求配置
     */
    public abstract void applyLoadConfig(AdRequestInfo requestInfo);
    /*抽象方法============== end ===================*/

}
