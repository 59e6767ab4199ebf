/*
 * Passes encoding progress from the codec to the owning ExportTask, so that it reaches the export
 * progress dialog.
 */
package com.valdara.karaoke.lib;

class EncodeProgressListener implements IApuListener.Progress {
    final ExportTask owner;

    EncodeProgressListener(ExportTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(double progress) {
        owner.postProgress(progress);
    }
}
