/*
 * Stand-in for the maker's channel helper (not served by any registry): the channel id and the
 * product tags come from the app's manifest meta-data "channel_id" and "product_tags" (comma
 * separated).
 */
package org.homeplanet.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AdActivityProvider {
    public static final String CHANNEL_KEY = "channel_id";
    public static final String PRODUCT_TAGS_KEY = "product_tags";

    private AdActivityProvider() {
    }

    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannelId(Context context) {
        String channel = metaData(context, CHANNEL_KEY);
        return channel == null ? "" : channel;
    }

    /** The tags in order, or null when there are none. */
    public static List<String> getProductTags(Context context) {
        String tags = metaData(context, PRODUCT_TAGS_KEY);
        if (tags == null) return null;
        List<String> list = new ArrayList<>();
        for (String tag : tags.split(",")) {
            if (!tag.trim().isEmpty()) list.add(tag.trim());
        }
        return list.isEmpty() ? null : list;
    }
}
