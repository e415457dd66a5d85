/*
 * Fetches strategies from the server, or from a local file or asset when ServerConfig reports
 * offline mode, and turns failures into ResCode errors. loadWithType splits placements into closed
 * and open ones, requests only the open ones through requestStrategies, and fills in error entries
 * for the closed ones. requestStrategies picks the source, maps the loader status and the parsed
 * result to codes, and returns the parsed placement map. The checked ResCode leaves loadWithType
 * unwrapped through sneakyThrow, although loadWithType declares no checked exceptions.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;

import common.io.FileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.network.LoadResult;
import org.network.NetworkLoader;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.strategy.ServerConfig;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;
import org.galvalor.stark.core.strategy.model.AdResult;
import org.galvalor.stark.core.util.JsonListUtils;
import org.galvalor.stark.openapi.StarkSDK;

public class RemoteStrategyLoader extends AdActivityProvider {
    protected static String cacheTag = "";

    private final static String assetPath = "", nativeAssetPath = "";

    private static volatile RemoteStrategyLoader instance;

    public static RemoteStrategyLoader getInstance() {
        if (instance == null) {
            synchronized (RemoteStrategyLoader.class) {
                if (instance == null) {
                    instance = new RemoteStrategyLoader();
                }
            }
        }

        return instance;
    }

    // 禁止外部实例化
    private RemoteStrategyLoader() {}

    @Override
    public Map<String, AdPlacementInfo> getStrategies( Context context,  String trigger,  String... placementKeys) {
        // 请求普通策略
        return loadWithType(context, trigger, "5", placementKeys);
    }

    @Override
    public Map<String, AdPlacementInfo> getAdvancedStrategies( Context context, String trigger, String... placementKeys) {
        // 请求增强版策略
        return loadWithType(context, trigger, "15", placementKeys);
    }

    /**
     * 策略请求，在策略请求前，会过滤出已经被关闭的广告位；策略请求后，将未被请求但已被关闭的位置填充错误码.
     * @param trigger 触发策略的一串码
     * @param type 策略请求的类型字段
     * @param placementKeys 请求的广告位ID
     */
    private Map<String, AdPlacementInfo> loadWithType( Context context,
             String trigger,
             String type,
             String placementKeys[]) {
        try {
            // Normal requests ("5") fail at once with 3212 in debug mode or when the advanced
            // strategy switch is off. Advanced requests ("15") skip this check.
            if ("5".equals(type) && (StarkSDK.isStarkDebug() || !StarkRemoteConfig.isAdvancedStrategyOn())) {
                throw new ResCode("3212");
            }

            // 已被关闭的广告位   错误码：3008
            List<String> closedPlacements = new ArrayList<>();
            // 没有没禁用的广告位
            List<String> openPlacements = new ArrayList<>();

            for (String placementKey : placementKeys) { // 过滤掉禁用的广告位
                if (StarkSDK.isAdPositionClosed(context, placementKey)) {
                    closedPlacements.add(placementKey);
                } else {
                    openPlacements.add(placementKey);
                }
            }

            // 请求成功，且开关状态正常的广告位的策略
            Map<String, AdPlacementInfo> placementInfoList = new HashMap<>();
            // When every placement is closed, no request is made and the result holds only error
            // entries.
            if (openPlacements.size() > 0) {
                placementInfoList.putAll(requestStrategies(context, trigger, type, openPlacements.toArray(new String[0])));
            }

            // Closed entries are written after the response, so they win on a shared key. Each one
            // carries the trigger as request id and code 3008: keys A (open) and B (closed) give A
            // from the server and B with 3008.
            for (String placementKey : closedPlacements) {  // 填充关闭了的广告位
                AdPlacementInfo placementInfo = new AdPlacementInfo(placementKey);
                placementInfo.setRequestId(trigger);
                placementInfo.error = new ResCode("3008");

                placementInfoList.put(placementKey, placementInfo);
            }

            return placementInfoList;
        } catch (Throwable thrown) {
            // Any Throwable, including the checked ResCode, is rethrown unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 该方法不会过滤已经被关闭的广告位，在使用时，需要在其他地方实现相关过滤内容.
     * <p/>
     * 此为策略请求的具体实现，使用 {@param type} 区分策略请求的类型.
     *
     * @param context       上下文
     * @param trigger       AA串
     * @param type          区分普通版与增强版的策略请求
     * @param placementKeys 请求的广告位ID
     * @return 策略信息
     * @throws ResCode 策略请求的过程中会发生的错误情况.
     */
    private Map<String, AdPlacementInfo> requestStrategies( Context context,
                                                             String trigger,
                                                             String type,
                                                             String placementKeys[])
            throws ResCode {

        // 根据加载方式的不同采用不同的加载器
        LoadResult<AdResult> loadResult;
        // Offline data is parsed with trigger "-1" and the full key list. Online requests go
        // through NetworkLoader with an AdResponseParser built from the same keys, which tags
        // results with "3".
        if (ServerConfig.isOfflineMode()) {
            // 强制使用离线模式时采用离线请求方式
            String data = readLocalConfig(context, type);

            loadResult = AdResponseParser.parseResponse(JsonListUtils.toArrayList(placementKeys), data, "-1");
        } else {
            // 正常请求策略
            AdRequestBody requestBody = new AdRequestBody(context, trigger, type, placementKeys);
            loadResult = new NetworkLoader<>(context, requestBody, new AdResponseParser(placementKeys), false).load();
        }

        // 判断中的 switch 使用 break 确保最后能走到LoadResult非空判断
        AdResult adResult = loadResult.data;
        // Non-zero loader statuses become errors: -1 gives 3210, -2 gives 3209, and any other
        // value gives 3211. Only status 0 reaches the checks below.
        switch (loadResult.status) {
            case 0:
                break;
            case -1:
                throw new ResCode("3210");
            case -2:
                throw new ResCode("3209");
            default:
                throw new ResCode("3211");
        }

        // This also covers offline reads where nothing could be read, because parseResponse yields
        // null data for a null string.
        if (adResult == null) {
            throw new ResCode("3203");
        }

        // A server-side failure is rethrown with the server's own code and message.
        if (adResult.isFailed()) {
            throw new ResCode(adResult.getCode() + "", adResult.getMsg());
        }

        return adResult.getPlacementInfos();
    }

    /**
     * Returns the config text for the strategy type, trying the app file first and then the asset
     * at the same path; "15" selects the native path. Returns null when neither can be opened or
     * reading fails.
     */
    private String readLocalConfig( Context context,  String adStrategyType) {
        String localPath = assetPath;
        if ("15".equals(adStrategyType)) {
            localPath = nativeAssetPath;
        }

        // 首先尝试从本地文件中读取
        InputStream in = null;
        try {
            in = new FileInputStream(FileUtils.getFile(context, localPath));
        } catch (FileNotFoundException e) {
            // ignore
        }

        // 本地文件不存在时读取Assets中的数据
        if (in == null) {
            try {
                in = context.getAssets().open(localPath);
            } catch (IOException e) {
                // ignore
            }
        }

        String data = null;
        try {
            if (in != null) {
                data = readStream(in);
            }
        } catch (IOException e) {
            // ignore
        }

        return data;
    }

    private static String readStream( InputStream input) throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        // Lines are read while the reader reports ready and are joined without line separators.
        while (reader.ready()) {
            output.append(reader.readLine());
        }

        try {
            reader.close();
        } catch (IOException e) {
            // ignore
        }

        try {
            input.close();
        } catch (IOException e) {
            // ignore
        }

        return output.toString();
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
