/*
 * Slot policy checks used by AdCacheService: isEnabled is true for every slot, and isSpecialSlot
 * is true only for slot 7.
 */
package play.music.enjoy.lzd.player.ads;

/**
 * 该类用于约定广告缓存的策略
 */
public class AdPolicy {

    public static boolean isEnabled(int slotId) {
        return true;
    }

    public static boolean isSpecialSlot(int slotId) {
        switch (slotId) {
            case 7:
                return true;
            default:
                return false;
        }
    }
}
