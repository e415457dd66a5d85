/*
 * Stand-in for Smaato's interstitial (ad service, not rebuilt): a load answers on the main looper,
 * a failure when the publisher or ad space id is missing; show plays will-show, then will-close.
 */
package com.smaato.soma.multiadformat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class MultiFormatInterstitial {
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private boolean ready;

    public MultiFormatInterstitial(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            ready = adSettings.isComplete();
            if (ready) {
                listener.onReadyToShow();
            } else {
                listener.onFailedToLoadAd();
            }
        });
    }

    public boolean isReadyToShow() {
        return ready;
    }

    public void show() {
        ready = false;
        if (listener != null) {
            listener.onWillShow();
            listener.onWillClose();
        }
    }

    public void destroy() {
        listener = null;
    }
}
