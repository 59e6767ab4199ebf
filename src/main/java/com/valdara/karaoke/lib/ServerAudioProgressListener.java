package com.valdara.karaoke.lib;

class ServerAudioProgressListener implements IApuListener.Progress {

    final PreSingFragment.ServerAudioTask task;

    ServerAudioProgressListener(PreSingFragment.ServerAudioTask pTask) {
        task = pTask;
    }

    @Override
    public void onProgress(double pProgress) {
        task.postProgress(pProgress);
    }
}
