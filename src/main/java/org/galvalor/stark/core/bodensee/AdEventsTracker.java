/*
 * Sends debug analytics events as Android Bundles, all under the one event id
 * XBI_STARK_SDK_EVENT_STARK_DEBUG. logStarkDebugEvent maps positional string values onto fixed
 * debug keys. If building or logging throws, it sends a fallback "exception" event instead.
 * logFBDebugClickTime records a click duration with a flag, and both methods read the SDK context
 * from StarkGlobalParameter at call time.
 */
package org.galvalor.stark.core.bodensee;

import android.os.Bundle;
import android.text.TextUtils;

import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.openapi.StarkEventsReporter;

public class AdEventsTracker {

    /**
     * The call is dropped unless the reporter is initialized and a global context exists. Values
     * map by position: 0 action, 1 type, 2 text, 3 from_source, 4 to_destination, 5 result_code, 6
     * flag, and anything past index 6 is ignored. For example, ("s1", "load", "start", null)
     * stores action_s=start and type_s="" because null or empty values become empty strings.
     */
    public static void logStarkDebugEvent(String sessionId, String name, String... values) {
        if (!StarkEventsReporter.hasInitReporter() || StarkGlobalParameter.getStarkContext() == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString(EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_SESSION_ID_STRING, sessionId);
            bundle.putString(EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_NAME_STRING, name);
            for (int index = 0; index < values.length; index++) {
                // The key stays empty only for indexes past 6, and the isEmpty check below skips
                // those values.
                String key = "";
                switch (index) {
                    case 0:
                        key = EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_ACTION_STRING;
                        break;
                    case 1:
                        key = EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_TYPE_STRING;
                        break;
                    case 2:
                        key = EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_TEXT_STRING;
                        break;
                    case 3:
                        key = EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_FROM_SOURCE_STRING;
                        break;
                    case 4:
                        key = EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_TO_DESTINATION_STRING;
                        break;
                    case 5:
                        key = EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_RESULT_CODE_STRING;
                        break;
                    case 6:
                        key = EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_FLAG_STRING;
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(key)) {
                    String value = values[index];
                    bundle.putString(key, TextUtils.isEmpty(value) ? "" : value);
                }
            }
            StarkEventsReporter.logEvent(StarkGlobalParameter.getStarkContext(), EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG, bundle);
        } catch (Exception e) {
            // The fallback bundle keeps the session id, sets name to "exception" and puts the
            // exception message in text_s.
            Bundle bundle = new Bundle();
            bundle.putString(EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_NAME_STRING, "exception");
            bundle.putString(EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_SESSION_ID_STRING, sessionId);
            bundle.putString(EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_TEXT_STRING, e.getMessage());
            StarkEventsReporter.logEvent(StarkGlobalParameter.getStarkContext(), EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG, bundle);
        }
    }

    /**
     * Logs without the init and context checks used by logStarkDebugEvent, and any failure is
     * swallowed; take is stored as a long under take_l, and self becomes type_s "1" or "0".
     */
    public static void logFBDebugClickTime(long take, boolean self) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_NAME_STRING, "Stark_FB_CLICK");
            bundle.putLong(EventsKey.EVENT_KEY_TAKE, take);
            bundle.putString(EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG_TYPE_STRING, self ? "1" : "0");
            StarkEventsReporter.logEvent(StarkGlobalParameter.getStarkContext(), EventsKey.XBI_STARK_SDK_EVENT_STARK_DEBUG, bundle);
        } catch (Exception e) {
            // nothing to do here.
        }
    }
}
