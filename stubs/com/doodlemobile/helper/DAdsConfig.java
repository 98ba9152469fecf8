// Stand-in for the ad SDK (com.doodlemobile.helper): no ads are shown.
package com.doodlemobile.helper;

public class DAdsConfig {
    public final AdsType type;
    public final String id;

    public DAdsConfig(AdsType type, String id) {
        this.type = type;
        this.id = id;
    }
}
