package core;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad network's manager (see README). No ad network is bundled: it logs each
 * request it is given and shows no ad.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance(Context context) {
        return INSTANCE;
    }

    public void loadAd(Activity activity, AdRequest request, Object listener) {
        Logger.info("loadAd " + request.slot + " " + request.width + "x" + request.height);
    }

    public static class AdRequest {
        private final String slot;
        private final int width;
        private final int height;

        private AdRequest(String slot, int width, int height) {
            this.slot = slot;
            this.width = width;
            this.height = height;
        }

        public static class Builder {
            private final String slot;
            private int width;
            private int height;

            public Builder(Context context, String slot) {
                this.slot = slot;
            }

            public Builder setSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public AdRequest build() {
                return new AdRequest(slot, width, height);
            }
        }
    }
}
