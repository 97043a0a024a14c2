/*
 * Lists the selectable playback speeds, each with its multiplier and display label. It maps a
 * stored float or a list index back to an entry, falling back to ONE when nothing matches.
 */
package com.zenririx.android.minutapominute.audio;

public enum PlaybackSpeed {

    ZERO_EIGHT(0.75f, "0.75x"),
    ONE(1.00f, "1x"),
    ONE_TWO(1.25f, "1.25x"),
    ONE_FIVE(1.50f, "1.5x"),
    ONE_EIGHT(1.75f, "1.75x"),
    TWO(2, "2x");

    public float speed;
    public String label;

    PlaybackSpeed(float itemSpeed, String itemLabel) {
        speed = itemSpeed;
        label = itemLabel;
    }

    /**
     * Uses an exact float comparison, so 1.25f gives ONE_TWO while 1.3f gives ONE.
     */
    public static PlaybackSpeed getPlaybackSpeed(float itemSpeed) {
        for (PlaybackSpeed playbackSpeed : PlaybackSpeed.values())
            if (playbackSpeed.speed == itemSpeed)
                return playbackSpeed;

        return PlaybackSpeed.ONE;
    }

    /**
     * The index is the declaration order: 0 gives ZERO_EIGHT and 5 gives TWO, while -1 or 6 fall
     * back to ONE.
     */
    public static PlaybackSpeed getPlaybackSpeed(int itemIndex) {
        for (PlaybackSpeed playbackSpeed : PlaybackSpeed.values()) {
            if (playbackSpeed.ordinal() == itemIndex)
                return playbackSpeed;
        }

        return PlaybackSpeed.ONE;
    }
}
