package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad network's SDK (ad services are not rebuilt): an ad request and its extras.
 */
public class AdRequest {
    final Bundle extras;

    AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
