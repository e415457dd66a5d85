package com.tools.athene;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import core.api.ApiClient;
import core.api.ApiResult;
import core.api.RequestBuilder;
import core.device.DeviceStatus;
import core.net.NetworkTypeUtil;
import core.stats.StatsListener;
import core.stats.StatsReporter;
import core.web.DefaultUserAgent;
import core.web.UrlOpener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Resolves a campaign URL, then opens the Play Store, the API server's target or a browser,
 * reporting each step through AnalyticsReporter. The callback's result codes are 0 when the market
 * was opened, 2 when the URL opened elsewhere, -1 on failure and -2 when cancelled.
 */
public class AdJumpHandler implements UrlResolver.ResultCallback {

    /**
     * Global application context.
     */
    private static Context appContext;
    /**
     * Source value of the last launched campaign.
     */
    private String referrerUrl = "";

    /**
     * Runs the background requests to the ad API server.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Callback of the current campaign.
     * 用于区分，当前归因上报来自哪个活动，进行相应的回调
     */
    private InstallCallback callback;
    /**
     * AdCampaign information
     */
    private AdCampaign campaign;

    /**
     * Stores callback and current handling timestamp pair.
     * 主要是为了处理所有请求完成之前，外部调用了 cancelCallback，所以就用Map进行了保存，进行仔细地控制
     */
    private static final HashMap<InstallCallback, Long> callbackTimes = new HashMap<>();
    /**
     * Stores callback and its pending background task.
     */
    private static final HashMap<InstallCallback, Future<?>> pendingFutures = new HashMap<>();

    /**
     * Listener stats callback.
     */
    private static StatsListener statsListener;

