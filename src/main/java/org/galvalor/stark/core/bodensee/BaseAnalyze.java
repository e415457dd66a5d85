/*
 * Base for analyzers that turn an ad object into AnalyzeData, plus reflection helpers that read
 * fields by name. getFieldInstanceInChain walks a path of field names. Each step reads a declared
 * field of the previous value's runtime class.
 */
package org.galvalor.stark.core.bodensee;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseAnalyze {
    public static final boolean DEBUG = false;
    public static final String TAG = "";

    public static final String TYPE_AD_CONTENT = "0";
    public static final String TYPE_AD_INSTALL = "1";
    public static final String TYPE_AD_GAME    = "2";
    public static final String TYPE_AD_NULL    = "NULL";

    /**
     * Static and concurrent, so one map is shared by all analyzers and can be used from any thread
     * without extra locking.
     */
    public static ConcurrentHashMap<String, Class<? extends BaseAnalyze>> canAnalyzeCache = new ConcurrentHashMap<>();

    abstract public AnalyzeData analyzeAd(Bundle startConfig, Object ad);

    // 按字段名依次向下读取字段值
    public static Object getFieldInstanceInChain(Object instance, String... names) {
        // A missing field makes getFieldInstance return null, and the next step then fails on that
        // null; the failure is caught, so any broken link returns null. With no names, the
        // instance itself is returned.
        Object ref = instance;
        try {
            for (String name : names) {
                ref = getFieldInstance(ref, name);
            }
        } catch (Exception e) {
            return null;
        }
        return ref;
    }

    public static Object getFieldInstance(Object instance, String name) {
        try {
            // getDeclaredField sees only fields declared on the exact runtime class, so an
            // inherited field is not found and null is returned.
            Field field = instance.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(instance);
        } catch (Exception e) {
            return null;
        }
    }
}
