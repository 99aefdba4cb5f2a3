/*
 * Stand-in for AdMob's interstitial ad: SplashActivity declares a field of this type and uses none
 * of its members.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
