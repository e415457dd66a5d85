/*
 * Stand-in for the Unity Ads SDK (not served by any registry): settings handed to the SDK, such as
 * consent.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.AdNetworks;

public class MetaData {
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            AdNetworks.called("unity", "metadata", entry.getKey() + "=" + entry.getValue());
        }
    }
}
