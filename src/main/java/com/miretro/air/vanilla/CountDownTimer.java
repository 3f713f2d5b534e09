/*
 * Counts down to a stop time on the main looper. start sets the stop time from millisInFuture and
 * posts tick. tick calls onTick with the milliseconds left and reposts itself every
 * countDownInterval until time is up, then calls onFinish once. Because each tick reads stopTime
 * fresh, calling renewStopTime while running moves the finish later without restarting.
 */
package com.miretro.air.vanilla;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down like android.os.CountDownTimer, on the main thread, whose finish can be moved
 * later with renewStopTime.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTime;
    private boolean cancelled = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that is already running when cancel is called does nothing.
            if (cancelled) {
                return;
            }
            // Example: stop time 10000 and now 9400 leave 600 ms, so onTick(600) runs and the next
            // tick follows after countDownInterval.
            long millisLeft = stopTime - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                handler.postDelayed(this, countDownInterval);
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final CountDownTimer start() {
        cancelled = false;
        renewStopTime(millisInFuture);
        // Clearing queued ticks first means a restart never leaves two tick chains running.
        handler.removeCallbacks(tick);
        handler.post(tick);
        return this;
    }

    public synchronized final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    /**
     * Moves the finish to millisInFuture ms from now.
     */
    public synchronized final void renewStopTime(long millisInFuture) {
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
    }
}
