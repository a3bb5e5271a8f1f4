/*
 * Runs on the UI thread when the countdown ends: reports zero time left, then dismisses the ad,
 * which sends onClose.
 */
package com.lorvidor.splash;

/** 倒计时结束, 主线程运行的任务. */
final class FinishTask implements Runnable {
  FinishTask(CountdownTask countdown) {
    this.countdown = countdown;
  }
  @Override
  public final void run() {
    if (countdown.showTask.splash.listener != null) {
      countdown.showTask.splash.listener.onTick(0);
    }
    countdown.showTask.splash.dismiss();
  }
  final CountdownTask countdown;
}
