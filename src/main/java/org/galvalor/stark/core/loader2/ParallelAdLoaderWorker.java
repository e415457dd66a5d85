/*
 * Loads one group of offers in parallel and settles on a single ad. loadAds first takes a cached
 * ad at the group's top priority. Otherwise prepareCandidates filters the offers on a background
 * thread against cached ads and singleton rules. Then onCandidatesReady, on the UI thread, sends
 * one request per candidate. Each result is posted to the main looper, stored in the AdPool, and
 * weighed by priority and earlier failures. The first decision sets finished and hands one ad or
 * one error to the listener, which is then cleared. When requestType is above zero, a main-looper
 * TimeoutHandler ends the wait after bestWaitingTime.
 */
package org.galvalor.stark.core.loader2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.adapter.AdWrapperLoader;
import org.galvalor.stark.core.registry.AdPool;
import org.galvalor.stark.core.util.SingletonAdsUtils;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;

/**
 * 同一组序广告源 读取过程 worker
 * 针对某一组牌子，牌子中获取命中的offer，转化成真正要去请求的候选广告，并行请求
 *
 */
public abstract class ParallelAdLoaderWorker<AdOption extends AdOptions> extends BaseAdLoaderWorker {

    protected Context context;
    protected String appId;
    protected String placementId;
    protected AdOption adOptions;

    private AdLoadListener2 listener; //下一级监听器
    private List<AdOffer> adInfos;    //一组对应的offer ， offer 对应一个广告位
    private List<LoadItem> candidates; // 候选广告(处理单例的过程)
    /**
     * Set to the candidate count when requests start and decremented once per returned request,
     * success or failure. Zero means every request has come back.
     */
    private AtomicInteger pendingCount; //未返回的请求数量
    /**
     * Taken from the first offer, then reset to the first candidate's priority once candidates are
     * known.
     */
    private int topPriority ; // 最高优先级
    private int lastPriority ;// 最低优先级
    // 任务整体状态
    private boolean strategyLoading; //是否正在组装请求
    /**
     * Once true, later results are only stored in the pool and no longer decide anything.
     */
    private boolean finished;        //是否结束
    private boolean waiting;         //是否等待中
    private boolean timedOut;        //是否超时
    /**
     * Kept sorted, and may hold the same priority more than once.
     */
    private List<Integer> failedPositions = new ArrayList<>(); //当前组请求失败的优先级集合


    private AdRequestInfo config; // 请求配置
    /**
     * Network callbacks are posted here, so the state fields are updated on the main looper.
     */
    private Handler mainHandler; //主线程的handler
    private TimeoutHandler timeoutHandler = new TimeoutHandler(); //超时控制器

