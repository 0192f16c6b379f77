/*
 * Runs a task every intervalMs (500 ms by default) on a Handler bound to the constructing thread's
 * Looper, which that thread must have. start posts the first run only when none is scheduled,
 * RepeatRunner re-posts after each run, and stop removes pending posts.
 */
package com.mivorio.dev117207.app163584;

import android.os.Handler;

public final class RepeatingTimer {
    Handler handler;
    private boolean scheduled;
    int intervalMs = 500;
    Runnable runner;
    Runnable task;

    public RepeatingTimer(Runnable task) {
        // A null task leaves runner null, and then nothing is scheduled.
        if (task != null) {
            this.task = task;
            this.runner = new RepeatRunner(this);
        }
        this.handler = new Handler();
    }

    public final void start() {
        if (!this.scheduled) {
            this.handler.postDelayed(this.runner, this.intervalMs);
            // The flag stops a second start from launching a parallel chain of posts.
            this.scheduled = true;
        }
    }

    public final void stop() {
        this.handler.removeCallbacks(this.runner);
        this.scheduled = false;
    }
}
