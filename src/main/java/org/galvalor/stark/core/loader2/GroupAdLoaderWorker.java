/*
 * Tries a placement's groups of offers one group at a time. loadStrategy copies the groups and the
 * session and strategy ids into the shared AdRequestInfo, sets a request type from the group
 * layout, and starts group 0. For each group, loadGroup creates a new ParallelAdLoaderWorker
 * through the subclass. A group failure cancels that worker and moves on to the next group. The
 * first loaded ad, or the last group's error, goes to the listener, which is then cleared. The
 * loading flag spans the whole sequence.
 */
package org.galvalor.stark.core.loader2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * 多组广告源 读取过程 worker
 *   AdPlacementInfo >   多个序组 > 每组多个 offer
 */
public abstract class GroupAdLoaderWorker<AdOption extends AdOptions> extends BaseAdLoaderWorker {

    protected Context context;
    protected String appId;
    protected String placementId;
    /**
     * The outer list is the order in which groups are tried; each inner list is one group's
     * offers.
     */
    private List<List<AdOffer>> groups;
    private int groupIndex;

    private boolean loading;
    private AdLoadListener2 listener;

    private ParallelAdLoaderWorker currentWorker;
    private AdRequestInfo config;

    protected AdOption adOptions ;

    public GroupAdLoaderWorker(Context context, AdOption adOptions, AdRequestInfo requestInfo) {
        this.context = context;
        this.appId = requestInfo.unitId;
        this.placementId = requestInfo.adPositionId;
        this.adOptions = adOptions;
        this.groups = new ArrayList<>(5); //牌子（PlacementInfo） 里面包含的 组的列表
        this.config = requestInfo;
    }

    public abstract ParallelAdLoaderWorker createRequest(Context context, AdRequestInfo requestInfo, AdOption adOptions);

/**
 *
 *    开始请求
 */
public void loadStrategy(final AdPlacementInfo info) {
    // A call made while a sequence is running is ignored and keeps the current listener.
    if (isLoading()) {   // 正在加载中
        return;
    }
    // 策略空
    if (info == null || info.getGroups() == null || info.getGroups().isEmpty()) {
        if (listener != null) {
            listener.onAdFailed(AdErrorCode.NETWORK_INVALID_PARAMETER);
            listener = null;
        }
        return;
    }
    // 填充初始值
    config.sessionId = info.getSessionId();
    // These writes go into the AdRequestInfo shared with the owning loader, so its reports carry
    // the ids.
    config.strategyId = info.getStrategyId();
    config.polarisStrategyId = info.getPolarisStrategyId();
    groups.clear();
    groups.addAll(info.getGroups());
    groupIndex = 0;
    // The request type must be set before the first group worker reads the config.
    updateGroupMode();
    loadGroup(0);
}

    /**
     * 针对多组牌子（AdPlacementInfo）的读取
     *  1：分组
     *  2：每个组里面包含 0-n 个 Source 广告
     *  3：针对单个组 通过ParallelAdLoaderWorker 生成
     */
    private void loadGroup(int groupIndex) {
        final List<AdOffer> group = groups.get(groupIndex);
        // extraInt is the 1-based group number, so index 0 is stored as 1.
        if (groups.size() > groupIndex) { // 记录当前组序号（从1开始）
            config.extraInt = groupIndex + 1;
        } else {
            config.extraInt = -1;
        }
        // Each group gets a new worker, but all of them share the same config object.
        currentWorker = createRequest(context, config, adOptions);
        currentWorker.setListener(new AdLoadListener2() {
            @Override
            public void onAdLoaded(BaseStaticaAdsWrapper ad) {
                loading = false;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                    listener = null;
                }
            }

            @Override
            public void onAdFailed(AdErrorCode adErrorCode) {
                onGroupFailed(adErrorCode);
            }
        });
        // The flag is set before loadAds because the worker can call back synchronously, on an
        // empty group or a cache hit. Those callbacks clear the flag, and setting it afterwards
        // would leave it stuck at true.
        loading = true;
        currentWorker.loadAds(group);
    }

    public void setListener(AdLoadListener2 listener) {
        this.listener = listener;
    }

    private void onGroupFailed(AdErrorCode code) {
        if (currentWorker != null) {
            // Cancelling clears the old worker's listener and timeout, so its late results cannot
            // reach this worker.
            currentWorker.cancel();
        }
        groupIndex++;
        // For example, with 3 groups a failure in index 2 makes groupIndex 3, and that group's
        // error code goes to the listener.
        if (groups.size() > groupIndex) {
            loadGroup(groupIndex);
        } else {
            loading = false;
            if (listener != null) {
                listener.onAdFailed(code);
                listener = null;
            }
        }
    }

    //===== 更改任务状态  BEGIN  = = ===
    public boolean isLoading() {
        return loading;
    }

    /**
     * After cancel, no listener is left, so a worker result still in flight reaches no caller.
     */
    public void cancel() {
        loading = false;
        listener = null;
        if (currentWorker != null) {
            currentWorker.cancel();
        }
    }

    /**
     * One group gives type 1. Several groups with any group holding more than one offer give type
     * 2, and several single-offer groups give type 0. For example, [[a],[b,c]] gives 2 and
     * [[a],[b]] gives 0.
     */
    private void updateGroupMode() {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        int size = groups.size();
        if (size == 1) {
            config.requestType = 1;
            return;
        }
        boolean hasMixed = false;
        for (int i = 0; i < size; i++) {
            List<AdOffer> group = groups.get(i);
            if (group.size() > 1) {
                hasMixed = true;
                break;
            }
        }
        if (hasMixed) {
            config.requestType = 2;
        } else {
            config.requestType = 0;
        }
    }
    //===== 更改任务状态  END  = = ===
}
