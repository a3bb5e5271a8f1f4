/*
 * Timer task fired every 500 ms that measures the time since the ad appeared, then posts either a
 * tick or the finish step to the UI thread.
 */
package com.lorvidor.splash;

import android.app.Activity;

import java.util.TimerTask;

/** 广告展示倒计时. */
final class CountdownTask extends TimerTask {
  CountdownTask(ShowTask showTask, Activity act) {
    this.showTask = showTask;
    this.act = act;
  }
  @Override
  public final void run() {
    long diff = System.currentTimeMillis() - showTask.splash.startTime;
    // Example: durationMs 5000, startTime 1000 and now 6200 give diff 5200, so the timer stops and
    // FinishTask runs.
    if (diff >= showTask.splash.durationMs) {
      if (showTask.splash.timer != null) {
        showTask.splash.timer.cancel();
      }
      showTask.splash.timer = null;
      this.cancel();
      act.runOnUiThread(new FinishTask(this));
    } else if (showTask.splash.listener != null) {
      act.runOnUiThread(new TickTask(this, diff));
    }
  }
  final private Activity act;
  final ShowTask showTask;
}
