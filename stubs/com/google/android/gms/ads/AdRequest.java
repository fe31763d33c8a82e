/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads), which no registry here serves: an ad
 * request carries nothing; loads succeed without a network.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            // The request holds no targeting or extras, unlike the SDK's request.
            return new AdRequest();
        }
    }
}
