package play.music.enjoy.lzd.player.models;

/**
 * Play modes as stored in preferences: 0 = loop, 1 = shuffle, 2 = single.
 */
public enum PlayModeEnum {
    LOOP(0),
    SHUFFLE(1),
    ONE(2);

    private final int value;

    PlayModeEnum(int value) {
        this.value = value;
    }

    /**
     * A stored value outside 0 to 2 reads as LOOP.
     */
    public static PlayModeEnum valueOf(int value) {
        switch (value) {
            case 1:
                return SHUFFLE;
            case 2:
                return ONE;
            default:
                return LOOP;
        }
    }

    public int value() {
        return value;
    }
}
