/*
 * Stand-in for YouAppi's interstitial video (ad service, not rebuilt): a load answers on the main
 * looper; show plays the card shown, then closed.
 */
package com.youappi.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.youappi.sdk.YAErrorCode;

public class YAInterstitialVideoAd {
    private final String adUnitId;
    private InterstitialVideoAdListener listener;
    private boolean available;

    public YAInterstitialVideoAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialVideoAdListener(InterstitialVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load succeeds; onLoadFailure is never called.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            available = true;
            if (listener != null) {
                listener.onLoadSuccess(adUnitId);
            }
        });
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Only the two card events are sent, at once and on the caller's thread; none of the video
     * events a real playback would report.
     */
    public void show() {
        available = false;
        if (listener != null) {
            listener.onCardShow(adUnitId);
            listener.onCardClose(adUnitId);
        }
    }

    public interface InterstitialVideoAdListener {
        void onVideoStart(String adUnitId);

        void onVideoEnd(String adUnitId);

        void onVideoSkipped(String adUnitId, int position);

        void onAdClick(String adUnitId);

        void onLoadSuccess(String adUnitId);

        void onLoadFailure(String adUnitId, YAErrorCode errorCode, Exception e);

        void onAdStarted(String adUnitId);

        void onAdEnded(String adUnitId);

        void onAdLeftApplication(String adUnitId);

        void onCardShow(String adUnitId);

        void onCardClose(String adUnitId);

        void onShowFailure(String adUnitId, YAErrorCode errorCode, Exception e);
    }
}
