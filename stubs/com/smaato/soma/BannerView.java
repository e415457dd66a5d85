/*
 * Stand-in for Smaato's banner view (ad service, not rebuilt): a load answers on the main looper,
 * an error when the publisher or ad space id is missing; a tap opens the landing page.
 */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView {
    private final List<AdListenerInterface> adListeners = new ArrayList<>();
    private BannerStateListener bannerStateListener;

    public BannerView(Context context) {
        super(context);
        // A tap only notifies the listener; no landing page is opened.
        setOnClickListener(v -> {
            if (bannerStateListener != null) {
                bannerStateListener.onWillOpenLandingPage(this);
            }
        });
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        this.bannerStateListener = listener;
    }

    /**
     * No ad is fetched, unlike Smaato's SDK; the answer rests only on both ids being positive.
     */
    public void asyncLoadNewBanner() {
        final boolean filled = getAdSettings().isComplete();
        final ReceivedBannerInterface answer = new ReceivedBannerInterface() {
            @Override
            public BannerStatus getStatus() {
                return filled ? BannerStatus.SUCCESS : BannerStatus.ERROR;
            }

            @Override
            public ErrorCode getErrorCode() {
                return filled ? null : ErrorCode.UNKNOWN_PUBLISHER_OR_ADSPACE_ID;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AdListenerInterface listener : new ArrayList<>(adListeners)) {
                listener.onReceiveAd(null, answer);
            }
        });
    }

    public void destroy() {
        adListeners.clear();
        bannerStateListener = null;
    }
}
