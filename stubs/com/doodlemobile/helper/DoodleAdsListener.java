// Stand-in for the ad SDK (com.doodlemobile.helper): no ads are shown.
package com.doodlemobile.helper;

import android.app.Activity;

public interface DoodleAdsListener {
    Activity getActivity();
    BannerConfig[] getAdmobBannerConfigs();
    DAdsConfig[] getInterstitialConfigs();
    DAdsConfig[] getVideoAdsConfigs();
    void onInterstitialAdLoaded();
    void onInterstitialAdClosed();
    void onVideoShowStart(AdsType adsType);
    void onVideoAdsReady(AdsType adsType);
    void onVideoAdsClosed(AdsType adsType);
    void onVideoAdsSkipped(AdsType adsType);
}
