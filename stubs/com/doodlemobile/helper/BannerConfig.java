// Stand-in for the ad SDK (com.doodlemobile.helper): no ads are shown.
package com.doodlemobile.helper;

public class BannerConfig extends DAdsConfig {
    public final boolean top;
    public final BannerSize size;

    public BannerConfig(AdsType type, String id, boolean top, BannerSize size) {
        super(type, id);
        this.top = top;
        this.size = size;
    }
}
