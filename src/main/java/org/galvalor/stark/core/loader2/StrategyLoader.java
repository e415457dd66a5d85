/*
 * Fetches a placement strategy from the StrategyManager singleton on Bolts' background executor
 * and delivers it on the UI thread to the single registered callback. The requesting flag is set
 * inside the background task and cleared in the UI continuation before the callback runs. A valid
 * placement goes to onLoaded. An invalid or missing one goes to onFailed with the placement's own
 * error code when present, otherwise UPDATE_STRATEGY_FAIL. reset clears the flag and the callback,
 * so a fetch still running reaches no one.
 */
package org.galvalor.stark.core.loader2;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.strategy.StrategyManager;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;

/**
 * 策略获取
 */
public class StrategyLoader {

    public interface StrategyCallback {
        void onLoaded(AdLoadResult result);
        void onFailed(AdErrorCode adErrorCode);
    }

    private Context context ;
    private StrategyManager strategyManager;
    private StrategyCallback callback;
    /**
     * Set on the background thread and read by the owning loader's isLoading.
     */
    private boolean requesting;

    public StrategyLoader(Context context) {
        this.context = context;
        strategyManager = StrategyManager.getInstance();
    }

    public void setCallback(StrategyCallback callback) {
        this.callback = callback;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void requestStrategy(final String placementId, final String strategyId) {
         Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                return fetchStrategy();
            }

            public AdLoadResult fetchStrategy() {
                AdLoadResult result = new AdLoadResult();
                // The flag goes up only once the background task starts, not when requestStrategy
                // is called.
                requesting = true;
                try {
                    //内部判断缓存的策略
                    AdPlacementInfo placementInfo = strategyManager.requestStrategy(context, placementId, strategyId);
                    if (placementInfo != null) {
                        // An invalid placement is not stored, so the continuation treats the
                        // result as a failure.
                        if (placementInfo.isValid()) {
                            result.placement = placementInfo;
                            result.errorCode = AdErrorCode.RESULT_0K;
                        } else {
                            result.errorCode = AdErrorCode.UPDATE_STRATEGY_FAIL;
                        }
                        // The fallback code is set only when a placement came back, and matches
                        // the result code when there is no error.
                        if (placementInfo.error == null) {
                            result.fallbackErrorCode = result.errorCode;
                        } else {
                            result.fallbackErrorCode = placementInfo.error.getErrorCode();
                        }
                    }
                } catch (Exception e) {
                }
                // An exception from the manager leaves the result with no placement and no codes,
                // which the continuation turns into UPDATE_STRATEGY_FAIL.
                return result;
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task task) throws Exception {
                        return handleResult(task);
                    }

                    public Boolean handleResult(Task<Object> task) {
                        // The flag is cleared before the callbacks, so a callback that checks
                        // isLoading sees this phase as finished.
                        requesting = false;
                        if (task != null) {
                            AdLoadResult result = (AdLoadResult)task.getResult();
                            if (result != null) {
                                if (result.placement != null) {
                                    if (callback != null) {
                                        callback.onLoaded(result);
                                    }
                                } else {
                                    if (callback != null) {
                                        // For example, an invalid placement whose error is set
                                        // reports that error's code. Without an error, the
                                        // fallback code equals the result code,
                                        // UPDATE_STRATEGY_FAIL.
                                        callback.onFailed(result.fallbackErrorCode != null
                                                ? result.fallbackErrorCode : AdErrorCode.UPDATE_STRATEGY_FAIL);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(AdErrorCode.UPDATE_STRATEGY_FAIL);
                                }
                            }
                        }
                        return false;
                    }
                }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    /**
     * After reset, the pending continuation still clears the flag but finds no callback to call.
     */
    public void reset() {
        requesting = false;
        callback = null;
    }
}
