/*
 * Hosts the libGDX Android application and connects it to DoodleAds. onCreate registers this
 * activity as both the Activity and the listener. The lifecycle overrides call the superclass
 * first and then forward resume, pause and destroy to DoodleAds. The getters return the banner and
 * interstitial placement configurations, and of the listener callbacks only the video ones do
 * anything, which is logging.
 */
package com.dorvolio.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.doodlemobile.helper.AdsType;
import com.doodlemobile.helper.BannerConfig;
import com.doodlemobile.helper.BannerSize;
import com.doodlemobile.helper.DAdsConfig;
import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.DoodleAdsListener;

public class AdsActivity extends com.badlogic.gdx.backends.android.AndroidApplication implements DoodleAdsListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same object is passed twice, once as the Activity and once as the DoodleAdsListener
        // that implements the config getters and callbacks below.
        DoodleAds.onCreate(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions from DoodleAds are caught and dropped here and in onPause and onDestroy, so a
        // failure in the ad layer cannot interrupt the activity lifecycle.
        try {
            DoodleAds.onResume();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            DoodleAds.onPause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            DoodleAds.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public BannerConfig[] getAdmobBannerConfigs() {
        // A single-entry array with one Admob banner of BannerSize.BANNER.
        return new BannerConfig[]{new BannerConfig(AdsType.Admob, "ADMOB_BANNER_UNIT_ID", true, BannerSize.BANNER)};
    }

    @Override
    public DAdsConfig[] getInterstitialConfigs() {
        // Six interstitial entries that alternate Facebook then Admob. There are three distinct
        // Facebook ids, and the same Admob id is reused in every Admob slot.
        return new DAdsConfig[]{new DAdsConfig(AdsType.Facebook, "FACEBOOK_PLACEMENT_ID_1"), new DAdsConfig(AdsType.Admob, "ADMOB_INTERSTITIAL_UNIT_ID"), new DAdsConfig(AdsType.Facebook, "FACEBOOK_PLACEMENT_ID_2"), new DAdsConfig(AdsType.Admob, "ADMOB_INTERSTITIAL_UNIT_ID"), new DAdsConfig(AdsType.Facebook, "FACEBOOK_PLACEMENT_ID_3"), new DAdsConfig(AdsType.Admob, "ADMOB_INTERSTITIAL_UNIT_ID")};
    }

    @Override
    public DAdsConfig[] getVideoAdsConfigs() {
        // Returns null rather than an empty array for video configurations.
        return null;
    }

    @Override
    public void onInterstitialAdLoaded() {
    }

    @Override
    public void onInterstitialAdClosed() {
    }

    @Override
    public void onVideoShowStart(AdsType adsType) {
    }

    @Override
    public void onVideoAdsReady(AdsType adsType) {
        // The video callbacks log the ad type under the "DoodleAds" tag, while the interstitial
        // callbacks above are empty.
        Log.d("DoodleAds", " onVideoAdsReady:" + adsType);
    }

    @Override
    public void onVideoAdsClosed(AdsType adsType) {
        Log.d("DoodleAds", " onVideoAdsClosed:" + adsType);
    }

    @Override
    public void onVideoAdsSkipped(AdsType adsType) {
        Log.d("DoodleAds", " onVideoAdsSkiped:" + adsType);
    }
}
