package com.teldelor.hatimiraq;

import android.os.Handler;
import android.os.Looper;

/** Runs a screen's blink step again and again, every half second, between startBlinking and stopBlinking. */
class ControlsFader {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blinkStep;
    private boolean blinking;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blinkStep.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    ControlsFader(Runnable blinkStep) {
        this.blinkStep = blinkStep;
    }

    /** Starting twice keeps one blink going. */
    void startBlinking() {
        if (!blinking) {
            blinking = true;
            handler.post(tick);
        }
    }

    /** Safe when not blinking. */
    void stopBlinking() {
        blinking = false;
        handler.removeCallbacks(tick);
    }
}
