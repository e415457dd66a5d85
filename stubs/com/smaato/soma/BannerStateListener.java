/* Stand-in for Smaato's banner state listener (ad service, not rebuilt). */
package com.smaato.soma;

public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView view);

    void onWillCloseLandingPage(BaseView view);
}