    /**
     * network availability
     */
    private boolean networkAvailable = false;
    /**
     * Current network type
     */
    private byte networkType = 0;


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Only the first non-null context is kept, stored as its application context, so no Activity
     * is held by the static field. With it, MonitorReceiver is registered once: from Android 8 a
     * manifest receiver gets no implicit package broadcasts, and below that the manifest's one does.
     */
    public AdJumpHandler(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addDataScheme("package");
                appContext.registerReceiver(new MonitorReceiver(), filter);
            }
        }
    }

    /**
     * Async Listener stats.
     *
     * @return Listener of stats.
     */
    public static StatsListener getStatsListener() {
        return statsListener;
    }

    /**
     * clear the callback
     */
    public void clearCallback() {
        // A background request that is still running reads null here, so it neither opens anything
        // nor notifies. Its entries in the static maps remain until cancelCallback.
        this.callback = null;
    }

    /**
     * Resolves the campaign URL and reports the result to {@code callback}.
     * 处理，自动根据 referrer 做出相应处理
     */
    public void launch(AdCampaign campaign, InstallCallback callback) {

        if (null != campaign) {
            referrerUrl = campaign.getSource();
        }

        //开始处理
        StatsReporter.recordEvent(appContext, 21);

        // With no campaign or no URL nothing is resolved, and the callback gets -1 at once.
        if (campaign != null && !TextUtils.isEmpty(campaign.getUrl())) {
            // These values are captured for the redirect report. Later steps read the network
            // state again.
            networkType = NetworkTypeUtil.getNetworkType(appContext);
            networkAvailable = DeviceStatus.isNetworkAvailable(appContext);
            // Marks the package as pending so MonitorReceiver can match a later install to this
            // session.
            AnalyticsReporter.saveLogInfo(appContext, campaign);
            // Analyzing URL
            StatsReporter.recordEvent(appContext, 22);

            // Callback and campaign are instance fields, so a second launch on the same handler
            // replaces them for any resolution still in progress.
            this.callback = callback;
            this.campaign = campaign;

            UrlResolver urlResolver = new UrlResolver();
            urlResolver.setUserAgent(AdJumpHandler.getUserAgent(appContext));
            urlResolver.setCallback(this);
            // The second argument is true only for jump type 4 campaigns whose market URL resolves
            // to an activity.
            urlResolver.resolve(campaign.getUrl(), AdJumpHandler.canOpenMarket(appContext, campaign));
            return;
        }

        // no url case
        if (callback != null) {
            callback.onResult(-1, "");
        }
    }

    public static String getUserAgent(Context context) {
        String userAgent = WebViewUserAgent.getUserAgent(context);
        return TextUtils.isEmpty(userAgent) ? DefaultUserAgent.getDefault() : userAgent;
    }


    @Override
    public void onWarning(String reason) {
    }

    @Override
    public void onSuccess(String orgUrl) {
        // Only forwards the original URL. No result code is delivered here.
        if (callback != null) {
            callback.onResolved(orgUrl);
        }
    }

    @Override
    public void onRedirect(String redirectUrl) {
        AnalyticsReporter.reportAnalyzeSuccess(campaign.sessionId, campaign.getPackageName(), campaign.getUrl(), redirectUrl, networkType, networkAvailable);
        // Stats
        StatsReporter.recordEvent(appContext, 23);
        // Both a redirect and an error continue into handleResult, so an error still acts on the
        // URL that was reached.
        handleResult(redirectUrl);
    }

    @Override
    public void onError(String destUrl, Exception e, int errCode) {
        AnalyticsReporter.reportAnalyzeFailure(campaign.sessionId, campaign.getPackageName(), campaign.getUrl(), destUrl, e != null ? e.getMessage() : "", errCode, NetworkTypeUtil.getNetworkType(appContext),
                DeviceStatus.isNetworkAvailable(appContext));
        handleResult(destUrl);
    }

    /**
     * Evaluates the resolved url and decides how to jump.
     *
     * @param destUrl      Handling URL.
     */
    private void handleResult(final String destUrl) {
        byte networkType = NetworkTypeUtil.getNetworkType(appContext);
        boolean networkAvailable = DeviceStatus.isNetworkAvailable(appContext);
        boolean inBackground = DeviceStatus.isInBackground(appContext);
        try {
            // Checks configuration
            if (TextUtils.isEmpty(destUrl)) {
                if (callback != null) {
                    callback.onResult(-1, "");
                }
                return;
            }

            // A market URL is first opened in the Play Store app. Only if that fails does the flow
            // fall through to the jump-type handling below.
            final boolean isTransitionUrl = UrlResolver.isMarketUrl(destUrl);
            int action = campaign.getJumpType();
            AnalyticsReporter.reportJumpInfo(campaign.sessionId, campaign.getPackageName(), campaign.getUrl(), destUrl,
                    isTransitionUrl, extractReferrer(destUrl), networkType, networkAvailable, action, inBackground);
            // Checks URL scheme
            if (isTransitionUrl) {
                // Without a callback, a market URL is reported but never opened.
                if (callback == null) {
                    return;
                }

                if (openIntent(appContext, destUrl, true)) {
                    callback.onResult(0, destUrl);

                    AnalyticsReporter.reportJumpGp(campaign.sessionId, campaign.getPackageName(), campaign.getUrl(), destUrl,
                            extractReferrer(destUrl), networkType, networkAvailable, true, "schema", inBackground);
                    return;
                }
                AnalyticsReporter.reportJumpGp(campaign.sessionId, campaign.getPackageName(), campaign.getUrl(), destUrl,
                        extractReferrer(destUrl), networkType, networkAvailable, false, "schema", inBackground);
            }

            int jumpType = campaign.getJumpType();
            // Jump type 1 asks the API server, and 4 opens the campaign's market URL. Any other
            // type opens destUrl through UrlOpener or reports -1.
            boolean askApiServer = jumpType == 1;
            if (askApiServer) {
                // For this route the result arrives later, on an executor thread.
                submitRequest(destUrl, networkType, networkAvailable, inBackground);
            } else {
                if (jumpType == 4) {
                    openMarketUrl(destUrl, campaign.getMarketUrl());
                } else {
                    notifyFallback(callback, destUrl);
                }
            }
        } catch (Exception e) {
            AnalyticsReporter.reportJumpEx(campaign.sessionId, campaign.getPackageName(), campaign.getUrl(), destUrl, e.getMessage(), networkType, networkAvailable);
            // notifyFailure only reaches callbacks registered by submitRequest, so an exception
            // before that point delivers no result.
            notifyFailure(callback);
        }
    }

    /**
     * Resolves the URL through the API server in the background and reports
     * the outcome to the pending callback.
     *
     * @param destUrl         Handling URL.
     * @param networkType     Network type in this session.
     * @param networkAvailable Network availability in this session.
     * @param inBackground    Background state in this session.
     */
    private void submitRequest(final String destUrl, final byte networkType,
                               final boolean networkAvailable, final boolean inBackground) {
        // Entries are keyed by the callback object, so reusing a callback replaces its earlier
        // time and future. The entry is made before the task runs, so a quick answer finds it.
        final InstallCallback pending = callback;
        if (pending != null) {
            synchronized (callbackTimes) {
                callbackTimes.put(pending, System.currentTimeMillis());
            }
        }
        // The task reads the campaign field when it runs, not when it is submitted.
        Future<?> future = executor.submit(new Runnable() {//后台进行数据请求的查询
            @Override
            public void run() {
                // Stats
                StatsReporter.recordEvent(appContext, 29);

                // Queries the API server.
                RequestBuilder builder = new RequestBuilder();

                if (campaign != null) {
                    builder.setPackageName(campaign.getPackageName());
                    builder.setExtraInfo(campaign.getExtraInfo());
                    builder.setUrl(destUrl);
                }

                ApiResult result = new ApiClient(AdJumpHandler.appContext, builder).execute();
                String redirectUrl = result == null ? "" : result.url;

                // For the report, a transition also needs result code 1. The branch below checks
                // only the URL.
                boolean isTransitionUrl = result != null && result.code == 1 && UrlResolver.isMarketUrl(redirectUrl);

                AnalyticsReporter.reportJumpInfoWeb(campaign.sessionId, campaign.getPackageName(), destUrl, redirectUrl,
                        isTransitionUrl, networkType, networkAvailable, result);

                if (pending != null && callback != null) {
                    if (UrlResolver.isMarketUrl(redirectUrl)) {
                        // Records whether the market URL carries a referrer.
                        boolean hasReferrer = hasReferrer(appContext, redirectUrl);
                        StatsReporter.recordEvent(appContext, hasReferrer ? 35 : 36);
                        boolean success = false;

                        // Only opens the market while the callback is still pending.
                        synchronized (callbackTimes) {
                            // Opening while holding the lock, and only while the entry exists,
                            // means a concurrent cancelCallback either prevents the jump or runs
                            // after it.
                            if (callbackTimes.containsKey(pending)) {
                                success = openIntent(appContext, redirectUrl, true);
                            }
                        }

                        if (success) {
                            AnalyticsReporter.reportJumpGp(campaign.sessionId, campaign.getPackageName(), destUrl, redirectUrl,
                                    extractReferrer(redirectUrl), networkType, networkAvailable, true, "webview", inBackground);
                            notifyResult(pending, redirectUrl, 0);
                        } else {
                            // On failure, a market URL built from the package name is tried, then
                            // the browser. The callback gets -1 only if both fail.
                            if (!tryDirectJump(campaign.getUrl(), inBackground, pending)) {
                                notifyFailure(pending);
                            }
                            AnalyticsReporter.reportJumpGp(campaign.sessionId, campaign.getPackageName(), destUrl, redirectUrl,
                                    extractReferrer(redirectUrl), networkType, networkAvailable, false, "webview", inBackground);
                        }
                    } else {
                        if (!tryDirectJump(campaign.getUrl(), inBackground, pending)) {
                            notifyFailure(pending);
                        }
                    }
                }
            }
        });

        if (pending != null) {
            synchronized (callbackTimes) {
                // A task that already answered removed its entry; its future is not kept then.
                if (callbackTimes.containsKey(pending)) {
                    pendingFutures.put(pending, future);
                }
            }
        }
    }

    private void openMarketUrl(String destUrl, String marketUrl) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            if (this.callback != null) {
                this.callback.onResult(0, marketUrl);
            }
        } catch (Exception e) {
            // If no activity can take the market URL, destUrl is opened instead, or -1 is
            // reported.
            notifyFallback(this.callback, destUrl);
        }

    }

    /**
     * Fall back. Tries to open {@code destUrl}, otherwise reports failure.
     *
     * @param callback   Listener in client side.
     * @param destUrl         URL to open.
     */
    private void notifyFallback(InstallCallback callback, String destUrl) {
        if (callback == null) {
            return;
        }

        boolean direct = true;

        // Result 2 when destUrl opens through UrlOpener. Otherwise -1, including when no campaign
        // is set.
        if (campaign != null && !TextUtils.isEmpty(destUrl) && UrlOpener.openUrl(appContext, destUrl)) {
            callback.onResult(2, destUrl);
            direct = false;
        }

        if (direct) {
            callback.onResult(-1, "");
        }
    }

    /**
     * 是否可以跳转至应用市场
     */
    public static boolean canOpenMarket(Context context, AdCampaign adCampaign) {
        // True only for jump type 4 whose market URL resolves to at least one activity. Any
        // exception counts as no match.
        if (context == null || adCampaign == null) {
            return false;
        }
        if (adCampaign.jumpType != 4) {
            return false;
        }

        List<ResolveInfo> resolveInfoList = null;

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(adCampaign.getMarketUrl()));
            resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(intent,
                            PackageManager.GET_RESOLVED_FILTER);
        } catch (Exception e) {
            // 按理不应该出现
        }
        return !(resolveInfoList == null || resolveInfoList.size() <= 0);
    }

    /**
     * Opens intent. Optionally the intent is restricted to the Play Store.
     *
     * @param context    Application environment.
     * @param url        Intent information.
     * @param marketOnly Whether to open the URL in the Play Store only.
     * @return Status.
     */
    private static boolean openIntent(Context context, String url,
                                      boolean marketOnly) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (marketOnly) {
            // Restricting to the Play Store package makes startActivity throw when it is absent,
            // which returns false here.
            intent.setPackage("com.android.vending");
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasReferrer(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            return !TextUtils.isEmpty(uri.getQueryParameter("referrer"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String extractReferrer(String url) {
        try {
            Uri uri = Uri.parse(url);
            String referrer = uri.getQueryParameter("referrer");
            // Returns the string "null" rather than null, so reports always carry a value. A query
            // containing referrer=abc gives "abc".
            return TextUtils.isEmpty(uri.getQueryParameter("referrer")) ? "null" : referrer;
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Tries a Play Store URL built from the package name first (result 0), then destUrl through
     * UrlOpener (result 2). Returns false on failure or any exception, so the caller reports -1.
     */
    private boolean tryDirectJump(String destUrl, boolean inBackground, InstallCallback callback) {

        try {
            byte networkType = NetworkTypeUtil.getNetworkType(appContext);
            boolean networkAvailable = DeviceStatus.isNetworkAvailable(appContext);

            if (appContext == null || campaign == null) {
                AnalyticsReporter.reportJumpGp(campaign.sessionId, campaign.getPackageName(), destUrl, destUrl, "null",
                        networkType, networkAvailable, false, "fail", inBackground);
                return false;
            }

            if (!TextUtils.isEmpty(campaign.getPackageName())) {
                // Builds a market URL from the package name
                StatsReporter.recordEvent(appContext, 34);

                String goal = UrlOpener.buildMarketUrl(campaign.getPackageName());

                if (!TextUtils.isEmpty(goal) && openIntent(appContext, goal, true)) {
                    AnalyticsReporter.reportJumpGp(campaign.sessionId, campaign.getPackageName(), campaign.getUrl(), goal, "100000",
                            networkType, networkAvailable, true, "make", inBackground);
                    notifyResult(callback, campaign.getUrl(), 0);
                    return true;
                }
            }

            boolean success = UrlOpener.openUrl(appContext, destUrl);
            if (success) {
                notifyResult(callback, destUrl, 2);
                AnalyticsReporter.reportJumpGp(campaign.sessionId, campaign.getPackageName(), campaign.getUrl(), "", "null",
                        networkType, networkAvailable, true, "browser", inBackground);
                return true;
            } else {
                AnalyticsReporter.reportJumpGp(campaign.sessionId, campaign.getPackageName(), destUrl, destUrl, "null",
                        networkType, networkAvailable, false, "fail", inBackground);
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Helper method to notify client on process failure.
     *
     * @param callback Listener to be triggered.
     */
    private void notifyFailure(InstallCallback callback) {
        synchronized (callbackTimes) {
            // The entry is removed after delivery, so each callback is notified at most once,
            // whether by a result, a failure or a cancel.
            if (callbackTimes.containsKey(callback)) {
                callback.onResult(-1, "");

                callbackTimes.remove(callback);
                pendingFutures.remove(callback);
            }
        }
    }

    /**
     * Helper method to notify client when the process succeeded.
     *
     * @param callback Listener to be trigger.
     * @param referrer URL passed to the callback.
     * @param type     Result type passed to the callback.
     */
    private void notifyResult(InstallCallback callback, String referrer, int type) {
        synchronized (callbackTimes) {
            if (callbackTimes.containsKey(callback)) {
                callback.onResult(type, referrer);

                callbackTimes.remove(callback);
                pendingFutures.remove(callback);
            }
        }
    }

    /**
     * Cancels the pending task of the given callback and notifies it with -2 if it is still pending.
     *
     * @param callback Listener to be cancelled.
     */
    public static void cancelCallback(InstallCallback callback) {
        synchronized (callbackTimes) {
            Future<?> target = pendingFutures.get(callback);
            if (target != null) {
                // cancel(true) interrupts the task if it is running. -2 with a null URL is sent
                // only while the callback is still registered.
                target.cancel(true);
                pendingFutures.remove(callback);
            }

            if (callbackTimes.containsKey(callback)) {
                callback.onResult(-2, null);
                callbackTimes.remove(callback);
            }
        }
    }

    /**
     * Starts with given request option.
     *
     * @param context Application environment.
     * @param campaign CampaignInfo
     */
    public static void openActivity(Context context, AdCampaign campaign) {
        // The campaign travels as a Serializable extra under "AtheneAdCampaign". NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent(context, AdActivityProvider.getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AtheneAdCampaign", campaign);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
