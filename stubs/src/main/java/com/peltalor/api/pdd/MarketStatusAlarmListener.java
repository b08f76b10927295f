/* Stand-in for the maker's com.peltalor.api client library (absent from this source): sounds the
   market status alarm when the market status of tradables changes, if the user enabled its sound
   (once for changes that come together). */
package com.peltalor.api.pdd;

import com.peltalor.api.StatusEvent;
import com.peltalor.api.StatusListener;
import com.peltalor.util.PlaySoundsManager;

public final class MarketStatusAlarmListener implements StatusListener {

    private static final MarketStatusAlarmListener INSTANCE = new MarketStatusAlarmListener();

    private volatile int soundIndex = -1;
    private volatile boolean soundEnabled;
    private long lastPlayed;

    private MarketStatusAlarmListener() {
    }

    public static MarketStatusAlarmListener getInstance() {
        return INSTANCE;
    }

    /** The index of the sound (in the trading settings) to play. */
    public void setSoundIndex(int index) {
        soundIndex = index;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void statusChange(StatusEvent statusEvent) {
        if (!soundEnabled || soundIndex < 0) {
            return;
        }
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now - lastPlayed < 1000) {
                return;
            }
            lastPlayed = now;
        }
        PlaySoundsManager.getInstance().setSoundIndexForQueue(soundIndex);
    }
}
