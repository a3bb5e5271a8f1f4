/*
 * Runs on the UI thread to report the remaining time, durationMs minus the elapsed diff.
 * CountdownTask posts it only when a listener is set.
 */
package com.lorvidor.splash;

/** 倒计时运行的主线程任务. */
final class TickTask implements Runnable {
  TickTask(CountdownTask countdown,
           long diff) {
    this.countdown = countdown;
    this.diff = diff;
  }
  @Override
  public final void run() {
    countdown.showTask.splash.listener.onTick(
        countdown.showTask.splash.durationMs - diff);
  }

  final long diff;
  final CountdownTask countdown;
}
