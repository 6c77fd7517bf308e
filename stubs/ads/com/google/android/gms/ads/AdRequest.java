// Stand-in for the ad SDK's AdRequest, which can't be had here: an empty request that the InterstitialAd stand-in ignores.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
