package com.jalnenor.net;

import common.http.ResponseParser;

import org.json.JSONObject;
import org.network.LoadResult;

import okhttp3.Response;

/**
 * Reads a game-center reply as one JSON object; a body that is not JSON gives no result.
 */
public class CommonResponse extends ResponseParser<JSONObject> {

    @Override
    public LoadResult<JSONObject> parser(Response response) {
        try {
            return new LoadResult<>(new JSONObject(response.body().string()));
        } catch (Exception e) {
            return null;
        }
    }
}
