/*
 * Stand-in for InMobi's banner view (ad service, not rebuilt): a load answers on the main looper,
 * being attached to a window counts as displayed, and a tap as an interaction that leaves the app.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends FrameLayout {
    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdInteraction(this, new HashMap<>());
                listener.onUserLeftApplication(this);
            }
        });
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enable) {
    }

    /** Answers no more callbacks. */
    public void destroy() {
        listener = null;
    }

    public void setBannerSize(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadSucceeded(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);

        void onUserLeftApplication(InMobiBanner banner);
    }
}
