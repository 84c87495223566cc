package core;

/**
 * Stand-in for the gift ad network (see README): logs what it is asked and shows no ad.
 */
public class GiftAdManager {
    private static final GiftAdManager INSTANCE = new GiftAdManager();

    public static GiftAdManager getInstance() {
        return INSTANCE;
    }

    public void preload(String slot) {
        Logger.info("preload " + slot);
    }

    public void show(String slot, int color, long delayMillis) {
        Logger.info(String.format("show %s color #%06X after %d ms", slot, color & 0xFFFFFF, delayMillis));
    }
}
