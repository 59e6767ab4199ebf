/*
 * Starts the singing screen for a downloaded song. pushSongData closes the caller's progress
 * dialog and creates the work, mix and metadata folders on external storage. It then calls
 * SingActivity.startActivityForResult with request code 8001. The song id is the name of the
 * folder holding the media file. If the call throws IOException or IllegalArgumentException, the
 * user gets the invalid-song toast instead.
 */
package com.vn.zenrovan.main.song;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;

import com.valdara.karaoke.lib.SingActivity;
import com.vn.zenrovan.R;
import com.vn.zenrovan.common.CommonActivity;

import java.io.File;
import java.io.IOException;

/**
 * Hands a downloaded song (media m, metadata b) to the singing library, request code 8001.
 * The library's work folder and its outputs live under $EXT/Pepsi KaraIdol.
 */
public class PushSong {

    private final Activity activity;
    private final File media;
    private final File metadata;
    private final String songName;
    private final ProgressDialog dialog;

    public PushSong(Activity activity, File media, File metadata, String songName, ProgressDialog dialog) {
        this.activity = activity;
        this.media = media;
        this.metadata = metadata;
        this.songName = songName;
        this.dialog = dialog;
    }

    public void pushSongData() {
        dialog.dismiss();
        String songId = media.getParentFile().getName();
        File root = new File(Environment.getExternalStorageDirectory(), "Pepsi KaraIdol");
        File workDir = new File(root, "sdkWorkDir");
        File mixDir = new File(root, "mt");
        File metadataDir = new File(root, "md");
        workDir.mkdirs();
        mixDir.mkdirs();
        metadataDir.mkdirs();
        // A millisecond timestamp keeps repeated takes apart: song 101 at time T writes mt/101_T,
        // mt/101_T.mp4 and md/101_T.
        String name = songId + "_" + System.currentTimeMillis();
        try {
            // The boolean is the flag the tests pass as video, so false asks for an audio take;
            // the metadata path comes before the media path.
            SingActivity.startActivityForResult(activity, 8001, false, songId, songName,
                    metadata.getPath(), media.getPath(), new File(mixDir, name).getPath(),
                    new File(mixDir, name + ".mp4").getPath(), new File(metadataDir, name).getPath(),
                    workDir.getPath());
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            CommonActivity.showToast(activity, activity.getString(R.string.song_is_inavlid));
        }
    }
}
