/*
 * Finishes the sing activity that owns the task's fragment; ProcessTask posts it with a one-second
 * delay.
 */
package com.valdara.karaoke.lib;

class FinishActivityRunnable implements Runnable {

    final PreSingFragment.ProcessTask task;

    FinishActivityRunnable(PreSingFragment.ProcessTask pTask) {
        task = pTask;
    }

    @Override
    public void run() {
        task.getFragment().singActivity.finish();
    }
}
