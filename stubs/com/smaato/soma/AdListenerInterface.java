/* Stand-in for Smaato's banner load listener (ad service, not rebuilt). */
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner);
}
