/*
 * Looks up a placement's strategy in order: the memory cache, then the database cache (promoting a
 * hit into memory), then the strategy server. The server is called on a pooled thread, and the
 * lookup waits at most StarkRemoteConfig's timeout. A good server answer is written to both
 * caches. Any other outcome becomes a ResCode, attached either to a strategy built from the
 * default strategy's source tags or to an empty placement. The caller's thread blocks for up to
 * the timeout.
 */
package org.galvalor.stark.core.strategy;

import android.content.Context;
import android.text.TextUtils;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.loader.DatabaseStrategyCache;
import org.galvalor.stark.core.loader.MemoryStrategyCache;
import org.galvalor.stark.core.loader.RemoteStrategyLoader;
import org.galvalor.stark.core.loader.ResCode;
import org.galvalor.stark.core.loader.SourceTagStrategyLoader;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Finds a placement's strategy: in memory, else in the database, else from the strategy server
 * (within the configured time), else built from the default strategy's source tags.
 */
public class StrategyManager {
    private static volatile StrategyManager instance;
    /**
     * A cached pool gives each remote call its own thread. The call keeps running after its wait
     * times out, since the Future is not cancelled.
     */
    private final ExecutorService remoteExecutor = Executors.newCachedThreadPool();

    public static StrategyManager getInstance() {
        if (instance == null) {
            synchronized (StrategyManager.class) {
                if (instance == null) {
                    instance = new StrategyManager();
                }
            }
        }
        return instance;
    }

    private StrategyManager() {
    }

    /**
     * Runs in the background. A server failure comes back as the default strategy's placement
     * with the failure as its error (an unusable default strategy keeps its own), or, without a
     * default strategy, as a placement holding only the error.
     */
    public AdPlacementInfo requestStrategy(final Context context, final String placementId, String defaultStrategy) {
        // One id per lookup, passed to every loader and set on the failed placement.
        final String requestId = UUID.randomUUID().toString();

        AdPlacementInfo info = get(MemoryStrategyCache.getInstance().getStrategies(context, requestId, placementId), placementId);
        // A cached strategy is used only when it has offers to load and is within its interval.
        if (info != null && info.isValid(requestId)) {
            return info;
        }

        info = get(DatabaseStrategyCache.getInstance().getStrategies(context, requestId, placementId), placementId);
        if (info != null && info.isValid(requestId)) {
            MemoryStrategyCache.getInstance().putStrategy(context, placementId, info);
            return info;
        }

        ResCode failure;
        try {
            Future<Map<String, AdPlacementInfo>> remote = remoteExecutor.submit(new Callable<Map<String, AdPlacementInfo>>() {
                @Override
                public Map<String, AdPlacementInfo> call() {
                    return RemoteStrategyLoader.getInstance().getStrategies(context, requestId, placementId);
                }
            });
            // Blocks up to the timeout; running out throws TimeoutException, which is mapped to
            // 3209 below.
            Map<String, AdPlacementInfo> strategies = remote.get(StarkRemoteConfig.getAdStrategyTimeoutMs(), TimeUnit.MILLISECONDS);
            info = get(strategies, placementId);
            if (info != null && info.error == null) {
                // The whole response map is cached, so other placements it carries are stored too;
                // an answer carrying an error is not cached.
                MemoryStrategyCache.getInstance().putStrategies(context, strategies);
                DatabaseStrategyCache.getInstance().putStrategies(context, strategies);
                return info;
            }
            // No entry for the placement gives 3203; otherwise the server's own error is kept.
            failure = info != null ? info.error : new ResCode("3203");
        } catch (ExecutionException e) {
            // A ResCode thrown inside the loader arrives wrapped and is unwrapped here; any other
            // cause gives 3211.
            failure = e.getCause() instanceof ResCode ? (ResCode) e.getCause() : new ResCode("3211");
        } catch (TimeoutException e) {
            failure = new ResCode("3209");
        } catch (Throwable e) {
            failure = new ResCode("3211");
        }

        // With failure code 3008, the current info is returned with its error. That is the
        // server's entry when the server answered, or the database entry from above when the
        // loader threw that code.
        if (info != null && "3008".equals(failure.code)) {
            return info;
        }
        if (!TextUtils.isEmpty(defaultStrategy)) {
            // The placement id and the default strategy form a one-entry map for the source-tag
            // loader.
            AdPlacementInfo fallback = get(SourceTagStrategyLoader.getInstance().loadFromSourceTags(context, requestId,
                    Collections.singletonMap(placementId, defaultStrategy)), placementId);
            if (fallback != null) {
                if (fallback.error == null) {
                    fallback.error = failure;
                }
                return fallback;
            }
        }
        // Reached without a default strategy, or when the source tags yield no entry for this
        // placement. The placement has no echelons, so isValid() is false for it.
        AdPlacementInfo failed = new AdPlacementInfo(placementId);
        failed.setRequestId(requestId);
        failed.error = failure;
        return failed;
    }

    private static AdPlacementInfo get(Map<String, AdPlacementInfo> strategies, String placementId) {
        return strategies == null ? null : strategies.get(placementId);
    }
}
