/*
 * Runs the timer's task once, then re-posts the timer's runner after intervalMs, so the chain
 * repeats until stop removes it; with a null task it does nothing.
 */
package com.mivorio.dev117207.app163584;

final class RepeatRunner implements Runnable {
    final RepeatingTimer timer;

    RepeatRunner(RepeatingTimer repeatingTimer) {
        this.timer = repeatingTimer;
    }

    public void run() {
        if (this.timer.task != null) {
            this.timer.task.run();
            this.timer.handler.postDelayed(this.timer.runner, this.timer.intervalMs);
        }
    }
}
