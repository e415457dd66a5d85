/*
 * Builds the JSON body of an ad request and tells the request layer where and how to send it. The
 * constructor joins the position ids and assembles the JSON once, from the common parameters in
 * ServerConfig plus per-request fields. writeTo serializes that object as UTF-8, while
 * getServerUrl, getModuleName and contentType supply the target and media type.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import okio.BufferedSink;
import net.request.ServerRequestBody;
import okhttp3.MediaType;
import okhttp3.internal.Util;

import org.json.JSONObject;
import org.galvalor.stark.core.strategy.ServerConfig;
import org.galvalor.stark.core.util.JsonListUtils;

public class AdRequestBody extends ServerRequestBody {
    private String sourceType;
    private String adPositionIds;
    private JSONObject requestJson;
    private String requestId;
    private Context context;

    public AdRequestBody(Context context, String requestId, String sourceType, String... posIds) {
        this.context = context;
        this.requestId = requestId;
        this.sourceType = sourceType;
        // Several position ids travel in the single "adpid" field, joined with a comma separator.
        adPositionIds = JsonListUtils.join(",", posIds);

        // Built last because buildRequestJson reads context, requestId and adPositionIds, which
        // must already be set.
        requestJson = buildRequestJson();
    }

    @Override
    public String getServerUrl() {
        // Only source types "15" and "5" have a server URL; any other value yields an empty
        // string.
        switch (sourceType) {
            case "15":
                return ServerConfig.getServerUrlForSource15();
            case "5":
                return ServerConfig.getServerUrlForSource5();
        }
        return "";
    }

    @Override
    public String getModuleName() {
        return ServerConfig.getModuleName();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(ServerConfig.getContentType());
    }

    @Override
    public void writeTo(BufferedSink body) throws IOException {
        // A failed build in the constructor leaves requestJson null, so it is rebuilt here. If that
        // also fails, the request fails with an IOException instead of going out empty.
        JSONObject json = requestJson == null ? buildRequestJson() : requestJson;
        if (json == null) {
            throw new IOException("Failed to build request body");
        }
        body.writeString(json.toString(), Util.UTF_8);
    }

    /**
     * Starts from the common-parameter JSON and adds the request fields. Exceptions are swallowed:
     * if the common JSON cannot be parsed the result is null, and if a later put fails the partly
     * filled object is returned. putOpt skips null values, so a null test position id, for
     * example, leaves out "testposid".
     */
    private JSONObject buildRequestJson() {
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject(ServerConfig.getCommonParamsJson(context));
            requestJson.putOpt("adpid", adPositionIds);
            requestJson.putOpt("net", ServerConfig.getNetworkType(context));
            requestJson.putOpt("localTime", ServerConfig.getLocalTime());
            requestJson.putOpt("localZone", ServerConfig.getLocalZone());
            requestJson.putOpt("requestId", requestId);
            requestJson.putOpt("COPPA", ServerConfig.isCoppaEnabled() ? "1" : "0");

            String fakeEIp = ServerConfig.getFakeEIp();
            if (!TextUtils.isEmpty(fakeEIp)) {
                requestJson.putOpt("fakeEIp", fakeEIp);
            }
            String fakeIp = ServerConfig.getFakeIp();
            if (!TextUtils.isEmpty(fakeIp)) {
                requestJson.putOpt("fakeIp", fakeIp);
            }

            requestJson.putOpt("ad_test", ServerConfig.isAdTest() ? "1" : "0");
            String testPosId = ServerConfig.getTestPositionId();
            requestJson.putOpt("testposid", testPosId);
        } catch (Exception e) {
        }
        return requestJson;
    }
}
