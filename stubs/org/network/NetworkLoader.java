/*
 * Stand-in for the maker's network module (not served by any registry): posts a ServerRequestBody
 * to its URL with OkHttp and parses the reply. Never returns null and never throws.
 */
package org.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import common.http.ResponseParser;
import net.request.ServerRequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkLoader<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final ServerRequestBody body;
    private final ResponseParser<T> parser;

    public NetworkLoader(Context context, ServerRequestBody body, ResponseParser<T> parser) {
        this.body = body;
        this.parser = parser;
    }

    /** The flag's meaning is not known; it is accepted and ignored. */
    public NetworkLoader(Context context, ServerRequestBody body, ResponseParser<T> parser, boolean flag) {
        this(context, body, parser);
    }

    public LoadResult<T> load() {
        try {
            Request request = new Request.Builder().url(body.getServerUrl()).post(body).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return new LoadResult<>(-1, null);
                }
                LoadResult<T> result = parser.parser(response);
                return result != null ? result : new LoadResult<T>(-3, null);
            }
        } catch (IOException e) {
            return new LoadResult<>(-2, null);
        } catch (Exception e) {
            return new LoadResult<>(-3, null);
        }
    }

    /** Loads in the background, then answers on the main looper. */
    public void execute(final ResponseCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final LoadResult<T> result = load();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.status == 0) {
                            callback.onFinished(result);
                        } else {
                            callback.onFail(new IOException("load failed with status " + result.status));
                        }
                    }
                });
            }
        });
    }
}
