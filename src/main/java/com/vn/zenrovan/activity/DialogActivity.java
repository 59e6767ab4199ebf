/*
 * Takes a song id, name and metadata URL from its intent and prepares a karaoke session. If a
 * folder named by the id already exists under the song directory on external storage, it is used.
 * Otherwise DownloadFileFromURL fetches it and reports back through onTaskCompleted with code 3.
 * The folder's m and b files go to PushSong together with the progress dialog. Results arriving
 * with request code 8001 are checked against the current program's minimum time and score in
 * VTApp, and either prompt a retry or open SaveRecordActivity and prune one entry from the song
 * folder.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.DownloadFileFromURL;
import com.vn.zenrovan.common.callback.OnTaskCompleted;
import com.vn.zenrovan.main.song.PushSong;

import java.io.File;

public class DialogActivity extends Activity implements OnTaskCompleted {

    /**
     * Kept in a field because the download path needs it later in onTaskCompleted.
     */
    String songName;
    private DownloadFileFromURL downloadFileFromURL;
    private Toast toast;
    private ProgressDialog pDialog;
    private File workDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        // Songs live under "<external storage>/<prm2 string> Song", created here if absent, with
        // one subfolder per song id.
        String path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.prm2) + " Song";
        workDir = new File(path);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing starts and the activity only shows its layout.
        if (bundle != null) {
            songName = bundle.getString("SONG_NAME", "");
            String urlMetadata = bundle.getString("URL_METADATA", "");
            // A missing SONG_ID gives 0, which is still used as the folder name.
            int songId = bundle.getInt("SONG_ID", 0);
            sing(songId, urlMetadata);
        }

    }

    /**
     * The network is checked before the local folder, so even a song already on disk needs a
     * connection to start.
     */
    private void sing(int songId, String urlMetaData) {
        if (CommonActivity.isNetworkConnected(this)) {

            CommonActivity.putString("SONG_ID_THU_AM", String.valueOf(songId));
            CommonActivity.putString("ZENROVAN_IDOL_NAME_SONG_SAVE", songName);
            showProgressDialog();

            String filedataZip = Environment.getExternalStorageDirectory() + "/"
                    + getString(R.string.prm2) + " Song/" + songId;
            File file = new File(filedataZip);
            // An existing folder counts as a finished download; pushSongToSDK then checks that the
            // m and b files exist and shows an error toast if either is absent.
            if (file.exists()) {
                pushSongToSDK(filedataZip, songName);
            } else {
                // Request code 3 links the callback to this download, because onTaskCompleted acts
                // only on code 3.
                downloadFileFromURL = new DownloadFileFromURL(this, this,
                        urlMetaData, 3, workDir, String.valueOf(songId));
                downloadFileFromURL.execute();
            }

        } else {
            CommonActivity.showToast(this,
                    this.getString(R.string.action_check_network));
            return;
        }
    }


    /**
     * Creates a new non-cancellable dialog on each call; the same dialog reference is later handed
     * to PushSong.
     */
    private void showProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(com.valdara.karaoke.lib.R.string.loading_song));
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        // the dialog is only created once a song starts loading
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    /**
     * Expects a folder holding files named m and b. A null or empty path only hides the dialog,
     * with no message.
     */
    private void pushSongToSDK(String pathData, String nameSong) {
        if (pathData == null || pathData.equals("")) {
            hideProgressDialog();
            return;
        }
        String mAudio = pathData + "/m";
        String mData = pathData + "/b";

        File fileAudio = new File(mAudio);
        File fileData = new File(mData);
        if (fileAudio.exists() && fileData.exists()) {
            PushSong pushSong = new PushSong(this, fileAudio, fileData, nameSong, pDialog);
            pushSong.pushSongData();
        } else {
            hideProgressDialog();
            CommonActivity.showToast(this,
                    this.getString(R.string.msg_err));
        }

    }

    @Override
    public void onTaskCompleted(String pathData, int responseCode) {
        switch (responseCode) {
            case 3:
                if (downloadFileFromURL.isCancelled()) {
                    return;
                }

                pushSongToSDK(pathData, songName);

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String toastMessage = null;
        // Only request code 8001 with a non-null Intent is handled; both branches read their
        // values from its extras.
        if (requestCode != 8001 || data == null) {
            return;
        }

        if (resultCode == RESULT_OK) {
            getDataFromSdk(data);
        } else {
            // Any result other than RESULT_OK, including RESULT_CANCELED, is turned into a message
            // from the result-code extra.
            toastMessage = huyHat(data);
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            // One Toast is reused, so quick successive results replace the text instead of
            // stacking toasts.
            if (toast == null) {
                toast = Toast.makeText(DialogActivity.this, toastMessage, Toast.LENGTH_SHORT);
            } else {
                toast.setText(toastMessage);
            }
            toast.show();
        }

    }

    /**
     * Maps keyExtraResultCode 1 and 2 to fixed messages. Any other value, or a missing extra read
     * as -1, gives an empty string, which onActivityResult does not show.
     */
    private String huyHat(Intent data) {
        String toastMessage = "";
        switch (data.getIntExtra("keyExtraResultCode", -1)) {
            case 1:
                toastMessage = "Hát không đủ";
                break;
            case 2:
                toastMessage = "Hủy hát";
                break;
            default:
                break;
        }
        return toastMessage;
    }

    private void getDataFromSdk(Intent data) {
        boolean isWithVideoRecording = data.getBooleanExtra("keyExtraIsWithVideoRecording", false);
        String userMixFilePath = data.getStringExtra("keyExtraMixFilePath");
        // Float scores are scaled by 100 and truncated, e.g. 0.87654 becomes 87.
        int score = (int) (data.getFloatExtra("keyExtraTotalScore", 0) * 100);
        int pepsipoint = data.getIntExtra("keyExtraPepsiPoints", 0);

        Log.d("SaveRecordActivity" , "pepsipoint1 : " + data.getFloatExtra("keyExtraPepsiPoints", 0));


        Log.d("SaveRecordActivity" , "score11111 : " + data.getFloatExtra("keyExtraTotalScore", 0));
        Log.d("SaveRecordActivity" , "score22222 : " + score);

        int totalTime = data.getIntExtra("keyExtraSongDurationSec", 0);
        int totalRecord = data.getIntExtra("keyExtraTotalRecordingDurationSec", 0);
        int singRecord = data.getIntExtra("keyExtraSingableRecordingDurationSec", 0);


        // Scans every program for ids equal to VTApp.programId. If none matches, nothing happens:
        // no retry dialog and no save screen. A duplicate id would run the checks more than once.
        int len = VTApp.listPrograms.size();
        for (int i = 0; i < len; i++) {
            if (VTApp.programId == VTApp.listPrograms.get(i).getId()) {
                // Integer division by 1000 before comparing with getMin_time, e.g. 185000 becomes
                // 185 and 999 becomes 0.
                if (totalTime/1000 < VTApp.listPrograms.get(i).getMin_time()){


                    dialogTrySing(getString(R.string.action_try_sing_time));

                }else {
                    // The score compared here is the scaled value, so 0.87654 is checked as 87
                    // against getMin_score.
                    if (score < VTApp.listPrograms.get(i).getMin_score())
                    {

                        dialogTrySing(getString(R.string.action_try_sing));

                    }else {
                        goToSaveRecord(score, isWithVideoRecording, userMixFilePath, pepsipoint);

                        // goToSaveRecord has already called finish, but finish does not destroy
                        // the activity at once, so this cleanup still runs.
                        deleteRecursive();
                    }
                }

            }
        }

    }

    /**
     * OK only closes the dialog; the activity stays open for another attempt.
     */
    private void dialogTrySing(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(DialogActivity.this);
        builder.setTitle(getString(R.string.prm2));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Acts only when the song folder has more than 10 entries, and then only on the entry at index
     * 10. listFiles gives no order, so which entry that is can vary. For a directory, its direct
     * children are deleted, then the directory itself.
     */
    private void deleteRecursive() {
        String pathSong = Environment.getExternalStorageDirectory() + "/" + getString(R.string.prm2) + " Song";

        File fileOrDirectory = new File(pathSong);
        if (fileOrDirectory.isDirectory()) {
            File file[] = fileOrDirectory.listFiles();
            if (file.length > 10) {
                File child = file[10];
                if (child.exists()) {
                    if (child.isDirectory()) {
                        File childF[] = child.listFiles();
                        for (File childs : childF) {
                            try {
                                childs.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        child.delete();
                    } else {
                        child.delete();
                    }
                }

            }
        }
    }

    /**
     * The int score widens to float here, so SCORE is stored as a float extra. finish removes this
     * screen from the back stack.
     */
    private void goToSaveRecord(float score, boolean isWithVideoRecording, String userMixFilePath, int pepsipoint) {

        Intent intent = new Intent(DialogActivity.this, SaveRecordActivity.class);
        intent.putExtra("SCORE", score);
        intent.putExtra("PEPSI_POINT", pepsipoint);
        intent.putExtra("IS_VIDEO_RECORD", isWithVideoRecording);
        intent.putExtra("USER_MIX_FILE_PATH", userMixFilePath);
        startActivity(intent);
        finish();
    }
}
