/*
 * Request body that sends one JSON object. writeTo starts from the fields CommonParams produces
 * for the context, adds the caller's map on top and writes the result as UTF-8. getServerUrl joins
 * a base address from cloud config with the relative path given at construction.
 */
package com.jalnenor.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import core.cloud.CloudManager;
import net.request.ServerRequestBody;

import okio.BufferedSink;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRequest extends ServerRequestBody {
    private static final String TAG = "GameCenterNetManager";
    private Context mContext;
    private String mUri;
    private Map<String, String> mParams;

    public CommonRequest(Context context, String uri, Map<String, String> params) {
        this.mContext = context;
        this.mUri = uri;
        this.mParams = params;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        JSONObject json = new CommonParams(mContext).toJson();

        // A null or empty map sends only the common fields; a key already present is replaced by
        // the caller's value.
        if (!(mParams == null || mParams.isEmpty())) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                try {
                    // An entry that fails is printed and skipped; the remaining entries are still
                    // added.
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        sink.writeString(json.toString(), Util.UTF_8);
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/json");
    }

    @Override
    public String getServerUrl() {
        String baseUrl = CloudManager.getConfig("", "https://game-center.example");
        if (!TextUtils.isEmpty(baseUrl)) {
            Log.d(TAG, "获取云控地址为:" + baseUrl);
            // A slash is inserted only when the base lacks one, so a base with or without a
            // trailing slash gives the same path.
            return baseUrl + (baseUrl.endsWith("/") ? "" : "/") + mUri;
        }
        Log.d(TAG, "获取云控地址为空");
        // An empty config value falls back to the built-in host.
        return "https://game-center.example/" + mUri;
    }

    @Override
    public String getModuleName() {
        return "gamecenter";
    }
}
