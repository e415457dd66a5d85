/*
 * Holds an event's name, numeric id and parameter bundle, and runs reporting as a fixed sequence.
 * Subclasses customize that sequence through three hooks: prepareData, logEvent and onReported.
 */
package org.galvalor.stark.core.bodensee.report;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

import org.galvalor.stark.openapi.StarkEventsReporter;

public class BaseAdEvent implements Serializable {
    protected String eventName;
    protected int eventId;
    protected Bundle params;

    public BaseAdEvent(int eventId) {
        this("", eventId);
    }

    public BaseAdEvent(String eventName, int eventId) {
        this(eventName, eventId, null);
    }

    public BaseAdEvent(String eventName, int eventId, Bundle params) {
        this.eventName = eventName;
        this.eventId = eventId;
        // params is never null, so subclasses write to it without checks; a bundle passed in is
        // used as given.
        this.params = params == null ? new Bundle() : params;
    }

    /**
     * Ad event report action
     */
    public void report(Context context) {
        // If the reporter is not initialized nothing runs: no preparation, no logging and no
        // cleanup hook.
        if (!StarkEventsReporter.hasInitReporter()) {
            return;
        }
        // prepareData runs first so that analysis fields land in params before they are logged.
        prepareData();
        logEvent(context);
        onReported();
    }

    protected void logEvent(Context context) {
        StarkEventsReporter.logEvent(context, eventId, params);
    }

    // called before the event is logged
    protected void prepareData() {

    }

    // ad event report has been reported
    protected void onReported() {

    }
}
