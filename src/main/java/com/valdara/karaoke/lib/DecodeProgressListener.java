/*
 * Forwards decoding progress from the codec to the owning ExportTask, which publishes it to its
 * progress dialog.
 */
package com.valdara.karaoke.lib;

class DecodeProgressListener implements IApuListener.Progress {
    final ExportTask owner;

    DecodeProgressListener(ExportTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(double progress) {
        owner.postProgress(progress);
    }
}
