// Stand-in for the jhsdk ad SDK's settings (com.tortelix.jhsdk.SDKConfiguration), which is not
// served: the managers need one before they take requests; its settings do not change the
// placeholder ads.
package com.tortelix.jhsdk;

import android.content.Context;

public class SDKConfiguration {
    public enum InstlSwitcher {
        CANCLOSED
    }

    SDKConfiguration() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setInstlCloseble(InstlSwitcher switcher) {
            return this;
        }

        public SDKConfiguration build() {
            return new SDKConfiguration();
        }
    }
}
