/*
 * Tracks whether an interstitial ad has been shown and clicked. The first impression and the first
 * click are each recorded once through the subclass's recordImp and recordClick hooks, while every
 * event is still forwarded to the optional listener.
 */
package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.openapi.InterstitialEventListener;

public abstract class BaseInterstitialAd<EventListener extends InterstitialEventListener, Parmeter> extends
        BaseAd {
    protected EventListener mEventListener;
    private boolean displayed;
    private boolean clicked;

    public void setEventListener(EventListener eventListener) {
        this.mEventListener = eventListener;
    }

    public abstract void show();

    public abstract void destroy();

    public abstract boolean isDestroyed();

    public abstract boolean isAdLoaded();

    public abstract void recordClick();

    public abstract void recordImp();


    public boolean isDisplayed() {
        return displayed;
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Only the first click calls recordClick, and the flag is never reset. The listener hears
     * every click, and nothing is sent when no listener is set.
     */
    public void notifyAdClicked() {
        if (!clicked) {
            this.clicked = true;
            recordClick();
        }
        if (mEventListener != null) {
            mEventListener.onAdClicked();
        }
    }

    /**
     * As with clicks, the impression is recorded once, but onAdImpressed fires on every call.
     */
    public void notifyAdDisplayed() {
        if (!displayed) {
            this.displayed = true;
            recordImp();
        }
        if (mEventListener != null) {
            mEventListener.onAdImpressed();
        }
    }

    public void notifyAdDismissed() {
        if (mEventListener != null) {
            mEventListener.onAdClosed();
        }
    }

}
