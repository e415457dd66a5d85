/*
 * Static getters that read StarkSDK's StarkParameter afresh on every call, so their values follow
 * it once it is set. With no parameter, the URLs give "", the fake IPs and test id give null, and
 * the flags give false. getCommonParamsJson gathers the package, version, channel, SDK and device
 * fields into one JSON string for the request.
 */
package org.galvalor.stark.core.strategy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSDK;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

import core.net.NetworkTypeUtil;

/**
 * What a strategy request carries besides its placements: the server URLs, the app's and device's
 * common fields and the host's test settings. Each value has a default before StarkSDK.init.
 */
public final class ServerConfig {
    private static final String MODULE_NAME = "stark";

    private ServerConfig() {
    }

    private static StarkParameter parameter() {
        return StarkSDK.getStarkParameter();
    }

    public static boolean isOfflineMode() {
        return false;
    }

    public static String getServerUrlForSource5() {
        StarkParameter p = parameter();
        // An empty string rather than null when there is no parameter; the offer server URL below
        // behaves the same way.
        return p == null ? "" : p.getAdStrategyServerUrl();
    }

    public static String getServerUrlForSource15() {
        StarkParameter p = parameter();
        return p == null ? "" : p.getAdOfferServerUrl();
    }

    public static String getModuleName() {
        return MODULE_NAME;
    }

    public static String getContentType() {
        return "application/json";
    }

    /** The app's and device's fields, as JSON text; "{}" when they can't be read. */
    public static String getCommonParamsJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            StarkParameter p = parameter();
            json.put("pkg", context.getPackageName());
            // getPackageInfo can throw NameNotFoundException; the catch below then keeps only the
            // fields put before it, here just "pkg".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("vc", info.versionCode);
            // The host's version name wins over the installed package's; without a parameter, the
            // package's own is used.
            json.put("vn", p != null ? p.getAppVersionName() : info.versionName);
            json.put("channel", p == null ? "" : p.getChannelId());
            json.put("productId", p == null ? "" : p.getProductId());
            json.put("productTag", StarkSDK.getProductTag(context));
            json.put("sdkVc", StarkSDK.getSdkVersionCode());
            json.put("os", "android");
            json.put("osVc", Build.VERSION.SDK_INT);
            json.put("model", Build.MODEL);
            json.put("locale", Locale.getDefault().toString());
        } catch (Exception ignored) {
            // the fields read so far are sent
        }
        // Fields are put in this order, so a failure partway still sends everything put above the
        // failing line.
        return json.toString();
    }

    public static Object getNetworkType(Context context) {
        // Passed on as whatever NetworkTypeUtil returns, hence the Object type.
        return NetworkTypeUtil.getNetworkType(context);
    }

    public static long getLocalTime() {
        return System.currentTimeMillis();
    }

    public static String getLocalZone() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isCoppaEnabled() {
        StarkParameter p = parameter();
        return p != null && p.isCOPPA();
    }

    public static String getFakeIp() {
        StarkParameter p = parameter();
        // Null rather than "" without a parameter, as for the second fake IP and the test id.
        return p == null ? null : p.getFakeIp();
    }

    public static String getFakeEIp() {
        StarkParameter p = parameter();
        return p == null ? null : p.getFakeEIp();
    }

    public static boolean isAdTest() {
        StarkParameter p = parameter();
        // True only when a parameter exists and turns strategy debugging on.
        return p != null && p.isStarkStrategyDebug();
    }

    public static String getTestPositionId() {
        StarkParameter p = parameter();
        return p == null ? null : p.getTestAdId();
    }
}
