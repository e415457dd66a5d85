/*
 * Stand-in for the maker's cloud-config client (not served by any registry). There is no cloud
 * server: values come from the asset file cloud_config.json that the host ships
 * ({"module": {"attributeId": "value", ...}, ...}) and from update(), and listeners hear of each
 * update of their module.
 */
package core.cloud;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.homeplanet.channel.AdActivityProvider;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import analytics.status.StatusCollectors;
import org.alex.analytics.AnalyticsLoggers;

public final class CloudManager {
    public static final String CONFIG_ASSET = "cloud_config.json";
    private static final String PREFS = "cloud_manager";

    public interface CloudAttributeListener {
        void onCloudAttributeUpdated(String module, Map<String, String> attrs);
    }

    public interface AttributeUpdateListener extends CloudAttributeListener {
    }

    private static final class Registration {
        final CloudAttributeListener listener;
        final List<String> modules;

        Registration(CloudAttributeListener listener, String[] modules) {
            this.listener = listener;
            this.modules = modules == null ? new ArrayList<String>() : Arrays.asList(modules);
        }
    }

    private static Context sContext;
    private static final Map<String, String> sValues = new ConcurrentHashMap<>();
    private static final Set<String> sModules = new LinkedHashSet<>();
    private static final List<Registration> sListeners = new CopyOnWriteArrayList<>();
    private static final List<StatusCollectors.StatusCollector> sCollectors = new CopyOnWriteArrayList<>();

    private CloudManager() {
    }

    /** Keeps the application context and loads the host's cloud_config.json asset, if any. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        try (InputStream in = sContext.getAssets().open(CONFIG_ASSET)) {
            byte[] data = new byte[in.available()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            JSONObject root = new JSONObject(new String(data, 0, n, StandardCharsets.UTF_8));
            for (Iterator<String> it = root.keys(); it.hasNext(); ) {
                String module = it.next();
                JSONObject attrs = root.getJSONObject(module);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = attrs.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, attrs.getString(key));
                }
                update(module, map);
            }
        } catch (Exception ignored) {
            // no shipped configuration: every read gives its default
        }
    }

    public static Context getContext() {
        if (sContext == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) sContext = app.getApplicationContext();
            } catch (Exception ignored) {
            }
        }
        return sContext;
    }

    public static String getConfig(String key, String def) {
        String value = sValues.get(key);
        return value == null ? def : value;
    }

    public static synchronized String getClientId() {
        Context context = getContext();
        if (context == null) return "";
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("client_id", id).apply();
        }
        return id;
    }

    public static String getChannelId() {
        Context context = getContext();
        return context == null ? "" : AdActivityProvider.getChannelId(context);
    }

    private static PackageInfo packageInfo() {
        Context context = getContext();
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppVersionCode() {
        return getVersionCode();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getInstallSource() {
        Context context = getContext();
        if (context == null) return "";
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public static long getInstallTime() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getUpdateTime() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.lastUpdateTime;
    }

    public static void registerModules(String... modules) {
        synchronized (sModules) {
            sModules.addAll(Arrays.asList(modules));
        }
    }

    public static void registerKeys(String... modules) {
        registerModules(modules);
    }

    public static Set<String> getModules() {
        synchronized (sModules) {
            return new LinkedHashSet<>(sModules);
        }
    }

    /** An empty module list hears every module. */
    public static void registerCloudAttributeListener(CloudAttributeListener listener, String... modules) {
        sListeners.add(new Registration(listener, modules));
    }

    public static void registerListener(AttributeUpdateListener listener, String... modules) {
        registerCloudAttributeListener(listener, modules);
    }

    public static void registerStatusCollector(StatusCollectors.StatusCollector collector) {
        sCollectors.add(collector);
    }

    public static void logEvent(String loggerName, int eventId, Bundle bundle) {
        AnalyticsLoggers.getEventLogger(loggerName).logEvent(eventId, bundle);
    }

    /** Stores a module's new attributes, then tells the listeners of that module (or of all). */
    public static void update(String module, Map<String, String> attrs) {
        sValues.putAll(attrs);
        for (Registration r : sListeners) {
            if (r.modules.isEmpty() || r.modules.contains(module)) {
                r.listener.onCloudAttributeUpdated(module, new HashMap<>(attrs));
            }
        }
    }

    /** Runs every registered status collector into one Bundle. */
    public static Bundle collectStatus(Context context) {
        Bundle bundle = new Bundle();
        for (StatusCollectors.StatusCollector collector : sCollectors) {
            collector.onCollectStatus(bundle, context);
        }
        return bundle;
    }

    public static void reset() {
        sValues.clear();
        sListeners.clear();
        sCollectors.clear();
        synchronized (sModules) {
            sModules.clear();
        }
    }
}
