package com.google.ads.mediation.admob;

/**
 * Stand-in for the ad network's SDK (ad services are not rebuilt): names the network whose extras
 * an ad request carries.
 */
public class AdMobAdapter {
}
