package com.callenor.mushroombounce;

/**
 * Records tap values in a circular buffer.
 */
public final class TapRecorder {

    private int[] entries;
    private int writeIndex;
    private long lastAcceptedTime;
    private long now;

    /** Create a recorder with a fixed 100-entry circular buffer. */
    public TapRecorder() {
        // Separators take slots too, so the buffer keeps the last 100 entries, not the last 100
        // taps.
        entries = new int[100];
        writeIndex = 0;
        lastAcceptedTime = 0L;
    }

    private void append(int value) {
        entries[writeIndex] = value;
        writeIndex++;
        // Keeps writeIndex in 0..99 and overwrites the oldest entry.
        if (writeIndex >= 100) {
            writeIndex = 0;
        }
    }

    /**
     * Record a tap event with the given value.
     *
     * <p>Events no more than 150ms after the last accepted one are discarded. Events more
     * than 300ms after the last accepted one get a separator 0 before the value.
     *
     * @param value the tap value to record
     */
    public final void record(int value) {
        now = System.currentTimeMillis();

        // Dropped taps do not move the window. With the last accept at 1000, a tap at 1150 is
        // dropped, one at 1151 is kept and one at 1301 gets a 0 first. lastAcceptedTime starts at
        // 0, so the first tap always gets a separator.
        if (now > lastAcceptedTime + 150L) {
            if (now > lastAcceptedTime + 300L) {
                append(0);
            }
            append(value);
            lastAcceptedTime = now;
        }
    }
}
