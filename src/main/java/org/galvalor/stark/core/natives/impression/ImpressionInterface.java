package org.galvalor.stark.core.natives.impression;

import android.view.View;

/**
 * An ad whose impression is counted once its view has been shown enough, for long enough.
 */
public interface ImpressionInterface {
    int getImpressionMinPercentageViewed();

    int getImpressionMinTimeViewed();

    boolean isImpressionRecorded();

    void setImpressionRecorded();

    void recordImpression(View view);
}
