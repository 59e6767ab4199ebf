package com.valdara.karaoke.lib;

class ServerAudioStartRunnable implements Runnable {

    final PreSingFragment.ServerAudioTask task;

    ServerAudioStartRunnable(PreSingFragment.ServerAudioTask pTask) {
        task = pTask;
    }

    @Override
    public void run() {
        task.postProgress(0.0);
    }
}
