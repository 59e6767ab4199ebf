/*
 * Forwards engine load progress for a local metadata task, but only values more than 0.1 above
 * lastReportedProgress, which starts at zero: 0.08 is dropped and 0.25 is forwarded.
 */
package com.valdara.karaoke.lib;

class MetadataProgressListener implements IApuListener.Progress {

    final PreSingFragment.LocalMetadataTask task;
    private double lastReportedProgress;

    MetadataProgressListener(PreSingFragment.LocalMetadataTask pTask) {
        task = pTask;
        lastReportedProgress = 0.00;
    }

    @Override
    public void onProgress(double pProgress) {
        if ((lastReportedProgress + 0.1) < pProgress) {
            task.postProgress(pProgress);
        }
    }
}