    public ParallelAdLoaderWorker(Context context, AdOption adOptions, AdRequestInfo requestInfo) {
        this.context = context;
        this.appId = requestInfo.unitId;
        this.placementId = requestInfo.adPositionId;
        this.adOptions = adOptions;
        this.config = requestInfo;
        this.adInfos = new ArrayList<>(5);
        this.candidates = new ArrayList<>(5);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public abstract AdPool<BaseStaticaAdsWrapper> getAdCache();
    public abstract BaseAdParameter buildParameter(AdRequestInfo requestInfo, AdOffer item);

    /**
     * 核心逻辑
     *   1: 根据当前组对应的offer
     *   2：排除与已缓存广告冲突的offer，得到候选广告位
     *   3：处理单例广告互斥
     */
    private void prepareCandidates(final List<AdOffer> infos) {
        // The filtering runs on Bolts' background executor. The continuation returns to the UI
        // thread before touching worker state.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                return computeCandidates();
            }

            public List<LoadItem> computeCandidates() {
                //按优先级遍历offer，判断缓存队列里是否已有该优先级的广告
                // 如果有在缓存里面，break ；
                List<LoadItem> loadItems = new ArrayList<>();
                //从广告缓存队列和游戏缓存里拿出当前位置已缓存的广告
                List<SingleAdsInfo> cacheAds = getCandidateAds();
                int size = infos.size(); //一个场景 对应的 源广告的数量
                // 单例冲突处理
                //单例：同一个位置 不能出现了 cacheAds 里面的广告
                String singleKey;
                Map<String, AdOffer> singles = new HashMap<>(); // 同一组序中的单例
                for (int i = 0; i < size; i++) {
                    AdOffer loadItem = infos.get(i);
                    String tempPlacementId = loadItem.getPlacementId();//单个Source广告全局的广告位ID
                    int tempPriority = loadItem.getPriority();//单个Source广告在一组序优先级
                    // When the pool reports an ad for this offer's priority, the scan stops, so
                    // this offer and every later one is dropped. For example, with priorities 1,
                    // 2, 3 and a pool hit at 2, only offer 1 remains.
                    if (getAdCache().hasAdWithMinWeight(placementId, tempPriority)) {
                        break;
                    }
                    // An offer that conflicts with a cached ad, from either the SDK pool or the
                    // game cache, is skipped, but the scan goes on.
                    if (!SingletonAdsUtils.hasSingletonConflict(cacheAds, loadItem)) {
                        Singleton.SingletonType singletonType = Singleton.getSingletonType(loadItem.getSourceKey());
                        // For a platform-wide singleton, only the first offer with a given source
                        // key in this group is kept.
                        if (singletonType == Singleton.SingletonType.SINGLETON) {//全平台单例
                            singleKey = loadItem.getSourceKey();
                            if (!singles.containsKey(singleKey)) {
                                LoadItem item = new LoadItem();
                                item.adInfo = loadItem;
                                item.priority = tempPriority;
                                item.placementId = tempPlacementId;
                                loadItems.add(item);
                                singles.put(singleKey, loadItem);
                            }
                        } else if (singletonType == Singleton.SingletonType.SINGLETON_SAME_PID) {//同类型单例
                            singleKey = loadItem.getSourceKey();
                            if (!singles.containsKey(singleKey) || !singles.containsKey(tempPlacementId)) {
                                LoadItem item = new LoadItem();
                                item.adInfo = loadItem;
                                item.priority = tempPriority;
                                item.placementId = tempPlacementId;
                                loadItems.add(item);
                                singles.put(singleKey, loadItem);
                                singles.put(tempPlacementId, loadItem);
                            }
                        } else {//非单例
                            LoadItem item = new LoadItem();
                            item.adInfo = loadItem;
                            item.priority = tempPriority;
                            item.placementId = tempPlacementId;
                            loadItems.add(item);
                        }
                    }
                }
                // 用完了清空
                singles.clear();
                return loadItems;
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task task) throws Exception {
                        return handleResult(task);
                    }
                    public Boolean handleResult(Task<Object> task) {
                        // The flag is cleared before the finished check, so preparation that ends
                        // after a cancel still leaves isLoading false.
                        strategyLoading = false;
                        if (!finished) {
                            List<LoadItem> loadSequence = null;
                            if (task != null) {
                                // Bolts returns a null result when the background task failed, and
                                // onCandidatesReady treats null as an empty list.
                                loadSequence = (List<LoadItem>) task.getResult();
                            }
                            onCandidatesReady(loadSequence);
                        }
                        return true;
                    }
                }, Task.UI_THREAD_EXECUTOR).makeVoid();
        // Marks the worker busy, so loadAds ignores repeat calls until the continuation clears
        // this flag.
        strategyLoading = true;
    }

    //从广告缓存区和游戏缓存 拿出真实有效的 广告
    private List<SingleAdsInfo> getCandidateAds() {
        // Merges this placement's valid pool ads with the ad info supplied by the game. Either
        // source may be null or empty.
        List<SingleAdsInfo> sdkCacheAds = SingletonAdsUtils.toSingleAdsInfos(getAdCache().getValidAds(placementId));
        List<SingleAdsInfo> gameCacheAds = adOptions.getGameAdCacheType();
        List<SingleAdsInfo> all = new ArrayList<>();
        if (sdkCacheAds != null && !sdkCacheAds.isEmpty()) {
            all.addAll(sdkCacheAds);
        }
        if (gameCacheAds != null && !gameCacheAds.isEmpty()) {
            all.addAll(gameCacheAds);
        }
        return all;
    }


    /**
     * 数据处理完了 ，
     */
    private void onCandidatesReady(List<LoadItem> loadItems) {
        candidates.clear();
        if (loadItems != null) {
            candidates.addAll(loadItems);
        }
        if (candidates.isEmpty()) {
            // When no candidates remain (for example, every offer was stopped by a pool hit), the
            // pool is asked again using the group's lowest priority.
            BaseStaticaAdsWrapper loaded = getAdCache().removeAdWithMinWeight(placementId, lastPriority);
            finished = true;
            if (loaded != null) {
                if (listener != null) {
                    listener.onAdLoaded(loaded);
                    listener = null;
                }
            } else {
                if (listener != null) {
                    listener.onAdFailed(AdErrorCode.ALREADY_CACHE_AD_TYPE);
                    listener = null;
                }
            }
            return;
        }
        int candidateCount = candidates.size(); //请求
        pendingCount = new AtomicInteger(candidateCount);
        // This may differ from the first offer's priority when earlier offers were filtered out.
        // onItemLoaded compares against this value.
        topPriority = candidates.get(0).adInfo.getPriority();//最高优先级
        long timeout = this.config.bestWaitingTime; // 获取超时时间
        // The timer starts only for request types 1 and 2. With type 0 the worker waits until
        // every request has returned.
        if (this.config.requestType > 0) {  //开始计时
            timeoutHandler.sendEmptyMessageDelayed(0, timeout);
        }
        // Set before the requests go out, so a repeat loadAds stays ignored while they are in
        // flight.
        waiting = true;
        LoadItem loadItem;
        for (int i = 0; i < candidateCount; i++) {
            loadItem = candidates.get(i);
            if (loadItem != null) {
                requestItem(loadItem);
            }
        }
    }

    public void loadAds(List<AdOffer> offers) {
        onLoadStart(offers);
        // A busy worker ignores the call and keeps its listener.
        if (isLoading()) {
            Log.d("Stark.AbstractParallelAdLoderWorker", "isLoading, load() just called for once");
            return;
        }
        if (offers == null || offers.isEmpty()) { // 当前组没有数据
            if (listener != null) {
                listener.onAdFailed(AdErrorCode.NETWORK_INVALID_PARAMETER);
                listener = null;
            }
            return;
        }
        adInfos.clear(); //一组offers
        adInfos.addAll(offers);
        int size = adInfos.size();
        //最高、最低优先级
        topPriority = adInfos.get(0).getPriority();
        // The first and last offers are taken as the highest and lowest priority, so this relies
        // on the offers arriving in priority order.
        lastPriority = adInfos.get(size - 1).getPriority();
        /* 直接从缓存读取 */
        BaseStaticaAdsWrapper cached = getAdCache().removeAdWithMinWeight(placementId, topPriority);
        // A pooled ad at the top priority ends the group without any network request.
        if (cached != null) {
            finished = true;
            if (listener != null) {
                listener.onAdLoaded(cached);
                listener = null;
            }
            return;
        }
        /*
         * 数据处理，拿到拿到单例正确的
         * */
        prepareCandidates(adInfos);
    }

    private void onLoadStart(List<AdOffer> infos) {
    }

    public void setListener(AdLoadListener2 listener) {
        this.listener = listener;
    }

    // 单个请求成功
    private void onItemLoaded(LoadItem loadItem, BaseStaticaAdsWrapper loaded) {
        // The counter is decremented before the finished check, so it stays accurate for late
        // results. The ad is then pooled even after finishing or a timeout, which keeps it for a
        // later load.
        int pending = pendingCount.decrementAndGet();
        //加入缓存
        getAdCache().putAd(placementId, loadItem.placementId, loaded);
        //已经超时或者结束了，直接返回
        if (finished || timedOut) {
            return;
        }
        boolean higherSuccess = loadItem.priority == topPriority;//最高优先级判断
        if (pending <= 0) {
            //结束，看有没有加载好的广告
            completeLoading();
        } else {
            // Say candidate priorities are [1, 2, 3]. If 2 loads after 1 failed, the worker
            // finishes with a valid pool ad. If 1 is still pending, only the top-priority pool
            // lookup is tried.
            if (higherSuccess || isBlockedByFailure(loadItem)) {
                //已经处于waiting状态，转加载流程结束，去拿缓存
                waiting = false;
                finished = true;
                // Removing the pending timeout stops TimeoutHandler from running completeLoading a
                // second time.
                timeoutHandler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    BaseStaticaAdsWrapper valid = getAdCache().takeValidAd(placementId);
                    if (valid != null) {
                        listener.onAdLoaded(valid);
                        listener = null;
                    }
                }
            } else {
                tryLoadFromCache();
            }
        }
    }

    /**
     * 尝试从已经加载好的广告中拿出最优先级的广告，如果有，直接回调，进入完成状态
     */
    private boolean tryLoadFromCache() {
        // The lookup uses topPriority. When it yields nothing, the worker keeps waiting for the
        // remaining requests or the timeout.
        BaseStaticaAdsWrapper cached = getAdCache().takeAdWithMinWeight(placementId, topPriority);
        if (cached != null) {
            waiting = false;
            finished = true;
            timeoutHandler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onAdLoaded(cached);
                // With no listener left to receive it, the ad is put back into the pool so it is
                // not lost.
                listener = null;
            } else {
                // 有些善后处理
                getAdCache().putAd(placementId, cached.getPlacementId(), cached);
            }
            return true;
        }
        return false;
    }

    // 单个请求失败
    private void onItemFailed(LoadItem loadItem, AdErrorCode adErrorCode) {
        // The counter drops even after finishing, but a finished worker records nothing further.
        int pending = pendingCount.decrementAndGet();
        if (finished) {
            return;
        }
        // The priority is recorded before the pool lookup, so a later success can consult it in
        // isBlockedByFailure.
        recordFailedPosition(loadItem.priority);
        // 高优先级的 请求失败了，尝试去拿缓存
        boolean handled = tryLoadFromCache();
        // Once every request has returned and the pool lookup found nothing, completeLoading
        // delivers any valid pooled ad or NETWORK_NO_FILL.
        if (pending <= 0 && !handled) {
            // 全部请求已返回, 从adCache中读,读不到则返回 NETWORK_NO_FILL
            completeAfterFailures();
        }
    }

    /**
     * 针对一个offer，构建请求
     */
    private void requestItem(final LoadItem loadItem) {
        BaseAdParameter parameter = buildParameter(config, loadItem.adInfo); // 构建
        // If the subclass's parameter leaves the ad type unset, the offer's own type is used.
        if (parameter.mStarkAdType == null) {
            parameter.mStarkAdType = loadItem.adInfo.getStarkAdType();
        }
        AdWrapperLoader.loadAd(context, parameter, new CustomEventWrapperAdListener() {
            @Override
            public void onAdLoaded(final BaseStaticaAdsWrapper adWrapper) {
                // The loader may call back on any thread. Posting serializes the handling on the
                // main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onItemLoaded(loadItem, adWrapper);
                    }
                });
            }

            @Override
            public void onAdFailed(final AdErrorCode adErrorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onItemFailed(loadItem, adErrorCode);
                    }
                });
            }
        });
    }

    private void completeAfterFailures() {
        completeLoading();
    }

    /**
     * Returns true when every candidate ahead of this item in candidates has its priority
     * recorded in failedPositions.
     */
    private boolean isBlockedByFailure(LoadItem loadItem) {
        // For example, with candidates of priority [1, 2, 3] and failures {1, 2}, the item at
        // index 2 is blocked, so this returns true. With failures {2} it returns false at priority
        // 1. The first candidate (index 0) always returns false.
        int failedCount = failedPositions.size();
        if (failedCount > 0) {
            int itemIndex = candidates.indexOf(loadItem);
            if (itemIndex <= 0) {
                return false;
            }
            for (int i = 0; i < itemIndex; i++) {
                if (!failedPositions.contains(candidates.get(i).priority)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void recordFailedPosition(Integer position) {
        failedPositions.add(position);
        Collections.sort(failedPositions);
    }
    //===== 更改任务状态  BEGIN  = = ===
    public boolean isLoading() {
        // Busy while candidates are being prepared or requests are outstanding.
        return waiting || strategyLoading;
    }

    /**
     * pendingCount is left as it is, and posted results that arrive afterwards stop at the
     * finished checks. onItemLoaded still pools their ads.
     */
    public void cancel() {
        strategyLoading = false;
        waiting = false;
        finished = true;
        failedPositions.clear();
        listener = null;
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    class TimeoutHandler extends Handler {

        public TimeoutHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // timedOut makes later successful results only pool their ads.
            ParallelAdLoaderWorker.this.timedOut = true;
            ParallelAdLoaderWorker.this.completeLoading();
        }
    }

    /**
     * The state is reset before the listener check, so a cancelled worker still ends cleanly. The
     * result is whichever valid ad the pool yields, otherwise NETWORK_NO_FILL.
     */
    private void completeLoading() {
        waiting = false;
        finished = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        if (listener == null) {
            return;
        }
        //获取缓存的有效的广告，看看有没出现还有没展示的
        BaseStaticaAdsWrapper valid = getAdCache().takeValidAd(placementId);
        if (valid != null) {
            if (listener != null) {
                listener.onAdLoaded(valid);
                listener = null;
            }
        } else {
            if (listener != null) {
                listener.onAdFailed(AdErrorCode.NETWORK_NO_FILL);
                listener = null;
            }
        }
    }
    //===== 更改任务状态  END  = = ===
}
