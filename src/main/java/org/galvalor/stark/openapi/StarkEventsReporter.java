/*
 * Static facade that forwards SDK analytics events to one host-supplied IEventsReporter. Until
 * init receives a non-null reporter, every log call is silently dropped, and passing null to init
 * turns reporting off again. The @Keep annotations stop code shrinking from removing or renaming
 * the class and the interface methods that the host implements.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import org.alex.analytics.SimplifyLogType;

@Keep
public class StarkEventsReporter {
    public static final boolean UP_LOAD = true;
    public static final boolean DEBUG = false;
    public static String TAG = "StarkEventsReporter";

    /**
     * One reporter is shared by all callers; a later init replaces the earlier one.
     */
    private static IEventsReporter mEventsReporter;

    public static synchronized void init(IEventsReporter reporter) {
        mEventsReporter = reporter;
    }

    public static IEventsReporter getReporter() {
        return mEventsReporter;
    }

    public static boolean hasInitReporter() {
        return mEventsReporter != null;
    }

    public static void logEvent(Context context, int eventId, Bundle bundle) {
        if (mEventsReporter != null) {
            mEventsReporter.logEvent(context, eventId, bundle);
        }
    }

    /**
     * Uses the same null guard as logEvent; whether the event is actually flushed is up to the
     * reporter implementation.
     */
    public static void logEventThenFlush(Context context, int eventId, Bundle bundle) {
        if (mEventsReporter != null) {
            mEventsReporter.logEventThenFlush(context, eventId, bundle);
        }
    }

    public static void logAloneChannelEvent(SimplifyLogType category, String eventName) {
        // Reads the field once into a local, so the null check and the call use the same reporter
        // even if init runs on another thread in between.
        IEventsReporter reporter = mEventsReporter;
        // A null or empty event name is dropped here instead of reaching the reporter.
        if (reporter != null && !TextUtils.isEmpty(eventName)) {
            reporter.LogEventSimplifyLogger(category, eventName);
        }
    }

    /**
     * 统计使用，判断当前的Log事件ID属于哪一个
     */
    private static String whenLogEvent(int eventId) {
        // An id not matched by any case below keeps this default, so the method never returns
        // null.
        String whenLogEvent = "UNKNOWN";
        switch (eventId) {
            case 50475125:
                whenLogEvent = " ";
                break;
            case 50476405:
                whenLogEvent = "";
                break;
            case 67245685:
                whenLogEvent = "\u5e7f\u544a\u70b9\u51fb\u4e8b\u4ef6";
                break;
            case 67246197:
                whenLogEvent = "\u51c6\u5907\u5e7f\u544a\u56fe\u7247\u4e8b\u4ef6";
                break;
            case 67246453:
                whenLogEvent = "\u5e7f\u544a\u5c55\u793a\u4e8b\u4ef6";
                break;
            case 67246709:
                whenLogEvent = "\u5e7f\u544a\u6e90\u8bf7\u6c42\u4e8b\u4ef6";
                break;
            case 67246965:
                whenLogEvent = "\u5e7f\u544a\u4f4dUNIT\u8bf7\u6c42\u4e8b\u4ef6";
                break;
            case 84042869:
                whenLogEvent = "\u5e7f\u544a\u7b56\u7565\u8bf7\u6c42\u4e8b\u4ef6";
                break;
            default:
                break;
        }

        return whenLogEvent;
    }

    @Keep
    public static interface IEventsReporter {

        @Keep
        void LogEventSimplifyLogger(SimplifyLogType category, String eventName);

        @Keep
        void logEvent(Context context, int eventId, Bundle bundle);

        @Keep
        void logEventThenFlush(Context context, int eventId, Bundle bundle);

    }

}
