/*
 * Stand-in for the Tapjoy SDK (not served by any registry): a placement: a content request answers
 * on the main looper (no content when a failure is set for "tapjoy"); showing plays show, the
 * video and dismiss.
 */
package com.tapjoy;

import standin.AdNetworks;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean available;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        AdNetworks.called("tapjoy", "request", name);
        final boolean noContent = AdNetworks.failure("tapjoy") != null;
        AdNetworks.post(() -> {
            available = !noContent;
            listener.onRequestSuccess(this);
            if (available) {
                ready = true;
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        if (!ready) {
            return;
        }
        ready = false;
        available = false;
        AdNetworks.called("tapjoy", "show", name);
        AdNetworks.post(() -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }
}
