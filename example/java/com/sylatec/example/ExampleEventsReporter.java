package com.sylatec.example;

import android.content.Context;
import android.os.Bundle;

import org.alex.analytics.AnalyticsLoggers;
import org.alex.analytics.SimplifyLogType;
import org.galvalor.stark.openapi.StarkEventsReporter;

/**
 * The example host game's receiver of the ad SDK's events: it hands each one to the game's
 * analytics (logger {@link #LOGGER}, and the channel's own logger for single lines), whose tracker prints it.
 */
public class ExampleEventsReporter implements StarkEventsReporter.IEventsReporter {
    public static final String LOGGER = "stark_ads";

    @Override
    public void logEvent(Context context, int eventId, Bundle bundle) {
        AnalyticsLoggers.getEventLogger(LOGGER).logEvent(eventId, bundle);
    }

    @Override
    public void logEventThenFlush(Context context, int eventId, Bundle bundle) {
        AnalyticsLoggers.getEventLogger(LOGGER).withFlush().logEvent(eventId, bundle);
    }

    @Override
    public void LogEventSimplifyLogger(SimplifyLogType category, String eventName) {
        AnalyticsLoggers.getSimplifyLogger(category).log(eventName);
    }
}
