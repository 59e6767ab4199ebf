/*
 * Downloads a URL into a file through FileStreamProvider and forwards each download progress value
 * to the owning task, so the same loading bar shows the download and then the session load.
 */
package com.valdara.karaoke.lib;

import android.content.Context;

import com.valdara.karaoke.lib.http.FileStreamProvider;

import java.io.File;

class ServerAudioRequest extends FileStreamProvider {
    final PreSingFragment.ProcessTask task;
    ServerAudioRequest(PreSingFragment.ProcessTask pTask, Context pContext, String pUrl, File pOutput) {
        super(pContext, pUrl, pOutput);
        task = pTask;
    }
    @Override
    protected void onProgress(double pProgress) {
        task.postProgress(pProgress);
    }
}
