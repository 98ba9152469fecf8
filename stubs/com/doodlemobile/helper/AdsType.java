// Stand-in for the ad SDK (com.doodlemobile.helper): no ads are shown.
package com.doodlemobile.helper;

public enum AdsType { Admob, Facebook }
