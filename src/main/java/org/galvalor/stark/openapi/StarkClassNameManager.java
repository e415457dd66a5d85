/*
 * Process-wide map from a source tag to a class name, filled by initClassNameMap and read back by
 * getClassNameBySourceTag.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StarkClassNameManager {
    private static final boolean DEBUG = false;
    private static final String NAME_CLASS_NAME_MAP = "stark_cn_map";
    private static final Map<String, String> classNameMap = new ConcurrentHashMap<String, String>();

    public static void initClassNameMap(Context context, String sourceTag, String className) {
        // A repeated tag replaces the earlier name; ConcurrentHashMap throws NullPointerException
        // on a null tag or class name.
        classNameMap.put(sourceTag,className);
    }
    public static String getClassNameBySourceTag(Context context, String sourceTag) {
        // Returns null for a tag that was never registered.
        return classNameMap.get(sourceTag);
    }

}
